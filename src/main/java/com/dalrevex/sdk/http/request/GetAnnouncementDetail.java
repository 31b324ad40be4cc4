/*
 * Query naming a server and the numeric id of one announcement; as a GET body, its fields become
 * query parameters.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for one announcement.
 */
public class GetAnnouncementDetail extends UnionReqBody {
    private String serverId;
    private int announcementId;

    public GetAnnouncementDetail(String serverId, int announcementId) {
        this.serverId = serverId;
        this.announcementId = announcementId;
    }
}
