/*
 * Runs a player auction house kept in the auction_listings table. Sellers list a whole item stack
 * at a total price, buyers take all or part of a lot, and unsold lots that expired or were
 * cancelled go back to their seller. Stacks are stored as NBT text by serializeItem and rebuilt by
 * deserializeItem, using the acting player's registry access. Each method asks the shared
 * DatabaseManager for a connection and gives up with false or an empty list when there is none. A
 * purchase reads the row, checks it, rewrites it with an UPDATE that matches only the values it
 * read, and then moves money through the EconomyManager set by setEconomyManager.
 */
package com.welneto.economy.auction;

import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class AuctionManager {

    public static final long LISTING_FEE_PERCENT = 0;
    /**
     * Percent withheld from each sale. With 2, a 157-cent purchase gives a tax of 157 × 0.02 =
     * 3.14, truncated to 3, so the seller is credited 154.
     */
    public static final long TRANSACTION_TAX_PERCENT = 2;
    /**
     * Lifetime of a lot, 72 × 60 × 60 × 1000 = 259,200,000 ms, added to the listing time to give
     * expires_at.
     */
    public static final long LISTING_DURATION_MS = 72 * 60 * 60 * 1000L;
    public static final long EXPIRED_HOLD_MS = 3 * 24 * 60 * 60 * 1000L;

    /**
     * Created on the first getInstance call, which also fetches the DatabaseManager once and keeps
     * it for the life of this object.
     */
    private static AuctionManager instance;
    private final DatabaseManager dbManager;
    /**
     * Stays null until setEconomyManager runs. While it is null, purchases skip both the balance
     * check and the money transfer, so that call must come before purchases are charged.
     */
    private EconomyManager economyManager;

    private AuctionManager() {
        this.dbManager = DatabaseManager.getInstance();
    }

    public static AuctionManager getInstance() {
        if (instance == null) {
            instance = new AuctionManager();
        }
        return instance;
    }

    public void setEconomyManager(EconomyManager manager) {
        this.economyManager = manager;
    }

    /**
     * Returns true only after the row is inserted. The whole stack, including its count, becomes
     * one lot, and priceCents is the price for the entire stack, not for each item.
     */
    public boolean createListing(ServerPlayer seller, ItemStack item, long priceCents) {
        UUID uuid = seller.getUUID();
        if (priceCents <= 0) {
            seller.sendSystemMessage(Component.literal("§cЦена должна быть больше 0!"));
            return false;
        }

        // Serialized before the insert, so the stored text records the stack with its current
        // count, and that count later bounds partial purchases.
        String itemData = serializeItem(seller, item);
        AuctionCategory category = AuctionCategory.categorize(item);
        long now = System.currentTimeMillis();

        Connection conn = dbManager.getConnection();
        if (conn == null) {
            seller.sendSystemMessage(Component.literal("§c✘ Ошибка: База данных не подключена!"));
            return false;
        }

        try (PreparedStatement stmt = conn.prepareStatement(
                "INSERT INTO auction_listings (seller_uuid, seller_name, item_data, price_cents, category, listed_at, expires_at, sold, cancelled) VALUES (?, ?, ?, ?, ?, ?, ?, 0, 0)")) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, seller.getScoreboardName());
            stmt.setString(3, itemData);
            stmt.setLong(4, priceCents);
            stmt.setString(5, category.name());
            stmt.setLong(6, now);
            stmt.setLong(7, now + LISTING_DURATION_MS);
            stmt.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            seller.sendSystemMessage(Component.literal("§c✘ Ошибка БД при выкладывании: §f" + e.getMessage()));
            return false;
        }

        // The caller's stack is emptied only after a successful insert, so a database error leaves
        // the player still holding the item.
        item.setCount(0);
        return true;
    }

    /**
     * Reads the stored stack's count and passes it to purchasePartialListing, whose equal-count
     * branch charges exactly the listed total. A lot id with no row returns false without any
     * message.
     */
    public boolean purchaseListing(ServerPlayer buyer, int listingId) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return false;

        try (PreparedStatement getStmt = conn.prepareStatement(
                "SELECT item_data FROM auction_listings WHERE id = ?")) {
            getStmt.setInt(1, listingId);
            ResultSet rs = getStmt.executeQuery();
            if (rs.next()) {
                ItemStack item = deserializeItem(buyer, rs.getString("item_data"));
                return purchasePartialListing(buyer, listingId, item.getCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when the row change succeeds and, if an economy is set, the buyer is
     * charged. The full price applies when the whole stack is taken; otherwise a rounded-up share
     * is charged.
     */
    public boolean purchasePartialListing(ServerPlayer buyer, int listingId, int quantityToBuy) {
        UUID buyerUuid = buyer.getUUID();
        Connection conn = dbManager.getConnection();
        if (conn == null) return false;

        try {
            PreparedStatement getStmt = conn.prepareStatement(
                    "SELECT * FROM auction_listings WHERE id = ?");
            getStmt.setInt(1, listingId);
            ResultSet rs = getStmt.executeQuery();

            if (!rs.next()) {
                getStmt.close();
                return false;
            }

            long totalPriceCents = rs.getLong("price_cents");
            long expiresAt = rs.getLong("expires_at");
            boolean sold = rs.getInt("sold") == 1;
            boolean cancelled = rs.getInt("cancelled") == 1;
            String sellerUuidStr = rs.getString("seller_uuid");
            String itemData = rs.getString("item_data");
            // Ends the read, so the connection does not keep an old snapshot of the database.
            getStmt.close();

            // Any of these states rejects the purchase before money or rows are touched. The
            // expiry time is compared with the clock here as well as in the listing query.
            if (sold || cancelled || System.currentTimeMillis() > expiresAt) {
                buyer.sendSystemMessage(Component.literal("§cЛот недоступен или уже продан."));
                return false;
            }

            if (buyerUuid.toString().equals(sellerUuidStr)) {
                buyer.sendSystemMessage(Component.literal("§cВы не можете купить собственный лот."));
                return false;
            }

            ItemStack fullItem = deserializeItem(buyer, itemData);
            int totalCount = fullItem.getCount();

            // Limits the request to 1..totalCount, so a 64-item lot accepts any quantity from 1 to
            // 64.
            if (quantityToBuy <= 0 || quantityToBuy > totalCount) {
                buyer.sendSystemMessage(Component.literal("§cНедопустимое количество для покупки!"));
                return false;
            }

            long costCents;
            // Taking the whole stack charges the exact total. For part of it, take a 1000-cent lot
            // of 64 and buy 10: 1000 / 64 = 15.625 per item, × 10 = 156.25, rounded up to 157. The
            // floor of 1 stops a tiny share from costing nothing.
            if (quantityToBuy == totalCount) {
                costCents = totalPriceCents;
            } else {
                double unitPrice = (double) totalPriceCents / totalCount;
                costCents = Math.max(1, (long) Math.ceil(unitPrice * quantityToBuy));
            }

            // The balance is only read here, so a buyer who cannot pay leaves the lot untouched.
            // The money is actually taken later by removeBalance.
            if (economyManager != null) {
                long buyerBalance = economyManager.getBalance(buyerUuid);
                if (buyerBalance < costCents) {
                    buyer.sendSystemMessage(Component.literal("§cНедостаточно средств! Требуется: §6" + 
                            CurrencyUtil.format(costCents)));
                    return false;
                }
            }

            // Split lot or mark as sold, only while the lot is still in the state read above
            long remainingPriceCents = Math.max(1, totalPriceCents - costCents);
            String newItemData = null;
            int updated;
            if (quantityToBuy == totalCount) {
                PreparedStatement updateStmt = conn.prepareStatement(
                        "UPDATE auction_listings SET sold = 1, buyer_uuid = ? WHERE id = ? AND sold = 0 AND cancelled = 0 AND item_data = ? AND price_cents = ?");
                updateStmt.setString(1, buyerUuid.toString());
                updateStmt.setInt(2, listingId);
                updateStmt.setString(3, itemData);
                updateStmt.setLong(4, totalPriceCents);
                updated = updateStmt.executeUpdate();
                updateStmt.close();
            } else {
                // In the 1000-cent example, the lot keeps 54 items at 1000 − 157 = 843 cents. The
                // remaining price is held at 1 cent or more.
                int remainingCount = totalCount - quantityToBuy;
                // Changes fullItem to the remaining count so it can be serialized again. The
                // bought stack is later copied from it and given its own count.
                fullItem.setCount(remainingCount);
                newItemData = serializeItem(buyer, fullItem);

                PreparedStatement updateStmt = conn.prepareStatement(
                        "UPDATE auction_listings SET item_data = ?, price_cents = ? WHERE id = ? AND sold = 0 AND cancelled = 0 AND item_data = ? AND price_cents = ?");
                updateStmt.setString(1, newItemData);
                updateStmt.setLong(2, remainingPriceCents);
                updateStmt.setInt(3, listingId);
                updateStmt.setString(4, itemData);
                updateStmt.setLong(5, totalPriceCents);
                updated = updateStmt.executeUpdate();
                updateStmt.close();
            }

            // Zero rows means the lot was sold, cancelled or resized after it was read. The buyer
            // has not been charged yet, so returning here needs no undo.
            if (updated != 1) {
                buyer.sendSystemMessage(Component.literal("§cЛот недоступен или уже продан."));
                return false;
            }

            // Money moves only after this call's row change succeeded, so two buyers racing for
            // the same lot cannot both be charged for it.
            if (economyManager != null) {
                boolean deducted = economyManager.removeBalance(buyerUuid, costCents,
                        "Auction buy " + quantityToBuy + "x listing #" + listingId);
                if (!deducted) {
                    // The undo matches the values this call wrote, so it reverts only its own
                    // change and leaves the row alone if something else has changed it since.
                    if (quantityToBuy == totalCount) {
                        PreparedStatement restoreStmt = conn.prepareStatement(
                                "UPDATE auction_listings SET sold = 0, buyer_uuid = NULL WHERE id = ? AND sold = 1 AND buyer_uuid = ?");
                        restoreStmt.setInt(1, listingId);
                        restoreStmt.setString(2, buyerUuid.toString());
                        restoreStmt.executeUpdate();
                        restoreStmt.close();
                    } else {
                        PreparedStatement restoreStmt = conn.prepareStatement(
                                "UPDATE auction_listings SET item_data = ?, price_cents = ? WHERE id = ? AND item_data = ? AND price_cents = ?");
                        restoreStmt.setString(1, itemData);
                        restoreStmt.setLong(2, totalPriceCents);
                        restoreStmt.setInt(3, listingId);
                        restoreStmt.setString(4, newItemData);
                        restoreStmt.setLong(5, remainingPriceCents);
                        restoreStmt.executeUpdate();
                        restoreStmt.close();
                    }
                    buyer.sendSystemMessage(Component.literal("§cОшибка при списании средств!"));
                    return false;
                }

                // The percent is divided by 100.0, so the tax is computed in floating point and
                // then truncated toward zero.
                long tax = (long) (costCents * (TRANSACTION_TAX_PERCENT / 100.0));
                long sellerCredit = costCents - tax;

                // The seller is credited by the UUID stored with the lot, whether or not that
                // player is online.
                economyManager.addBalance(UUID.fromString(sellerUuidStr), sellerCredit,
                        "Auction sold " + quantityToBuy + "x listing #" + listingId);
            }

            // Give bought items
            ItemStack boughtStack = fullItem.copy();
            // By now fullItem may hold the remaining count, so the copy is set back to the
            // quantity bought.
            boughtStack.setCount(quantityToBuy);
            // If the inventory cannot take the whole stack, whatever is left is dropped into the
            // world at the buyer.
            if (!buyer.getInventory().add(boughtStack)) {
                buyer.drop(boughtStack, false);
            }

            buyer.sendSystemMessage(Component.literal("§a✔ Вы успешно купили §f" + quantityToBuy + " шт. §aза §6" + 
                    CurrencyUtil.format(costCents)));

            // The player list returns null when the seller is not on this server, and then no
            // message is sent.
            ServerPlayer sellerPlayer = buyer.server.getPlayerList().getPlayer(UUID.fromString(sellerUuidStr));
            if (sellerPlayer != null) {
                sellerPlayer.sendSystemMessage(Component.literal("§a✔ У вас купили §f" + quantityToBuy + " шт. §aс аукциона на сумму §6" + 
                        CurrencyUtil.format(costCents)));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns one page of live lots in a category, newest id first. Page is zero-based, so page 2
     * with pageSize 45 skips 90 rows. Sold, cancelled and expired lots are filtered out in SQL,
     * and an error returns whatever rows were read before it.
     */
    public List<AuctionListing> getListings(ServerPlayer player, AuctionCategory category, int page, int pageSize) {
        List<AuctionListing> result = new ArrayList<>();
        Connection conn = dbManager.getConnection();
        if (conn == null) return result;

        try (PreparedStatement stmt = conn.prepareStatement(
                "SELECT * FROM auction_listings WHERE category = ? AND sold = 0 AND cancelled = 0 AND expires_at > ? ORDER BY id DESC LIMIT ? OFFSET ?")) {
            stmt.setString(1, category.name());
            stmt.setLong(2, System.currentTimeMillis());
            stmt.setInt(3, pageSize);
            stmt.setInt(4, page * pageSize);

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                int id = rs.getInt("id");
                UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                String sellerName = rs.getString("seller_name");
                ItemStack item = deserializeItem(player, rs.getString("item_data"));
                long priceCents = rs.getLong("price_cents");
                long listedAt = rs.getLong("listed_at");
                long expiresAt = rs.getLong("expires_at");

                result.add(new AuctionListing(id, sellerUuid, sellerName, item, priceCents, category, listedAt, expiresAt, null, false, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists the player's own unsold lots that were cancelled or whose expiry has passed, newest
     * first, for claimExpired to hand back. Each entry is tagged AuctionCategory.OTHER instead of
     * its stored category.
     */
    public List<AuctionListing> getExpiredItems(ServerPlayer player) {
        List<AuctionListing> result = new ArrayList<>();
        Connection conn = dbManager.getConnection();
        if (conn == null) return result;

        try (PreparedStatement stmt = conn.prepareStatement(
                "SELECT * FROM auction_listings WHERE seller_uuid = ? AND sold = 0 AND (cancelled = 1 OR expires_at <= ?) ORDER BY id DESC")) {
            stmt.setString(1, player.getUUID().toString());
            stmt.setLong(2, System.currentTimeMillis());
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                int id = rs.getInt("id");
                UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                String sellerName = rs.getString("seller_name");
                ItemStack item = deserializeItem(player, rs.getString("item_data"));
                long priceCents = rs.getLong("price_cents");
                long listedAt = rs.getLong("listed_at");
                long expiresAt = rs.getLong("expires_at");
                boolean cancelled = rs.getInt("cancelled") == 1;

                result.add(new AuctionListing(id, sellerUuid, sellerName, item, priceCents, AuctionCategory.OTHER, listedAt, expiresAt, null, false, cancelled));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the lot's stack to its seller and deletes the row. It gives false when the lot is
     * not this player's, was sold, is still live, or is already gone.
     */
    public boolean claimExpired(ServerPlayer player, int listingId) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return false;

        try {
            // Only a lot that is unsold and cancelled or expired comes back, as in getExpiredItems.
            PreparedStatement stmt = conn.prepareStatement(
                    "SELECT * FROM auction_listings WHERE id = ? AND seller_uuid = ? AND sold = 0 AND (cancelled = 1 OR expires_at <= ?)");
            stmt.setInt(1, listingId);
            stmt.setString(2, player.getUUID().toString());
            stmt.setLong(3, System.currentTimeMillis());
            ResultSet rs = stmt.executeQuery();

            if (!rs.next()) {
                stmt.close();
                return false;
            }

            String itemData = rs.getString("item_data");
            stmt.close();
            ItemStack item = deserializeItem(player, itemData);

            // The lot is given back only if this call removed it while still unsold.
            try (PreparedStatement deleteStmt = conn.prepareStatement(
                    "DELETE FROM auction_listings WHERE id = ? AND sold = 0")) {
                deleteStmt.setInt(1, listingId);
                if (deleteStmt.executeUpdate() != 1) return false;
            }

            // A stack that does not fully fit in the inventory is dropped into the world at the
            // player.
            if (!player.getInventory().add(item)) {
                player.drop(item, false);
            }

            player.sendSystemMessage(Component.literal("§a✔ Предмет возвращен в инвентарь!"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Produces the NBT text stored in item_data, using the player's registry access. That text
     * must be read back by deserializeItem.
     */
    public String serializeItem(ServerPlayer player, ItemStack item) {
        try {
            return item.save(player.registryAccess()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Never throws. A parse error, or a tag that does not decode to a stack, yields a single
     * stone, so callers always get an ItemStack.
     */
    public ItemStack deserializeItem(ServerPlayer player, String nbtStr) {
        try {
            CompoundTag tag = TagParser.parseTag(nbtStr);
            return ItemStack.parse(player.registryAccess(), tag).orElse(new ItemStack(Items.STONE));
        } catch (Exception e) {
            return new ItemStack(Items.STONE);
        }
    }
}
