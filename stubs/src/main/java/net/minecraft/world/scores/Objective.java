// Stand-in for Minecraft's Objective (not the real game): a titled list of scores.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public record Objective(Component getDisplayName, NumberFormat numberFormat) {
}
