/*
 * Shows a three-page image carousel before registration, with a title, text and dot marker that
 * follow the selected page. initData fills mImgAdapter, which is created in initView, so initData
 * relies on initView having run first. Landscape and portrait use different image sets, background
 * colors and skip buttons. The next button moves forward one page and opens RegisterFgt from the
 * last page; either skip button opens RegisterFgt directly.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.widget.UnionBannerPoint;
import com.dalrevex.sdk.ucenter.widget.adapter.ImgAdapter;

public class RegisterGuideFgt extends BaseFgt {
    //轮播
    private ViewPager mVpRegGuideImg;

    //轮播图片标题
    private TextView mTvRegTitle;

    //轮播图片文本
    private TextView mTvRegDesc;

    //小圆点标记
    private UnionBannerPoint mBpRegGuide;

    private ImgAdapter mImgAdapter;

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_register_guide");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);

        // cropIcons is used in landscape and portIcons in portrait. Each holds three images in the
        // same order as the titles in initView, because onPageSelected looks up text by page
        // position.
        int[] cropIcons = new int[]{Resource.getMipmap(getContext(), "union_icon_guide_gid"),
                Resource.getMipmap(getContext(), "union_icon_guide_share"),
                Resource.getMipmap(getContext(), "union_icon_guide_safety")};

        int[] portIcons = new int[]{Resource.getMipmap(getContext(), "union_icon_guide_gid_port"),
                Resource.getMipmap(getContext(), "union_icon_guide_share_port"),
                Resource.getMipmap(getContext(), "union_icon_guide_safety_port")};

        //根据横竖屏选择图片
        int[] images = Screen.isScreenLandscape(activity) ? cropIcons : portIcons;
        // The adapter's pages are built from the chosen image ids, so the page count follows the
        // array length.
        mImgAdapter.setDataSources(mImgAdapter.buildDataSource(activity, images));
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        // In landscape the top bar's right text becomes the skip action; in portrait the separate
        // btn_skip is used further down.
        if (Screen.isScreenLandscape(activity)) {
            //跳过，topbar
            TextView topBarRight = findViewById(Resource.getId(getContext(), "tv_topbar_right"), TextView.class);
            topBarRight.setText(Resource.getStringValue(activity, "union_common_btn_skip"));
            setOnClickListener(topBarRight);
        }

        //轮播
        mVpRegGuideImg = findViewById(Resource.getId(getContext(), "vp_guide_viewpager"), ViewPager.class);

        //轮播图片标题
        mTvRegTitle = findViewById(Resource.getId(getContext(), "tv_register_title"), TextView.class);

        //轮播图片文本
        mTvRegDesc = findViewById(Resource.getId(getContext(), "tv_register_desc"), TextView.class);

        //下一步
        TextView clickToNext = findViewById(Resource.getId(getContext(), "btn_click_to_next"), TextView.class);

        //小圆点标记
        mBpRegGuide = findViewById(Resource.getId(getContext(), "bp_reg_guide"), UnionBannerPoint.class);

        mImgAdapter = new ImgAdapter();
        //设置adapter
        mVpRegGuideImg.setAdapter(mImgAdapter);

        // Black behind the images in landscape, transparent in portrait.
        int colorRes = Screen.isScreenLandscape(activity) ? Color.parseColor("#000000")
                : ContextCompat.getColor(getContext(), android.R.color.transparent);
        //设置背景色
        mVpRegGuideImg.setBackgroundColor(colorRes);
        clickToNext.setOnClickListener(this);

        final String[] title = {
                Resource.getStringValue(activity, "union_reg_guide_page_title_protect_progress"),
                Resource.getStringValue(activity, "union_reg_guide_page_title_link_all_games"),
                Resource.getStringValue(activity, "union_reg_guide_page_title_link_switch_account"),
        };

        final String[] content = new String[]{
                Resource.getStringValue(activity, "union_reg_guide_page_content_protect_progress"),
                Resource.getStringValue(activity, "union_reg_guide_page_content_link_all_games"),
                Resource.getStringValue(activity, "union_reg_guide_page_content_link_switch_account")};

        //设置point
        mBpRegGuide.setPointNum(title.length);

        //滑动监听
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes both arrays, so the adapter must not hold more pages than
                // there are titles.
                mTvRegTitle.setText(title[position]);
                mTvRegDesc.setText(content[position]);
                mBpRegGuide.setPointSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mVpRegGuideImg.addOnPageChangeListener(pageChangeListener);

        mVpRegGuideImg.setCurrentItem(0);
        // The pager starts on page 0, so setCurrentItem(0) selects nothing new; the first page is
        // shown here.
        pageChangeListener.onPageSelected(0);

        if (!Screen.isScreenLandscape(activity)) {

            //跳过
            TextView skipButton = findViewById(Resource.getId(getContext(), "btn_skip"), TextView.class);
            setOnClickListener(skipButton);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == Resource.getId(getContext(), "tv_topbar_right")) {
            // Both skip paths open RegisterFgt in the same way.
            PageUtils.startFgt(getActivity(), RegisterFgt.class);
        } else if (view.getId() == Resource.getId(getContext(), "btn_skip")) {
            PageUtils.startFgt(getActivity(), RegisterFgt.class);
        } else if (view.getId() == Resource.getId(getContext(), "btn_click_to_next")) {
            int currentIndex = mVpRegGuideImg.getCurrentItem();
            // Example: with three pages, index 2 is the last, so RegisterFgt opens. At index 0 the
            // pager moves to page 1, which fires onPageSelected and updates the title, text and
            // dot.
            if (currentIndex == mImgAdapter.getCount() - 1) {
                PageUtils.startFgt(getActivity(), RegisterFgt.class);
            } else {
                mVpRegGuideImg.setCurrentItem(currentIndex + 1);
            }
        } else {
            super.onClick(view);
        }
    }
}
