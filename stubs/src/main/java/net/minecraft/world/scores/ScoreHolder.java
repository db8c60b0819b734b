// Stand-in for Minecraft's ScoreHolder (not the real game): whatever a score is kept for, by name.
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();

    static ScoreHolder forNameOnly(String name) {
        return () -> name;
    }
}
