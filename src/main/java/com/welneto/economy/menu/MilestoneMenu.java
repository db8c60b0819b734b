/*
 * Builds a six-row milestone chest for one category at a time. The top row holds filler panes and
 * four category tabs, rows two to five list that category's milestones, and the bottom row is
 * filler. Each opening runs the header, milestones and footer steps in that order inside the
 * VirtualChestMenu.open callback. Switching tabs and claiming a reward both call openCategory
 * again, so the whole menu is rebuilt from MilestoneManager data rather than patched slot by slot.
 */
package com.welneto.economy.menu;

import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.milestone.MilestoneCategory;
import com.welneto.economy.milestone.MilestoneDefinition;
import com.welneto.economy.milestone.MilestoneManager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Horizontal category menu for Milestones.
 */
public class MilestoneMenu {

    public static void open(ServerPlayer player) {
        // The menu always starts on the mining tab; other categories are reached only through the
        // tab buttons.
        openCategory(player, MilestoneCategory.MINING);
    }

    private static void openCategory(ServerPlayer player, MilestoneCategory category) {
        VirtualChestMenu.open(player, 6, Component.literal("§6⭐ Вехи"), menu -> {
            setupHeader(menu, player, category);
            setupMilestones(menu, player, category);
            setupFooter(menu);
        });
    }

    private static void setupHeader(VirtualChestMenu menu, ServerPlayer player, MilestoneCategory selected) {
        ItemStack filler = ItemBuilder.of(Items.BLACK_STAINED_GLASS_PANE).name(" ").build();
        // The whole top row is filled first, so the tabs placed afterwards overwrite slots 1, 3, 5
        // and 7 while slots 0, 2, 4, 6 and 8 stay as panes.
        for (int i = 0; i < 9; i++) menu.setItem(i, filler);

        // Category Tabs
        setTab(menu, player, 1, MilestoneCategory.MINING, selected);
        setTab(menu, player, 3, MilestoneCategory.HUNTING, selected);
        setTab(menu, player, 5, MilestoneCategory.SLAYER, selected);
        setTab(menu, player, 7, MilestoneCategory.PLAYTIME, selected);
    }

    private static void setTab(VirtualChestMenu menu, ServerPlayer player, int slot, MilestoneCategory category, MilestoneCategory selected) {
        boolean isSelected = category == selected;
        ItemStack icon = ItemBuilder.of(category.getIcon())
                .name((isSelected ? "§e" : "§7") + category.getDisplayName())
                .enchantGlint(isSelected)
                .build();
        
        menu.setItem(slot, icon);
        // The active tab gets no handler, so clicking it does nothing; only the other tabs play a
        // sound and reopen the menu on their category.
        if (!isSelected) {
            menu.setClickHandler(slot, (p) -> {
                p.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.MASTER, 1.0f, 1.0f);
                openCategory(p, category);
            });
        }
    }

    private static void setupMilestones(VirtualChestMenu menu, ServerPlayer player, MilestoneCategory category) {
        List<MilestoneDefinition> defs = MilestoneManager.getDefinitions(category);
        // One progress value per category is compared with every milestone's threshold. For
        // example, with progress 150 a milestone at 100 shows as ready, and one at 200 shows as
        // locked with 150 / 200.
        long progress = MilestoneManager.getPlayerProgress(player.getUUID(), category);

        int slot = 9; // Start from second row
        for (MilestoneDefinition def : defs) {
            // Slots 9 to 44 give room for 36 milestones. Definitions past that are not shown, and
            // slots 45 and up are left to the footer.
            if (slot >= 45) break; // Keep within inner area

            boolean claimed = MilestoneManager.isClaimed(player.getUUID(), def.id());
            // Claimed is checked first, so a claimed milestone never shows as ready even though
            // its threshold is met.
            boolean ready = !claimed && progress >= def.threshold();

            ItemStack icon;
            if (claimed) {
                icon = ItemBuilder.of(Items.DIAMOND_BLOCK)
                        .name("§a✔ " + def.displayName())
                        .lore("§7Статус: §aВыполнено и получено", "§7Награда: §6" + CurrencyUtil.format(def.rewardCents()))
                        .enchantGlint(true) // Glint
                        .build();
            } else if (ready) {
                icon = ItemBuilder.of(Items.GOLD_BLOCK)
                        .name("§e★ " + def.displayName())
                        .lore("§7Статус: §eГотово к заборке!", "§7Награда: §6" + CurrencyUtil.format(def.rewardCents()), "", "§e➤ Нажмите, чтобы забрать награду!")
                        .enchantGlint(true) // Glint
                        .build();
                
                menu.setClickHandler(slot, (p) -> {
                    // The sound and rebuild happen only when claim returns true; a failed claim
                    // leaves the menu as it was.
                    if (MilestoneManager.claim(p.getUUID(), def.id())) {
                        p.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 1.0f, 1.0f);
                        openCategory(p, category); // Refresh item to show claimed state
                    }
                });
            } else {
                icon = ItemBuilder.of(Items.COAL_BLOCK)
                        .name("§8🔒 " + def.displayName())
                        .lore("§7Прогресс: §f" + progress + " / " + def.threshold(), "§7Награда: §6" + CurrencyUtil.format(def.rewardCents()), "", "§cВыполните требование для разблокировки!")
                        .build();
            }

            // The slot advances only here, so milestones fill consecutive slots in the order
            // getDefinitions returns them.
            menu.setItem(slot++, icon);
        }
    }

    private static void setupFooter(VirtualChestMenu menu) {
        ItemStack filler = ItemBuilder.of(Items.BLACK_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 45; i < 54; i++) {
            menu.setItem(i, filler);
        }
    }
}
