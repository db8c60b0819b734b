/*
 * Describes one rank as a fixed set of values: an id, a display name, a chat formatting prefix, a
 * position in the sequence, the stats needed to reach it and the reward for claiming it.
 * RankManager reads these values to order ranks, decide eligibility and pay the bonus.
 */
package com.welneto.economy.rank;

public class RankDefinition {
    private final String id;
    private final String displayName;
    private final String prefix;
    /**
     * Position in the rank sequence. RankManager treats the highest claimed order as the current
     * rank and looks for order plus one as the next rank.
     */
    private final int order;
    private final Requirements requirements;
    private final RankReward reward;

    public RankDefinition(String id, String displayName, String prefix, int order, Requirements requirements, RankReward reward) {
        this.id = id;
        this.displayName = displayName;
        this.prefix = prefix;
        this.order = order;
        this.requirements = requirements;
        this.reward = reward;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getPrefix() { return prefix; }
    public int getOrder() { return order; }
    public Requirements getRequirements() { return requirements; }
    public RankReward getReward() { return reward; }

    /**
     * Minimum values a player must reach. canAchieveRank rejects the rank as soon as any stat is
     * lower than its field, so a zero threshold is always met by a non-negative stat.
     */
    public static class Requirements {
        public final long blocksNeeded;
        public final long mobsNeeded;
        public final long playtimeMinutes;
        public final long balanceCents;

        public Requirements(long blocksNeeded, long mobsNeeded, long playtimeMinutes, long balanceCents) {
            this.blocksNeeded = blocksNeeded;
            this.mobsNeeded = mobsNeeded;
            this.playtimeMinutes = playtimeMinutes;
            this.balanceCents = balanceCents;
        }
    }
}
