/*
 * Gives every RecyclerView item the same fixed margins. The margins are given in dp and converted
 * to pixels once, in the constructor.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffsetLeft;
    private final int mItemOffsetTop;
    private final int mItemOffsetRight;
    private final int mItemOffsetBottom;

    /**
     * Uses one value for all four sides.
     */
    public ItemOffsetDecoration(Context context, int itemOffset) {
        mItemOffsetLeft = (int) getOffsetPxFloat(context, itemOffset);
        mItemOffsetTop = mItemOffsetLeft;
        mItemOffsetRight = mItemOffsetTop;
        mItemOffsetBottom = mItemOffsetRight;
    }

    public ItemOffsetDecoration(Context context, int itemOffsetLeft, int itemOffsetTop, int itemOffsetRight, int itemOffsetBottom) {
        mItemOffsetLeft = (int) getOffsetPxFloat(context, itemOffsetLeft);
        mItemOffsetTop = (int) getOffsetPxFloat(context, itemOffsetTop);
        mItemOffsetRight = (int) getOffsetPxFloat(context, itemOffsetRight);
        mItemOffsetBottom = (int) getOffsetPxFloat(context, itemOffsetBottom);
    }

    private float getOffsetPxFloat(Context context, int itemOffset) {
        // Converts dp to pixels by screen density, and the constructors then truncate the result.
        // For example, 5 dp at density 2.75 gives 13.75, which becomes 13 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemOffset, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the same rect, so the gap between two neighbors is the right plus the
        // left offset (or the bottom plus the top). With 8 dp on all sides, items end up 16 dp
        // apart.
        outRect.set(mItemOffsetLeft, mItemOffsetTop, mItemOffsetRight, mItemOffsetBottom);
    }
}
