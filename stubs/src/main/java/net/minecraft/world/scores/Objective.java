// Stand-in for Minecraft's Objective (not the real game).
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final String name;
    private final ObjectiveCriteria criteria;
    private final Component displayName;
    private final NumberFormat numberFormat;

    public Objective(String name, ObjectiveCriteria criteria, Component displayName, NumberFormat numberFormat) {
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.numberFormat = numberFormat;
    }

    public String getName() {
        return name;
    }

    public ObjectiveCriteria getCriteria() {
        return criteria;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public NumberFormat numberFormat() {
        return numberFormat;
    }
}
