/*
 * RecyclerView item decoration that reserves space between items along one axis and paints a
 * divider into it. getItemOffsets sets the gap for each position from mDividerHeight and the
 * showTop and showBottom flags. onDraw fills those gaps with a solid Paint once setColor has been
 * called. Until then it uses the mDivider drawable, which comes from the theme's listDivider
 * attribute or from setDrawable. The orientation set in the constructor or by setOrientation
 * decides which of the two draw methods runs.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerLinearDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
        android.R.attr.listDivider
    };
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Drawable mDivider;
    private Paint mPaint;
    private int mOrientation = VERTICAL;
    // 分割线宽度
    private int mDividerHeight = 2;

    // 第一项是否显示divider
    private boolean showTop = true;
    // 最后一项是否显示divider
    private boolean showBottom = true;

    /**
     * Reused by both draw methods for each child's decorated bounds, so no Rect is created for
     * each frame.
     */
    private final Rect mBounds = new Rect();

    private Context context;

    public DividerLinearDecoration(Context context) {
        this.context = context;
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        mDivider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    public DividerLinearDecoration(Context context, int orientation) {
        this.context = context;
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        mDivider = typedArray.getDrawable(0);
        typedArray.recycle();
        setOrientation(orientation);
    }

    /**
     * Draws a vertical divider to the right of each child in a horizontal list. When the
     * RecyclerView clips to padding, drawing is clipped to the padded area and the dividers span
     * that area's height; otherwise they span the whole view.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams)child.getLayoutParams();
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // The divider's right edge follows the child's decorated right edge plus its
            // translationX, so dividers move with animated items.
            final int right = mBounds.right + Math.round(ViewCompat.getTranslationX(child));
            if (mPaint != null) {
                // With a paint, the rectangle runs from the child's right margin edge to its
                // decorated right edge, which fills the offset added in getItemOffsets.
                int left = child.getRight() + params.rightMargin;
                if (i == 0 && showTop) {
                    // An extra strip mDividerHeight wide is drawn just left of the first attached
                    // child's margin. That child is index 0 among the visible children and is not
                    // necessarily adapter position 0.
                    int firstLeft = child.getLeft() - params.leftMargin - mDividerHeight;
                    c.drawRect(firstLeft, top, firstLeft + mDividerHeight, bottom, mPaint);
                }
                c.drawRect(left, top, right, bottom, mPaint);
            } else {
                // Without a paint, the drawable's intrinsic width, not mDividerHeight, sets the
                // divider's width, and no leading divider is drawn.
                final int left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
        c.restore();
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams)child.getLayoutParams();
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            if (mPaint != null) {
                // Same scheme as drawHorizontal, turned on its side: the rectangle spans from the
                // child's bottom margin edge to its decorated bottom, shifted by translationY.
                int top = child.getBottom() + params.bottomMargin;
                if (i == 0 && showTop) {
                    int firstTop = child.getTop() - params.topMargin - mDividerHeight;
                    c.drawRect(left, firstTop, right, firstTop + mDividerHeight, mPaint);
                }
                c.drawRect(left, top, right, bottom, mPaint);
            } else {
                // Unlike the horizontal path, this drawable path uses mDividerHeight, so a
                // drawable divider is as tall as the reserved gap.
                final int top = bottom - mDividerHeight;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
        c.restore();
    }


    @Override
    public void getItemOffsets(Rect outRect, View view,
        RecyclerView parent, RecyclerView.State state) {
        // The layout position and the adapter's item count decide which case applies. Example with
        // mDividerHeight 2, three items, showTop true and showBottom false: item 0 gets 2 px
        // before and after, item 1 gets 2 px after, and item 2 gets none. Position 0 takes the
        // first branch even when it is also the last item.
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
        int itemCount = parent.getAdapter().getItemCount();
        if (mOrientation == VERTICAL) {
            if (showTop && position == 0) {
                outRect.set(0, mDividerHeight, 0, mDividerHeight);
            } else if (!showBottom && position + 1 == itemCount) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, mDividerHeight);
            }
        } else {
            if (showTop && position == 0) {
                outRect.set(mDividerHeight, 0, mDividerHeight, 0);
            } else if (!showBottom && position + 1 == itemCount) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, mDividerHeight, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn before a layout manager is attached.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * color is a color resource id resolved through ContextCompat. Once the paint exists, both
     * draw methods use it instead of any drawable.
     */
    public void setColor(Integer color) {
        if (color == 0) {
            throw new IllegalArgumentException("Color cannot be null.");
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(context, color));
        mPaint.setStyle(Paint.Style.FILL);
    }
    // 设置分割线为Drawable
    public void setDrawable(Drawable drawable) {
        mDivider = drawable;
    }

    /**
     * Value in pixels. It sets the reserved offsets and the paint's leading strip.
     */
    public void setHeight(int height) {
        mDividerHeight = height;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    public void setShowBottom(boolean show) {
        showBottom = show;
    }

    public void setShowTop(boolean show) {
        showTop = show;
    }
}
