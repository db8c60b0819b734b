/*
 * Holds one challenge assigned to a player: fixed target, reward and period, plus progress and a
 * claimed flag, which are the only mutable fields. ChallengeManager builds these from database
 * rows, raises progress through setCurrentProgress and sets claimed once the reward is paid.
 */
package com.welneto.economy.challenge;

public class ActiveChallenge {
    /**
     * Database row id that ChallengeManager matches when claiming and uses when saving progress
     * and the claimed state.
     */
    private final int                      dbId;
    private final String                   challengeId;
    private final ChallengeType            type;

    /** Target item/mob resource ID (cached from ChallengeDefinition); null for wildcard challenges. */
    private final String                   targetItem;

    private final String                   description;
    private final int                      targetAmount;
    private int                            currentProgress;
    private final long                     rewardCents;
    /**
     * Either "daily" or "weekly"; getActiveChallenges filters on it by exact string match.
     */
    private final String                   period;
    private boolean                        claimed;

    public ActiveChallenge(int dbId, String challengeId, ChallengeType type, String targetItem,
                           String description, int targetAmount, int currentProgress, long rewardCents,
                           String period, boolean claimed) {
        this.dbId = dbId;
        this.challengeId = challengeId;
        this.type = type;
        this.targetItem = targetItem;
        this.description = description;
        this.targetAmount = targetAmount;
        this.currentProgress = currentProgress;
        this.rewardCents = rewardCents;
        this.period = period;
        this.claimed = claimed;
    }

    public int getDbId() { return dbId; }
    public String getChallengeId() { return challengeId; }
    public ChallengeType getType() { return type; }
    /** Resource ID of the target block/mob, or null for wildcard (any block/any mob). */
    public String getTargetItem() { return targetItem; }
    public String getDescription() { return description; }
    public int getTargetAmount() { return targetAmount; }
    public int getCurrentProgress() { return currentProgress; }
    /**
     * No clamping, so progress can pass targetAmount: with target 16 and progress 14, crafting 4
     * torches gives 18.
     */
    public void setCurrentProgress(int currentProgress) { this.currentProgress = currentProgress; }
    public long getRewardCents() { return rewardCents; }
    public String getPeriod() { return period; }
    public boolean isClaimed() { return claimed; }
    public void setClaimed(boolean claimed) { this.claimed = claimed; }

    /**
     * Because this uses >=, overshoot still counts as complete, and a targetAmount of zero or less
     * is complete immediately.
     */
    public boolean isComplete() {
        return currentProgress >= targetAmount;
    }
}
