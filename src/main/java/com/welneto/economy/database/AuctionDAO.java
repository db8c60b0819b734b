/*
 * Reads and writes auction listings and buy orders in the auction_listings and buy_orders tables
 * over the connection obtained from DatabaseManager. Each method fetches the connection, returns a
 * fixed fallback when it is null, and locks on it for the whole statement, so threads sharing it
 * run one query at a time. An active listing is one that is not sold, not cancelled and whose
 * expires_at is still in the future; all timestamps are epoch milliseconds. Rows come back as maps
 * keyed by column name, and SQL errors are printed to stderr and turned into the same fallback
 * values.
 */
package com.welneto.economy.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AuctionDAO {

    /**
     * Only the source of connections. This class neither opens nor closes a connection, so the
     * connection's lifetime belongs to DatabaseManager.
     */
    private final DatabaseManager dbManager;

    public AuctionDAO(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * Создаёт новый лот на аукционе
     */
    public int createListing(UUID sellerUUID, String sellerName, String itemData, long priceCents, String category) {
        // Returns the generated id of the new row, or -1 when there is no connection, the insert
        // throws, or no key comes back.
        Connection conn = dbManager.getConnection();
        if (conn == null) return -1;

        synchronized (conn) {
            String sql = """
                INSERT INTO auction_listings (seller_uuid, seller_name, item_data, price_cents, category, 
                                             listed_at, expires_at)
                VALUES (?, ?, ?, ?, ?, ?, ?)
                """;

            try (PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                long now = System.currentTimeMillis();
                // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. The 7L keeps the product in long
                // arithmetic, so a listing made at now expires exactly one week later.
                long expires = now + (7L * 24 * 60 * 60 * 1000); // 7 дней

                stmt.setString(1, sellerUUID.toString());
                stmt.setString(2, sellerName);
                stmt.setString(3, itemData);
                stmt.setLong(4, priceCents);
                stmt.setString(5, category);
                stmt.setLong(6, now);
                stmt.setLong(7, expires);

                stmt.executeUpdate();

                // getGeneratedKeys yields the key only because the statement was prepared with
                // RETURN_GENERATED_KEYS; its first column is the new id.
                try (ResultSet rs = stmt.getGeneratedKeys()) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to create auction listing: " + e.getMessage());
            }
            return -1;
        }
    }

    /**
     * Получает лот по ID
     */
    public Map<String, Object> getListing(int id) {
        Connection conn = dbManager.getConnection();
        // Returns null for a missing id, a null connection and an SQL error alike, so a null
        // result does not say which of these happened.
        if (conn == null) return null;

        synchronized (conn) {
            String sql = "SELECT * FROM auction_listings WHERE id = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setInt(1, id);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return resultSetToMap(rs);
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to get listing: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Получает активные лоты по категории (постранично)
     */
    public List<Map<String, Object>> getListingsByCategory(String category, String sortBy, int page, int pageSize) {
        List<Map<String, Object>> listings = new ArrayList<>();
        Connection conn = dbManager.getConnection();
        if (conn == null) return listings;

        synchronized (conn) {
            // sortBy selects one of three fixed ORDER BY clauses: price_asc, price_desc, or, for
            // anything else including null, newest first. The sortBy value itself never becomes
            // part of the SQL text.
            String orderClause = "ORDER BY listed_at DESC";
            if ("price_asc".equals(sortBy)) orderClause = "ORDER BY price_cents ASC";
            else if ("price_desc".equals(sortBy)) orderClause = "ORDER BY price_cents DESC";

            String sql = "SELECT * FROM auction_listings WHERE category = ? AND sold = 0 AND cancelled = 0 AND expires_at > ? " +
                         orderClause + " LIMIT ? OFFSET ?";

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, category);
                // Expiry is judged against the clock at query time, so a listing drops out of
                // results as soon as expires_at passes, without any row changing.
                stmt.setLong(2, System.currentTimeMillis());
                stmt.setInt(3, pageSize);
                // Pages count from 0: page 2 with pageSize 45 skips 90 rows and returns rows 91 to
                // 135, and a page past the end gives an empty list.
                stmt.setInt(4, page * pageSize);

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        listings.add(resultSetToMap(rs));
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to get listings by category: " + e.getMessage());
            }
        }
        // Returned outside the lock. On a null connection or an error the list is empty, or holds
        // whatever rows were read before the error.
        return listings;
    }

    /**
     * Получает активные лоты продавца
     */
    public List<Map<String, Object>> getListingsBySeller(UUID sellerUUID) {
        List<Map<String, Object>> listings = new ArrayList<>();
        Connection conn = dbManager.getConnection();
        if (conn == null) return listings;

        synchronized (conn) {
            // Unlike the category query, this one has no paging, so it returns every active
            // listing of the seller, newest first.
            String sql = "SELECT * FROM auction_listings WHERE seller_uuid = ? AND sold = 0 AND cancelled = 0 AND expires_at > ? " +
                         "ORDER BY listed_at DESC";

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, sellerUUID.toString());
                stmt.setLong(2, System.currentTimeMillis());

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        listings.add(resultSetToMap(rs));
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to get listings by seller: " + e.getMessage());
            }
        }
        return listings;
    }

    /**
     * Ищет лоты по ключевому слову
     */
    public List<Map<String, Object>> searchListings(String keyword, String sortBy, int page, int pageSize) {
        List<Map<String, Object>> listings = new ArrayList<>();
        Connection conn = dbManager.getConnection();
        if (conn == null) return listings;

        synchronized (conn) {
            String orderClause = "ORDER BY listed_at DESC";
            if ("price_asc".equals(sortBy)) orderClause = "ORDER BY price_cents ASC";
            else if ("price_desc".equals(sortBy)) orderClause = "ORDER BY price_cents DESC";

            String sql = "SELECT * FROM auction_listings WHERE item_data LIKE ? AND sold = 0 AND cancelled = 0 AND expires_at > ? " +
                         orderClause + " LIMIT ? OFFSET ?";

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                // The keyword is wrapped in % so it matches anywhere inside the stored item data
                // string; any % or _ inside the keyword itself also acts as a LIKE wildcard.
                stmt.setString(1, "%" + keyword + "%");
                stmt.setLong(2, System.currentTimeMillis());
                stmt.setInt(3, pageSize);
                stmt.setInt(4, page * pageSize);

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        listings.add(resultSetToMap(rs));
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to search listings: " + e.getMessage());
            }
        }
        return listings;
    }

    /**
     * Помечает лот как проданный
     */
    public void markSold(int listingId, UUID buyerUUID) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;

        synchronized (conn) {
            // The update does not test sold, cancelled or expiry, and no row count is returned, so
            // a caller must confirm the listing is still active beforehand.
            String sql = "UPDATE auction_listings SET sold = 1, buyer_uuid = ? WHERE id = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, buyerUUID.toString());
                stmt.setInt(2, listingId);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to mark listing as sold: " + e.getMessage());
            }
        }
    }

    /**
     * Отменяет лот
     */
    public void cancelListing(int listingId) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;

        synchronized (conn) {
            // Cancelling only sets the flag; the row stays in the table and drops out of the
            // active queries.
            String sql = "UPDATE auction_listings SET cancelled = 1 WHERE id = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setInt(1, listingId);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to cancel listing: " + e.getMessage());
            }
        }
    }

    /**
     * Получает все истёкшие лоты данного продавца
     */
    public List<Map<String, Object>> getExpiredListings(UUID sellerUUID) {
        List<Map<String, Object>> listings = new ArrayList<>();
        Connection conn = dbManager.getConnection();
        if (conn == null) return listings;

        synchronized (conn) {
            // The reverse of the active filter: unsold, uncancelled rows whose expires_at is now
            // or earlier. They come back in no set order and without paging.
            String sql = "SELECT * FROM auction_listings WHERE seller_uuid = ? AND sold = 0 AND cancelled = 0 AND expires_at <= ?";

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, sellerUUID.toString());
                stmt.setLong(2, System.currentTimeMillis());

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        listings.add(resultSetToMap(rs));
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to get expired listings: " + e.getMessage());
            }
        }
        return listings;
    }

    /**
     * Удаляет истёкшие лоты старше определённого периода
     */
    public void deleteOldExpired(long olderThan) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;

        synchronized (conn) {
            String sql = "DELETE FROM auction_listings WHERE sold = 0 AND cancelled = 0 AND expires_at <= ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                // Removes unsold, uncancelled listings that expired at least olderThan ms ago.
                // With olderThan 86,400,000, a listing that expired 25 hours ago is deleted and
                // one that expired 23 hours ago stays. Sold and cancelled rows are never deleted
                // here.
                stmt.setLong(1, System.currentTimeMillis() - olderThan);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to delete old expired listings: " + e.getMessage());
            }
        }
    }

    /**
     * Считает количество активных лотов по категории
     */
    public int countListings(String category) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return 0;

        synchronized (conn) {
            // Uses the same filter as getListingsByCategory, so the count matches the rows paged
            // there: for 100 active listings and pageSize 45, the pages run 0 to 2 and the last
            // holds 10.
            String sql = "SELECT COUNT(*) FROM auction_listings WHERE category = ? AND sold = 0 AND cancelled = 0 AND expires_at > ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, category);
                stmt.setLong(2, System.currentTimeMillis());
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to count listings: " + e.getMessage());
            }
            // A result of 0 also stands for a null connection or an error, not only an empty
            // category.
            return 0;
        }
    }

    // ─── BUY ORDERS (Заказы на покупку) ───────────────────────────────────────

    /**
     * Создаёт ордер на покупку предмета
     */
    public int createBuyOrder(UUID buyerUUID, String buyerName, String itemId, String itemDisplay, long priceCents) {
        // Works like createListing: it returns the new order id, or -1 on a missing connection, an
        // error or a missing key. Buy orders carry no expiry time.
        Connection conn = dbManager.getConnection();
        if (conn == null) return -1;

        synchronized (conn) {
            String sql = """
                INSERT INTO buy_orders (buyer_uuid, buyer_name, item_id, item_display, price_cents, created_at)
                VALUES (?, ?, ?, ?, ?, ?)
                """;

            try (PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                stmt.setString(1, buyerUUID.toString());
                stmt.setString(2, buyerName);
                stmt.setString(3, itemId);
                stmt.setString(4, itemDisplay);
                stmt.setLong(5, priceCents);
                stmt.setLong(6, System.currentTimeMillis());

                stmt.executeUpdate();

                try (ResultSet rs = stmt.getGeneratedKeys()) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to create buy order: " + e.getMessage());
            }
            return -1;
        }
    }

    /**
     * Получает все активные ордера на покупку
     */
    public List<Map<String, Object>> getActiveBuyOrders() {
        List<Map<String, Object>> orders = new ArrayList<>();
        Connection conn = dbManager.getConnection();
        if (conn == null) return orders;

        synchronized (conn) {
            // Unfulfilled orders come back highest price first, so the first matching order for an
            // item is its highest-priced one.
            String sql = "SELECT * FROM buy_orders WHERE fulfilled = 0 ORDER BY price_cents DESC";
            try (PreparedStatement stmt = conn.prepareStatement(sql);
                 ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // Built inline rather than through resultSetToMap because buy_orders has its
                    // own columns; seller_uuid and fulfilled are not copied.
                    Map<String, Object> order = new HashMap<>();
                    order.put("id", rs.getInt("id"));
                    order.put("buyer_uuid", rs.getString("buyer_uuid"));
                    order.put("buyer_name", rs.getString("buyer_name"));
                    order.put("item_id", rs.getString("item_id"));
                    order.put("item_display", rs.getString("item_display"));
                    order.put("price_cents", rs.getLong("price_cents"));
                    order.put("created_at", rs.getLong("created_at"));
                    orders.add(order);
                }
            } catch (SQLException e) {
                System.err.println("Failed to get active buy orders: " + e.getMessage());
            }
        }
        return orders;
    }

    /**
     * Помечает ордер как выполненный
     */
    public void fulfillBuyOrder(int orderId, UUID sellerUUID) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;

        synchronized (conn) {
            // Records who filled the order. Like markSold, it does not check that the order is
            // still unfulfilled.
            String sql = "UPDATE buy_orders SET fulfilled = 1, seller_uuid = ? WHERE id = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, sellerUUID.toString());
                stmt.setInt(2, orderId);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to fulfill buy order: " + e.getMessage());
            }
        }
    }

    // ─── Helpers ───────────────────────────────────────────────────────────

    private Map<String, Object> resultSetToMap(ResultSet rs) throws SQLException {
        // Keys match the column names. id comes back as Integer, prices and times as Long, and
        // sold and cancelled as Boolean from their 0/1 integers, so callers must cast to these
        // types.
        Map<String, Object> map = new HashMap<>();
        map.put("id", rs.getInt("id"));
        map.put("seller_uuid", rs.getString("seller_uuid"));
        map.put("seller_name", rs.getString("seller_name"));
        map.put("item_data", rs.getString("item_data"));
        map.put("price_cents", rs.getLong("price_cents"));
        map.put("category", rs.getString("category"));
        map.put("listed_at", rs.getLong("listed_at"));
        map.put("expires_at", rs.getLong("expires_at"));
        map.put("sold", rs.getInt("sold") == 1);
        map.put("cancelled", rs.getInt("cancelled") == 1);
        // getString gives null when buyer_uuid is SQL NULL, so the key is always present but may
        // map to null.
        map.put("buyer_uuid", rs.getString("buyer_uuid"));
        return map;
    }
}
