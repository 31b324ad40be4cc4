/*
 * Builds full-page image views from drawable ids for a ViewPager, and adds or removes them as
 * pages come and go. The views are created once in buildDataSource, so the same ImageView is
 * reused each time its page appears again.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dalrevex.sdk.common.utils.Screen;

import java.util.ArrayList;
import java.util.List;

public class ImgAdapter extends BasePagerAdapter<ImageView> {

    @Override
    public List<ImageView> buildDataSource(Context context, int[] imgArr) {
        List<ImageView> dataSources = new ArrayList<>();
        // One params object is shared by all the images: wrap content in landscape and full width
        // in portrait.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!Screen.isScreenLandscape(context)) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        for (int id : imgArr) {
            ImageView img = new ImageView(context);
            img.setLayoutParams(params);
            img.setImageResource(id);
            // In landscape the image is cropped to fill its view; in portrait it is stretched to
            // the full width set above.
            img.setScaleType(Screen.isScreenLandscape(context) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
            dataSources.add(img);
        }
        return dataSources;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(getDataSources().get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView iv = getDataSources().get(position);
        // Returning this same view lets isViewFromObject match it by identity.
        container.addView(iv);
        return iv;
    }
}
