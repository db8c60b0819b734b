// Stand-in for Minecraft's MapColor (not the real game): 64 map colours of the stand-in's own choosing,
// a 4×4×4 cube of red, green and blue levels; id 0 is NONE.
package net.minecraft.world.level.material;

public final class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public static final MapColor NONE;

    static {
        for (int id = 0; id < 64; id++) {
            int r = ((id >> 4) & 3) * 85;
            int g = ((id >> 2) & 3) * 85;
            int b = (id & 3) * 85;
            BY_ID[id] = new MapColor(id, (r << 16) | (g << 8) | b);
        }
        NONE = BY_ID[0];
    }

    public final int id;
    /** 0xRRGGBB */
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }

    /** Null outside 0..63. */
    public static MapColor byId(int id) {
        return id >= 0 && id < 64 ? BY_ID[id] : null;
    }
}
