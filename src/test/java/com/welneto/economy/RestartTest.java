/*
 * Proves that statistics, balances and advancement rewards survive a restart of the server folder.
 * A script is fed to a first server in a child JVM on the same class path. Once the child exits, a
 * Console opens a second server on that folder in this JVM, and the test compares its statistics,
 * balances and advancement output with what the first run printed or set.
 */
package com.welneto.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.welneto.economy.stats.StatType;
import com.welneto.economy.stats.StatisticsTracker;

class RestartTest {
    @TempDir
    static Path folder;

    /** The first server runs in a child JVM, as a real restart starts a new process; it saves at stop. */
    @Test
    void statisticsBalancesAndAdvancementRewardsSurviveARestart() throws Exception {
        // Alice's expected statistics below come from these actions. Bob leaves before the console
        // commands, so setstat and give reach an offline player, and stop ends the child.
        Path input = Files.write(folder.resolve("input.txt"), List.of("join Bob", "join Alice", "break minecraft:diamond_ore",
                "break minecraft:wheat 7", "kill minecraft:zombie", "kill Bob", "fish minecraft:cod",
                "advance minecraft:story/mine_stone task", "/balance", "leave Bob",
                "console /pluvecon setstat Bob MOBS_KILLED 5", "console /pluvecon give Bob 3", "stop"));
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "standin.StandInServer",
                folder.resolve("server").toString())
                .redirectInput(input.toFile()).redirectErrorStream(true).start();
        // The merged output is read to the end before waitFor, so the child cannot block on a full
        // pipe. The text also serves as the failure message.
        String first = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, child.waitFor(), first);
        // Alice's balance line from before the restart is kept, so the second server can be
        // checked to print it unchanged.
        Matcher balance = Pattern.compile("\\[Alice] 💰 Ваш баланс: .*\n").matcher(first);
        assertTrue(balance.find(), first);

        Console console = new Console(folder.resolve("server"));
        console.run("join Bob", "join Alice");
        UUID alice = console.server.getServer().getPlayerList().getPlayerByName("Alice").getUUID();
        UUID bob = console.server.getServer().getPlayerList().getPlayerByName("Bob").getUUID();
        assertEquals("[2, 1, 1, 1]", List.of(StatType.BLOCKS_BROKEN, StatType.MOBS_KILLED, StatType.PLAYERS_KILLED,
                StatType.FISH_CAUGHT).stream().map(type -> StatisticsTracker.get(alice, type)).toList().toString());
        assertEquals(5, StatisticsTracker.get(bob, StatType.MOBS_KILLED));
        assertEquals(balance.group(), console.run("/balance"));
        // Empty output means the advancement already paid before the restart is not rewarded
        // again.
        assertEquals("", console.run("advance minecraft:story/mine_stone task"));
        // The 3 Ⓟ given while Bob was offline is still there after the restart.
        assertEquals("[Bob] 💰 Ваш баланс: 3 Ⓟ\n", console.run("as Bob", "/balance"));
    }
}
