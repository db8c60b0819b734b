// Stand-in for Minecraft's ChestMenu (not the real game).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(MenuType<?> menuType, int containerId, Inventory playerInventory, Container container, int rows) {
        super(menuType, containerId);
        // Unlike Minecraft, rows go unchecked against container size.
        this.container = container;
    }

    @Override
    public Container getContainer() {
        return container;
    }
}
