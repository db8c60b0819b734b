// Stand-in for Minecraft's ScoreAccess (not the real game).
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();

    void set(int value);
}
