/*
 * Base class for ViewPager adapters that keep their pages in one list. Subclasses build the items
 * in buildDataSource, and setDataSources copies them in and refreshes the pager. isViewFromObject
 * compares by identity, so instantiateItem must return the page view itself.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter{

    private final List<T> mDataSources = new ArrayList<>();

    public abstract List<T> buildDataSource(Context context, int[] imgArr);

    public List<T> getDataSources() {
        return mDataSources;
    }

    @Override
    public int getCount() {
        return mDataSources.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void setDataSources(List<T> data) {
        mDataSources.clear();
        mDataSources.addAll(data);
        notifyDataSetChanged();
    }
}
