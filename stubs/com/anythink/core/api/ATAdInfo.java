/*
 * Stand-in for the TopOn (AnyThink) SDK's shown-ad info (com.anythink, not served by any registry
 * here).
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final String rewardName;
    private final int rewardNumber;

    public ATAdInfo(String placementId, String rewardName, int rewardNumber) {
        this.placementId = placementId;
        this.rewardName = rewardName;
        this.rewardNumber = rewardNumber;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }

    /**
     * TopOn sets this from the dashboard scenario; here the constructor does.
     */
    public String getScenarioRewardName() {
        return rewardName;
    }

    public int getScenarioRewardNumber() {
        return rewardNumber;
    }
}
