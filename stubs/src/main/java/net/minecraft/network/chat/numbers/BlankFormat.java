// Stand-in for Minecraft's BlankFormat (not the real game): scores are shown without numbers.
package net.minecraft.network.chat.numbers;

public final class BlankFormat implements NumberFormat {
    public static final BlankFormat INSTANCE = new BlankFormat();

    private BlankFormat() {
    }

    @Override
    public String format(int score) {
        return "";
    }
}
