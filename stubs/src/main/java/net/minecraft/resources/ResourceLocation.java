// Stand-in for Minecraft's ResourceLocation (not the real game): a namespaced id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /** "diamond" and "minecraft:diamond" name the same id. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
