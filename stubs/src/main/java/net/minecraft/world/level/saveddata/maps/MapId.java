// Stand-in for Minecraft's MapId (not the real game).
package net.minecraft.world.level.saveddata.maps;

public record MapId(int id) {
}
