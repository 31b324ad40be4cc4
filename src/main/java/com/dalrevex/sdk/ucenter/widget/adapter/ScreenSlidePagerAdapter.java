/*
 * Fragment pager for the profile: ViewPager2 gets the fragments held in fgtList, which
 * updateFgtList replaces.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the profile's ViewPager2, one fragment each.
 */
public class ScreenSlidePagerAdapter extends FragmentStateAdapter {
    private final List<BaseFgt> fgtList = new ArrayList<>();

    public ScreenSlidePagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    /**
     * Copies the given fragments into its own list, and null leaves the list empty. It does not
     * notify the pager, so callers must do that after updating.
     */
    public void updateFgtList(List<BaseFgt> list) {
        fgtList.clear();
        if (list != null) {
            fgtList.addAll(list);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fgtList.get(position);
    }

    @Override
    public int getItemCount() {
        return fgtList.size();
    }
}
