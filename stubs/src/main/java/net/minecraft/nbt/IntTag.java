// Stand-in for Minecraft's IntTag (not the real game).
package net.minecraft.nbt;

public final class IntTag implements Tag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        // Unlike the game, small values aren't cached.
        return new IntTag(value);
    }

    public int getAsInt() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
