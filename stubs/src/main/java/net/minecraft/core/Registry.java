// Stand-in for Minecraft's Registry (not the real game): ids to values and back, with a default value.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    /** defaultId names the value that get returns for an unknown id; null means get returns null. */
    public Registry(String defaultId) {
        this.defaultId = defaultId == null ? null : ResourceLocation.parse(defaultId);
    }

    public <V extends T> V register(String id, V value) {
        ResourceLocation key = ResourceLocation.parse(id);
        byId.put(key, value);
        byValue.put(value, key);
        return value;
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation key = byValue.get(value);
        return key != null || defaultId == null ? key : defaultId;
    }

    public T get(ResourceLocation id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Collection<T> values() {
        return byId.values();
    }
}
