/*
 * Immutable record of one milestone's category, required threshold and reward in cents.
 */
package com.welneto.economy.milestone;

public record MilestoneDefinition(
        String id,
        MilestoneCategory category,
        String displayName,
        long threshold,
        long rewardCents,
        String description
) {}
