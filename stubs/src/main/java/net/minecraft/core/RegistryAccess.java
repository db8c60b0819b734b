// Stand-in for Minecraft's RegistryAccess (not the real game): hands the built-in registries to item saving.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    private RegistryAccess() {
    }
}
