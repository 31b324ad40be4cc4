/*
 * Body for a reward claim: the level and its levelType as integers, plus the role and the server
 * the reward goes to.
 */
package com.dalrevex.sdk.http.request;

/**
 * Claims the reward of a level.
 */
public class WelfareRewardRequest extends UnionReqBody {
    private int level;
    private int levelType;
    private String roleId;
    private String serverId;

    public WelfareRewardRequest(int level, int levelType, String roleId, String serverId) {
        this.level = level;
        this.levelType = levelType;
        this.roleId = roleId;
        this.serverId = serverId;
    }
}
