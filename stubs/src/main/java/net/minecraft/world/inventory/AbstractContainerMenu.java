// Stand-in for Minecraft's AbstractContainerMenu (not the real game): an open screen of slots.
// There is no client here, so nothing is sent when slots change.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    /** The slots shown above the player's inventory. */
    public abstract Container getContainer();

    /** Picks the clicked stack out of the container into the player's inventory. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        Container container = getContainer();
        if (slotId >= 0 && slotId < container.getContainerSize() && !container.getItem(slotId).isEmpty()) {
            ItemStack taken = container.getItem(slotId);
            container.setItem(slotId, ItemStack.EMPTY);
            if (!player.getInventory().add(taken)) {
                container.setItem(slotId, taken);
            }
        }
    }

    /** Shift-clicks move nothing in the stand-in. */
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** No menu is tied to a block the player must stay near. */
    public boolean stillValid(Player player) {
        return true;
    }

    /** Called when the menu closes. */
    public void removed(Player player) {
    }

    /** Would send changed slots to the client; the stand-in has none. */
    public void broadcastChanges() {
    }
}
