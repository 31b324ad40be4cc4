/*
 * Throttles repeated clicks that carry the same tag.
 */
package com.dalrevex.sdk.common.utils;

/**
 * 功能描述：UI锁
 */

public class ClickLocker {
    private long diff = 1000;
    private long mLastClickTime;
    private String mTag = "";

    public ClickLocker() {
    }

    public ClickLocker(long diff) {
        this.diff = diff;
    }

    public boolean allowClick(String tag) {
        //与上次判断的Tag比较
        long currentTime = System.currentTimeMillis();
        // With diff 1000 and an allowed click at 5000 ms, the same tag is refused through 6000 and
        // allowed at 6001; a refused click does not move the window.
        if (mTag.equals(tag) && currentTime - mLastClickTime <= diff) {
            //在禁止时间范围内，
            return false;
        }
        mTag = tag;
        mLastClickTime = currentTime;
        return true;
    }

    public void setDiff(long diff) {
        this.diff = diff;
    }
}
