// Stand-in for Minecraft's MapItemSavedData (not the real game): a 128×128 map's colour ids.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapItemSavedData {
    /** Indexed x + z * 128; each byte is a MapColor id times 4 plus a brightness. */
    public byte[] colors = new byte[128 * 128];

    private MapItemSavedData() {
    }

    /** A blank map; the stand-in keeps no position, scale or tracking. */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
                                               boolean unlimitedTracking, ResourceKey<Level> dimension) {
        return new MapItemSavedData();
    }
}
