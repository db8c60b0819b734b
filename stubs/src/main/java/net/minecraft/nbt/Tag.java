// Stand-in for Minecraft's Tag (not the real game).
package net.minecraft.nbt;

/** A node of the tag tree; toString() yields SNBT text readable by TagParser. */
public interface Tag {
}
