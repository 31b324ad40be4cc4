/*
 * Keeps a second ViewPager scrolled in step with the first: each scroll offset of the own pager is
 * rescaled to the linked pager's page stride and applied. onPageSelected stores the position that
 * onPageScrollStateChanged snaps the linked pager to when scrolling stops.
 */
package com.dalrevex.sdk.ucenter.listener;

import androidx.viewpager.widget.ViewPager;

public class LinkPageChangeListener implements ViewPager.OnPageChangeListener {

    private int mPosition;
    private final ViewPager mSelfViewPager;
    private final ViewPager mLinkViewPager;

    public LinkPageChangeListener(ViewPager selfViewPager, ViewPager linkViewPager) {
        mLinkViewPager = linkViewPager;
        mSelfViewPager = selfViewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The offset is the own pager's stride (width plus margin) times the position, plus the
        // pixel offset. It is then scaled by the ratio of the two strides using integer division.
        // For example, with width 1000, margin 20, position 2 and offset 300, the offset is
        // 1020*2+300 = 2340. A linked stride of 510 turns that into 2340*510/1020 = 1170.
        int targetScrollX = (mSelfViewPager.getWidth() + mSelfViewPager.getPageMargin()) * position + positionOffsetPixels;
        // 计算当前视图位置，将结果补正。
        targetScrollX = targetScrollX * (mLinkViewPager.getWidth() + mLinkViewPager.getPageMargin()) /
                (mSelfViewPager.getWidth() + mSelfViewPager.getPageMargin());

        if (mLinkViewPager.getScrollX() != targetScrollX)
            mLinkViewPager.scrollTo(targetScrollX, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Snapping to the stored page once idle puts the linked pager exactly on a page, which
        // removes the truncation left by the integer scaling.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mLinkViewPager.setCurrentItem(mPosition);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
    }
}
