// Stand-in for Minecraft's ObjectiveCriteria (not the real game): only the dummy criteria, which
// nothing but commands and mods change.
package net.minecraft.world.scores.criteria;

public final class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria();

    private ObjectiveCriteria() {
    }

    public enum RenderType {
        INTEGER, HEARTS
    }
}
