// Stand-in for Minecraft's Advancement (not the real game): only its display is kept.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
