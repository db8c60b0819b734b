/*
 * Shows a list of clickable items in a six-row chest, 45 per page in the top five rows, with the
 * bottom row kept for navigation. Items and an optional back action are stored first, then refresh
 * redraws the current page. The open method does all of this inside the menu factory before
 * returning the menu. Page buttons call setPage, which clamps the page and redraws in place rather
 * than opening a new menu.
 */
package com.welneto.economy.menu;

import com.welneto.economy.menu.util.GlassPaneColors;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PaginatedMenu extends VirtualChestMenu {

    public record MenuItem(ItemStack display, Consumer<ServerPlayer> onClick) {
    }

    private final List<MenuItem> items = new ArrayList<>();
    private Consumer<ServerPlayer> backAction;
    private int currentPage = 0;

    public PaginatedMenu(int containerId, Inventory playerInventory, Component title) {
        super(containerId, playerInventory, 6, title);
    }

    public void addItem(ItemStack display, Consumer<ServerPlayer> onClick) {
        items.add(new MenuItem(display, onClick));
    }

    public void setBackAction(Consumer<ServerPlayer> action) {
        this.backAction = action;
    }

    public void setPage(int page) {
        // The page is clamped to the range from 0 to the last page. With 100 items there are 3
        // pages, so setPage(5) lands on page 2 and setPage(-1) lands on page 0.
        this.currentPage = Math.max(0, Math.min(page, getTotalPages() - 1));
        refresh();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        // An empty list still counts as one page, so the clamp in setPage never yields a negative
        // page.
        return Math.max(1, (int) Math.ceil(items.size() / 45.0));
    }

    public void refresh() {
        // Clear current slots
        for (int i = 0; i < 54; i++) {
            setItem(i, ItemStack.EMPTY);
            // Every handler is cleared first, so a handler from the previous page cannot stay on a
            // slot that the new page leaves empty.
            setClickHandler(i, null);
        }

        int startIndex = currentPage * 45;
        // For page 2 of 100 items this gives indices 90 to 99, which are placed in slots 0 to 9.
        int endIndex = Math.min(startIndex + 45, items.size());

        for (int i = startIndex; i < endIndex; i++) {
            int slot = i - startIndex;
            MenuItem item = items.get(i);
            setItem(slot, item.display());
            setClickHandler(slot, item.onClick());
        }

        // Bottom row background
        ItemStack filler = GlassPaneColors.filler(DyeColor.BLACK);
        for (int i = 45; i < 54; i++) {
            // Slots 48 to 50 are skipped here because the navigation code below always sets all
            // three of them.
            if (i == 48 || i == 49 || i == 50)
                continue;
            setItem(i, filler);
        }

        // Navigation Buttons
        if (currentPage > 0) {
            setItem(48, ItemBuilder.of(Items.ARROW).name("§ePrevious Page").build());
            // The handler reads the currentPage field when clicked, so it moves relative to the
            // page shown at that moment.
            setClickHandler(48, p -> setPage(currentPage - 1));
        } else {
            setItem(48, filler);
        }

        if (currentPage < getTotalPages() - 1) {
            setItem(50, ItemBuilder.of(Items.ARROW).name("§eNext Page").build());
            setClickHandler(50, p -> setPage(currentPage + 1));
        } else {
            setItem(50, filler);
        }

        if (backAction != null) {
            setItem(49, ItemBuilder.of(Items.BARRIER).name("§cBack").build());
            // When a back action is set it takes the middle slot, and the page indicator is not
            // shown.
            setClickHandler(49, backAction);
        } else {
            setItem(49, ItemBuilder.of(Items.PAPER)
                    .name("§fPage " + (currentPage + 1) + " / " + getTotalPages())
                    .build());
        }
    }

    public static void open(ServerPlayer player, Component title, List<MenuItem> items,
            Consumer<ServerPlayer> backAction) {
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> {
            PaginatedMenu menu = new PaginatedMenu(id, inv, title);
            items.forEach(item -> menu.addItem(item.display(), item.onClick()));
            menu.setBackAction(backAction);
            menu.refresh();
            return menu;
        }, title));
    }
}
