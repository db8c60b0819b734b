// Stand-in for Minecraft's NumberFormat (not the real game): how a score's number is shown.
package net.minecraft.network.chat.numbers;

public interface NumberFormat {
    String format(int score);
}
