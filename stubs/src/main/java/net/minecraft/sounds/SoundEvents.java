// Stand-in for Minecraft's SoundEvents (not the real game): the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = holder("block.note_block.pling");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = holder("ui.button.click");
    public static final SoundEvent PLAYER_LEVELUP = sound("entity.player.levelup");
    public static final SoundEvent VILLAGER_NO = sound("entity.villager.no");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = sound("ui.toast.challenge_complete");

    private static SoundEvent sound(String id) {
        return new SoundEvent(ResourceLocation.parse(id));
    }

    private static Holder<SoundEvent> holder(String id) {
        SoundEvent event = sound(id);
        // Unlike Minecraft, this holder wraps the sound directly, bound to no registry.
        return () -> event;
    }

    private SoundEvents() {
    }
}
