package com.dalrevex.sdk.share;

/**
 * What the game shares: a link (ShareLinkPicture), a picture file (ShareLocalPicture) or the
 * current screen (ShareScreenshotPicture).
 */
public abstract class SharePicture {
}
