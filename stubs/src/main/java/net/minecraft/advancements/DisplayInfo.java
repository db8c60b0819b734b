// Stand-in for Minecraft's DisplayInfo (not the real game): only the frame type is kept.
package net.minecraft.advancements;

public class DisplayInfo {
    private final AdvancementType type;

    public DisplayInfo(AdvancementType type) {
        this.type = type;
    }

    public AdvancementType getType() {
        return type;
    }
}
