package com.welneto.economy.menu;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * Custom virtual chest menu that extends ChestMenu.
 * Has its own separate SimpleContainer for display items,
 * and supports click handlers per slot for interactive menus.
 */
public class VirtualChestMenu extends ChestMenu {

    private final SimpleContainer simpleContainer;
    private final Map<Integer, Consumer<ServerPlayer>> clickHandlers = new HashMap<>();
    private final int rows;

    /**
     * Creates a virtual chest menu with the given number of rows.
     */
    public VirtualChestMenu(int containerId, Inventory playerInventory, int rows, Component title) {
        // The container holds rows * 9 slots; for example, 4 rows give slots 0–35.
        super(getMenuType(rows), containerId, playerInventory,
                new SimpleContainer(rows * 9), rows);
        this.rows = rows;
        // The cast holds because the constructor always passes a SimpleContainer.
        this.simpleContainer = (SimpleContainer) this.getContainer();
    }

    private static MenuType<?> getMenuType(int rows) {
        return switch (rows) {
            case 1 -> MenuType.GENERIC_9x1;
            case 2 -> MenuType.GENERIC_9x2;
            case 3 -> MenuType.GENERIC_9x3;
            case 4 -> MenuType.GENERIC_9x4;
            case 5 -> MenuType.GENERIC_9x5;
            case 6 -> MenuType.GENERIC_9x6;
            // Row counts outside 1–6 use the 6-row type.
            default -> MenuType.GENERIC_9x6;
        };
    }

    /**
     * Sets a display item at a slot.
     */
    public void setItem(int slot, ItemStack stack) {
        // Out-of-range slots are silently ignored.
        if (slot >= 0 && slot < rows * 9) {
            simpleContainer.setItem(slot, stack);
        }
    }

    /**
     * Registers a click handler for a slot.
     */
    public void setClickHandler(int slot, Consumer<ServerPlayer> handler) {
        if (slot >= 0 && slot < rows * 9) {
            clickHandlers.put(slot, handler);
        }
    }

    /**
     * Clears all click handlers and items. Useful for menu refresh.
     */
    public void clearHandlersAndItems() {
        clickHandlers.clear();
        simpleContainer.clearContent();
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // On the server, only slot handlers run and vanilla slot logic is skipped, so display
        // items cannot be taken; client-side calls keep the default behaviour.
        if (player instanceof ServerPlayer serverPlayer) {
            // Validate click server-side
            if (slotId >= 0 && slotId < rows * 9) {
                boolean allowed = MenuClickHandler.validateClick(serverPlayer, slotId, rows * 9);
                if (allowed) {
                    Consumer<ServerPlayer> handler = clickHandlers.get(slotId);
                    if (handler != null) {
                        handler.accept(serverPlayer);
                    }
                }
            }
            // Do NOT call super.clicked() - it moves items
            broadcastChanges();
            MenuClickHandler.syncInventory(serverPlayer);
        } else {
            super.clicked(slotId, button, clickType, player);
        }
    }

    /**
     * Returning EMPTY ends vanilla's shift-click loop at once.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No shift-clicking in virtual menus
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always valid, since the menu is not tied to a block or entity the player must stay near.
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Handlers are dropped on close, so a closed menu runs no more callbacks.
        clickHandlers.clear();
    }

    /**
     * Opens a virtual chest menu for the player, reusing the current one if it has the same size.
     */
    public static void open(ServerPlayer player, int rows, Component title, Consumer<VirtualChestMenu> initializer) {
        // A menu with the same row count is refilled in place, without reopening the screen. In
        // that case the title argument is not applied and the old title stays.
        if (player.containerMenu instanceof VirtualChestMenu current && current.rows == rows) {
            // Clear first so handlers and items from the previous screen do not linger on slots
            // the new initializer leaves empty.
            current.clearHandlersAndItems();
            initializer.accept(current);
            current.broadcastChanges();
            return;
        }
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> {
                    VirtualChestMenu menu = new VirtualChestMenu(id, inv, rows, title);
                    // The initializer runs before the menu is returned, so the first sync already
                    // carries the items.
                    initializer.accept(menu);
                    return menu;
                },
                title
        ));
    }
}
