// Stand-in for NeoForge's FinalizeSpawnEvent (not the real loader).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.Event;

/**
 * No level, position, difficulty or spawn cancelling, unlike NeoForge's.
 */
public class FinalizeSpawnEvent extends Event {
    private final Mob entity;
    private final MobSpawnType spawnType;

    public FinalizeSpawnEvent(Mob entity, MobSpawnType spawnType) {
        this.entity = entity;
        this.spawnType = spawnType;
    }

    public Mob getEntity() {
        return entity;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }
}
