/*
 * Paged query that sends serverId with pageSize, the entries per page, and pageIndex, which picks
 * the page; both numbers go as integers.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for one page of announcements.
 */
public class GetAnnouncementList extends UnionReqBody {
    private String serverId;
    private int pageSize;
    private int pageIndex;

    public GetAnnouncementList(String serverId, int pageSize, int pageIndex) {
        this.serverId = serverId;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }
}
