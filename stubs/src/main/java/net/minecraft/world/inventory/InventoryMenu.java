// Stand-in for Minecraft's InventoryMenu (not the real game): the player's own inventory screen.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;

    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        this.inventory = inventory;
    }

    @Override
    public Container getContainer() {
        return inventory;
    }
}
