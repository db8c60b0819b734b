// Stand-in for Minecraft's ServerLevel (not the real game): a dimension that hands out map ids and keeps map data.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class ServerLevel extends Level {
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();
    private int nextMapId;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    public MapId getFreeMapId() {
        return new MapId(nextMapId++);
    }

    public void setMapData(MapId id, MapItemSavedData data) {
        maps.put(id, data);
    }

    public MapItemSavedData getMapData(MapId id) {
        return maps.get(id);
    }
}
