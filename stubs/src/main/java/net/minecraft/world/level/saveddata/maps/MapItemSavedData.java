// Stand-in for Minecraft's MapItemSavedData (not the real game): a 128×128 map's colour ids.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapItemSavedData {
    /** Indexed x + z * 128; each byte is a MapColor id times 4 plus a brightness. */
    public byte[] colors = new byte[128 * 128];
    /** A locked map is never drawn over by the terrain around it. */
    public final boolean locked;

    private MapItemSavedData(boolean locked) {
        this.locked = locked;
    }

    /** A locked copy of this map. */
    public MapItemSavedData locked() {
        MapItemSavedData copy = new MapItemSavedData(true);
        copy.colors = colors.clone();
        return copy;
    }

    /** A blank map; the stand-in keeps no position, scale or tracking. */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
                                               boolean unlimitedTracking, ResourceKey<Level> dimension) {
        return new MapItemSavedData(false);
    }
}
