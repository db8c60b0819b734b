/*
 * Exercises statistic counting, periodic and logout saves, playtime carry-over, offline setstat
 * and the daily and weekly challenges, all on one server shared by the class. Each test uses its
 * own player names so that the counts of one test do not leak into another. Results are read from
 * StatisticsTracker, the DAOs and ChallengeManager directly, or from the text of the /milestones,
 * /ranks and /challenges screens.
 */
package com.welneto.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.welneto.economy.challenge.ChallengeManager;
import com.welneto.economy.database.ChallengeDAO;
import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.stats.PlaytimeTracker;
import com.welneto.economy.stats.StatType;
import com.welneto.economy.stats.StatisticsTracker;

class StatisticsAndChallengesTest extends ServerTest {
    /**
     * Builds the name-based UUID of an offline player from the name, so statistics can be looked
     * up without a player object.
     */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void statisticsAreCountedAndFollowedByMilestones() {
        console.run("join Gil", "join Sid", "break minecraft:stone", "break minecraft:dirt", "kill minecraft:zombie", "kill Gil",
                "fish minecraft:cod", "craft minecraft:torch 4", "smelt minecraft:cooked_beef 2");
        // Reads the first six StatType values in declaration order and compares them as one list,
        // so reordering the enum changes the expected text.
        assertEquals("[2, 1, 1, 1, 4, 2]", Stream.of(StatType.values()).limit(6)
                .map(type -> StatisticsTracker.get(uuid("Sid"), type)).toList().toString());
        assertTrue(console.run("/milestones", "show").contains("🔒 Добыть 1000 блоков | Прогресс: 2 / 1000"));
    }

    @Test
    void statisticsAreSavedEvery1200TicksAndAtLogoutAndLoadedAtLogin() {
        var dao = DatabaseManager.getInstance().getStatisticsDAO();
        console.run("join Nia", "break minecraft:stone");
        // Breaking a block alone writes nothing to the database; only the save at tick 1200 does.
        assertEquals(0, dao.getStat(uuid("Nia"), "blocks_broken"));
        console.run("tick 1200");
        assertEquals(1, dao.getStat(uuid("Nia"), "blocks_broken"));
        console.run("break minecraft:stone", "leave Nia");
        // Logging out writes the second block, which no save had stored yet.
        assertEquals(2, dao.getStat(uuid("Nia"), "blocks_broken"));
        console.run("join Nia", "break minecraft:stone");
        // On rejoining, the stored 2 is loaded and the new block makes 3 in memory.
        assertEquals(3, StatisticsTracker.get(uuid("Nia"), StatType.BLOCKS_BROKEN));
    }

    @Test
    @SuppressWarnings("unchecked")
    void playtimeCarriesLeftoverSecondsOverSaves() throws Exception {
        console.run("join Pam");
        // Reaches the private static login-time map by reflection, so the test can move a
        // session's start back instead of waiting.
        Field field = PlaytimeTracker.class.getDeclaredField("loginTimes");
        field.setAccessible(true);
        Map<UUID, Instant> starts = (Map<UUID, Instant>) field.get(null);
        // 90 s online: a minute is credited at the save, 30 s are left over.
        starts.put(uuid("Pam"), Instant.now().minusSeconds(90));
        console.run("tick 1200");
        assertEquals(1, StatisticsTracker.get(uuid("Pam"), StatType.PLAYTIME_MINUTES));
        // 30 s more make a second minute only with the leftover kept.
        starts.computeIfPresent(uuid("Pam"), (id, start) -> start.minusSeconds(30));
        console.run("tick 1200");
        assertEquals(2, StatisticsTracker.get(uuid("Pam"), StatType.PLAYTIME_MINUTES));
        assertTrue(console.run("/ranks", "show").contains("• Время: 2 / 15м"));
    }

    @Test
    void setstatOfAnOfflinePlayerKeepsTheStoredStatistics() {
        console.run("join Omar", "break minecraft:stone", "kill minecraft:zombie", "leave Omar");
        console.run("console /pluvecon setstat Omar MOBS_KILLED 5", "join Omar");
        // Blocks stay at the stored 1. The expected 6 mobs is the 1 kill stored before logout plus
        // the 5 from setstat while Omar was offline.
        assertTrue(console.run("/ranks", "show").contains("• Блоки: 1 / 200 | • Мобы: 6 / 30"));
    }

    @Test
    void threeDailyAndThreeWeeklyChallengesAreGeneratedOncePerReset() {
        String shown = console.run("join Cleo", "/challenges", "show");
        // Seven pieces mean six rows at zero progress: three daily and three weekly challenges.
        assertEquals(7, shown.split("\\| Прогресс: 0 / ").length, shown);
        // Closing, leaving and rejoining must show identical text, so the set is not regenerated
        // at login.
        assertEquals(shown, console.run("close", "leave Cleo", "join Cleo", "/challenges", "show"));
    }

    @Test
    void challengeProgressCountsMatchingTargetsAndIsClaimedOnce() {
        ChallengeDAO dao = new ChallengeDAO(DatabaseManager.getInstance());
        for (String row : ("daily_mine_stone:mine_block:2 daily_kill_zombie:kill_mob:5 daily_craft_torch:craft_item:16 "
                + "daily_cook_food:cook_item:10 daily_place_blocks:place_block:50 "
                + "weekly_mine_any:mine_block:300 weekly_kill_players:kill_player:3").split(" ")) {
            String[] c = row.split(":");
            // Each row is id:type:target, and the period is the id's text before the first
            // underscore. For example, weekly_kill_players gives type kill_player, target 3 and
            // period weekly, each with a reward of 40.
            dao.saveChallenge(uuid("Mia"), c[0], c[1], c[0], Integer.parseInt(c[2]), 40, c[0].substring(0, c[0].indexOf('_')));
        }
        console.run("join Ned", "join Mia", "break minecraft:stone", "break minecraft:dirt", "place minecraft:dirt",
                "kill minecraft:zombie", "kill minecraft:skeleton", "kill Ned", "craft minecraft:torch 4", "craft minecraft:stick 4",
                "smelt minecraft:cooked_beef 2");
        // Only matching targets count. daily_mine_stone counts the stone but not the dirt, while
        // weekly_mine_any counts both. The zombie counts but not the skeleton, and the torches
        // count but not the sticks.
        assertEquals("daily_mine_stone=1 daily_kill_zombie=1 daily_craft_torch=4 daily_cook_food=2 daily_place_blocks=1 "
                + "weekly_mine_any=2 weekly_kill_players=1", Stream.of("daily", "weekly")
                .flatMap(period -> ChallengeManager.getActiveChallenges(uuid("Mia"), period).stream())
                .map(c -> c.getChallengeId() + "=" + c.getCurrentProgress()).collect(Collectors.joining(" ")));
        // The second stone completes 2 / 2. The balance is zeroed so the payout can be read
        // exactly, and a reward of 40 shows as 0.40Ⓟ.
        assertTrue(console.run("break minecraft:stone", "console /pluvecon set Mia 0", "/challenges", "show")
                .contains("daily_mine_stone | Прогресс: 2 / 2 | |||||||||| | Награда: 0.40Ⓟ |  | ➤ Нажмите"));
        // Clicking 10 twice must still pay only once, as the next line checks for 40 ¢ rather than
        // 80.
        assertTrue(console.run("click 10", "wait 250", "click 10", "show").contains("daily_mine_stone | ✔ Выполнено!"));
        assertTrue(console.run("close", "/balance").contains("Ваш баланс: 40 ¢"));
    }
}
