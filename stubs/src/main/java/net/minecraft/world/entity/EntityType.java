// Stand-in for Minecraft's EntityType (not the real game): the kind of an entity, keyed in ENTITY_TYPE.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
}
