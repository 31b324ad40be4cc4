package com.dalrevex.sdk.share;

/**
 * The current screen of the activity that shares.
 */
public class ShareScreenshotPicture extends SharePicture {
}
