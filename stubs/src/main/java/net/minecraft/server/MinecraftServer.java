// Stand-in for Minecraft's MinecraftServer (not the real game): the server folder, the players, the
// scoreboard, the overworld, and the console that prints what players would see.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    private final Path serverDir;
    private final PrintStream out;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerLevel overworld = new ServerLevel(Level.OVERWORLD);

    public MinecraftServer(Path serverDir, PrintStream out) {
        this.serverDir = serverDir;
        this.out = out;
    }

    /** The world lives in the "world" folder of the server folder. */
    public Path getWorldPath(LevelResource resource) {
        return serverDir.resolve("world").resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** One line on the console. */
    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }
}
