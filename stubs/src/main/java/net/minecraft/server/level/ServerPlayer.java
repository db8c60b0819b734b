// Stand-in for Minecraft's ServerPlayer (not the real game): what the game would show the player is
// printed on the server's console instead.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    private final int permissionLevel;
    private int containerCounter;
    private Component menuTitle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("player")), level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** overlay: shown on the action bar instead of in chat. */
    public void sendSystemMessage(Component message, boolean overlay) {
        show(overlay ? " actionbar" : "", message.getString());
    }

    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        show(" sound", sound.location().toString());
    }

    /** Drops the stack at the player's feet; the stack given is emptied. */
    public void drop(ItemStack stack, boolean throwRandomly) {
        if (!stack.isEmpty()) {
            show(" dropped", stack.copy().toString());
            stack.setCount(0);
        }
    }

    private void show(String channel, String text) {
        server.print("[" + getScoreboardName() + channel + "] " + ChatFormatting.stripFormatting(text));
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /** Closes the open menu first, as the game does, then opens the new one. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
        menuTitle = null;
    }

    /** The title of the open menu; null when none is open. */
    public Component getMenuTitle() {
        return menuTitle;
    }
}
