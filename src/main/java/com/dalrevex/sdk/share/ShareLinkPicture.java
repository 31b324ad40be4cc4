/*
 * Link share data. The no-argument constructor leaves both fields null; the two-argument one sets
 * them directly.
 */
package com.dalrevex.sdk.share;

/**
 * A link with an optional quote; parsed by Gson from the C++ bridge's "shareData".
 */
public class ShareLinkPicture extends SharePicture {
    public String shareLinkUrl;
    public String quote;

    public ShareLinkPicture() {
    }

    public ShareLinkPicture(String shareLinkUrl, String quote) {
        this.shareLinkUrl = shareLinkUrl;
        this.quote = quote;
    }
}
