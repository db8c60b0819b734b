/*
 * Feeds game events through the console (kills, block breaks and placements, fishing, advancements
 * and ticks) and checks the reward each one prints to chat, the action bar or the sidebar. The
 * cases cover random reward ranges, boosters multiplying rewards, the shrinking pay for spawner
 * kills, the PvP cooldown, placed blocks paying nothing, advancements paid once, and the
 * transaction log.
 */
package com.welneto.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GameRewardsTest extends ServerTest {
    @Test
    void killsPayListedMobsTimesTheBooster() {
        console.run("join Kira");
        // A zombie pays a random 1 to 3 ¢, so a regex is used.
        assertTrue(console.run("kill minecraft:zombie").matches("\\[Kira actionbar] \\+[123] ¢\n"));
        // An unlisted mob pays nothing and prints nothing.
        assertEquals("", console.run("kill minecraft:pig"));
        assertEquals("[Kira actionbar] +10 Ⓟ\n", console.run("kill minecraft:ender_dragon"));
        // A wither from a spawner pays 50 % of a 5 Ⓟ base.
        assertEquals("[Kira actionbar] +2 Ⓟ 50 ¢ (Троттлинг 50%)\n", console.run("kill minecraft:wither spawner"));
        // The balance is set to 10 Ⓟ, which is spent on the mob booster.
        console.run("console /pluvecon set Kira 10", "/booster buy mob");
        assertEquals("[Kira actionbar] +20 Ⓟ ⚡(2x Бустер)\n", console.run("kill minecraft:ender_dragon"));
    }

    @Test
    void spawnerKillsAreThrottledByTheHoursTiers() {
        console.run("join Tess");
        Map<String, Integer> tiers = new LinkedHashMap<>();
        // 301 spawner kills are counted by the exact message each one printed.
        for (int kill = 1; kill <= 301; kill++) {
            tiers.merge(console.run("kill minecraft:wither spawner").replace("[Tess actionbar] ", "").strip(), 1, Integer::sum);
        }
        // The LinkedHashMap keeps first-seen order: 50 kills at 50 %, 100 at 20 %, 150 at 5 %, and
        // the 301st hits the limit and pays 0 ¢.
        assertEquals("{+2 Ⓟ 50 ¢ (Троттлинг 50%)=50, +1 Ⓟ (Троттлинг 20%)=100, +25 ¢ (Троттлинг 5%)=150, "
                + "0 ¢ (Троттлинг: Достигнут AFK-лимит спавнера!)=1}", tiers.toString());
    }

    @Test
    void pvpPaysOncePerVictimAndHour() {
        console.run("join Vera", "join Walt", "join Xena", "as Vera");
        assertEquals("[Vera] +1 Ⓟ за убийство Walt\n", console.run("kill Walt"));
        // A second kill of the same victim is on cooldown.
        assertEquals("[Vera] Награда за PvP на кулдауне для этого игрока\n", console.run("kill Walt"));
        assertEquals("[Vera] +1 Ⓟ за убийство Xena\n", console.run("kill Xena"));
        // The cooldown is per killer and victim: Walt is paid for Vera although Vera has just
        // killed him.
        assertEquals("[Walt] +1 Ⓟ за убийство Vera\n", console.run("as Walt", "kill Vera"));
    }

    @Test
    void oresRipeCropsAndCatchesPayTimesTheirBooster() {
        console.run("join Otto");
        // A natural diamond ore pays 25 ¢.
        assertEquals("[Otto actionbar] +25 ¢\n", console.run("break minecraft:diamond_ore"));
        // Wheat at age 7 pays a random 2 to 5 ¢.
        assertTrue(console.run("break minecraft:wheat 7").matches("\\[Otto actionbar] \\+[2-5] ¢ \\(Урожай\\)\n"));
        // Unripe wheat at age 3 and plain stone pay nothing.
        assertEquals("", console.run("break minecraft:wheat 3", "break minecraft:stone"));
        // A placed ore, pumpkin or sugar cane pays nothing when broken, and neither does a stem.
        assertEquals("", console.run("place minecraft:diamond_ore", "break minecraft:diamond_ore", "place minecraft:pumpkin",
                "break minecraft:pumpkin", "place minecraft:sugar_cane", "break minecraft:sugar_cane", "break minecraft:pumpkin_stem"));
        // A pumpkin that was not placed pays a harvest reward.
        assertTrue(console.run("break minecraft:pumpkin").matches("\\[Otto actionbar] \\+[2-5] ¢ \\(Урожай\\)\n"));
        // Wheat pays even when placed, once it is broken at age 7.
        assertTrue(console.run("place minecraft:wheat", "break minecraft:wheat 7").contains("(Урожай)"));
        assertEquals("[Otto actionbar] +1 ¢ (Stick)\n", console.run("fish minecraft:stick"));
        // A cod pays 3–6 ¢ and a treasure 15–40 ¢.
        assertTrue(console.run("fish minecraft:cod minecraft:name_tag")
                .matches("\\[Otto actionbar] \\+(1[89]|[23]\\d|4[0-6]) ¢ \\(Сокровище: Name Tag\\)\n"));
        // 45 Ⓟ buys the 10 Ⓟ ore booster and leaves exactly 35 Ⓟ for the mega booster.
        console.run("console /pluvecon give Otto 45", "/booster buy ore");
        // 25 ¢ × 2 = 50 ¢.
        assertEquals("[Otto actionbar] +50 ¢ 🚀 (Бустер Руды x2!)\n", console.run("break minecraft:diamond_ore"));
        console.run("/booster buy mega");
        assertEquals("[Otto actionbar] +75 ¢ 🚀 (Бустер Руды x3!)\n", console.run("break minecraft:diamond_ore"));
        // The mega booster also triples fishing: 1 ¢ × 3.
        assertEquals("[Otto actionbar] +3 ¢ (Stick) 🎣 (Бустер Рыбалки x3!)\n", console.run("fish minecraft:stick"));
    }

    @Test
    void advancementsPayOnceByFrameAndAreLogged() throws Exception {
        console.run("join Ada");
        // The reward follows the advancement frame: task 15 ¢, goal 50 ¢, challenge 2 Ⓟ 50 ¢.
        assertEquals("[Ada] ⭐ Награда за достижение: +15 ¢\n", console.run("advance minecraft:story/mine_stone task"));
        // A repeated advancement pays nothing.
        assertEquals("", console.run("advance minecraft:story/mine_stone task"));
        assertEquals("[Ada] ⭐ Награда за достижение: +50 ¢\n", console.run("advance minecraft:nether/find_fortress goal"));
        assertEquals("[Ada] ⭐ Награда за достижение: +2 Ⓟ 50 ¢\n", console.run("advance minecraft:end/respawn_dragon challenge"));
        // A recipe advancement, a none frame and a rejoin all pay nothing; the rejoin does not
        // reset earlier claims.
        assertEquals("", console.run("advance minecraft:recipes/misc/torch task", "advance minecraft:adventure/root none",
                "leave Ada", "join Ada", "advance minecraft:story/mine_stone task"));
        // Each balance change adds its line to the transaction log.
        assertEquals(2, Files.readString(folder.resolve("logs/pluv_economy.log")).split("Reason=Advancement: minecraft:story/").length);
    }

    @Test
    void sidebarShowsPlayerBalanceAndRank() {
        // 3.5 is shown as 3 Ⓟ 50 ¢; the sidebar is read after 20 ticks.
        console.run("join Sia", "console /pluvecon give Sia 3.5", "as Sia", "tick 20");
        assertEquals("""
                sidebar PLUV ECONOMY
                  ──────────────
                  Игрок: Sia
                  Баланс: 3 Ⓟ 50 ¢
                  Ранг: Новичок
                  ──────────────
                """, console.run("sidebar"));
    }
}
