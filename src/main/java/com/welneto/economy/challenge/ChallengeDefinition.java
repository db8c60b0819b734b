package com.welneto.economy.challenge;

/**
 * A single challenge template defined in {@link ChallengeManager}'s static pool.
 *
 * <p>Use {@code null} for {@code targetItem} to create a <em>wildcard</em> challenge:
 * it tracks ALL events of the given {@code type} regardless of which block / mob / item
 * was involved.  A non-null target is an exact Minecraft resource ID, e.g.
 * {@code "minecraft:stone"} or {@code "minecraft:zombie"}.</p>
 */
public record ChallengeDefinition(
        String        id,
        ChallengeType type,
        /** Specific target resource ID, or {@code null} for "any block/mob/item". */
        String        targetItem,
        /**
         * Human-readable label shown to the player.
         * The literal string {@code "XXX"} is replaced with the concrete target amount at
         * generation time.
         * If the resulting label contains no number, the amount is appended as {@code " (80)"}.
         */
        String        displayName,
        int           minAmount,
        int           maxAmount,
        /** Minimum reward in cents. */
        long          minRewardCents,
        /** Maximum reward in cents. */
        long          maxRewardCents,
        /** {@code "daily"} or {@code "weekly"}. */
        String        period
) {}
