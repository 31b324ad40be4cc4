/*
 * Draws a centered row of round banner indicator dots, one of them in a highlight color. The
 * constructor reads size, spacing, count, selected index and both colors from XML attributes, with
 * fallback defaults. onMeasure forces a fixed height when the parent allows wrap-style sizing.
 * onSizeChanged and setPointNum place the row's first dot, and onDraw steps from there by dot size
 * plus spacing. The setters only store values and request a redraw, so changes appear on the next
 * draw.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.utils.UiUtils;

/**
 * 此控件用来指定添加Banner上方指示器点
 */
public class UnionBannerPoint extends View {

    /**
     * Height the view takes when the parent passes AT_MOST, which wrap_content usually produces.
     */
    private static final float DEFAULT_HEIGHT_DP = 30;

    private Paint mPaint;
    /**
     * 点的大小
     */
    private float mPointSize;
    /**
     * 点和点之间的间距
     */
    private int mPointDistance;
    /**
     * 点的数量
     */
    private int mPointNum;
    /**
     * 被选中点
     */
    private int mPointSelectedIndex;
    /**
     * 未被选中点颜色
     */
    private int mUnselectedColor;
    /**
     * 被选中点颜色
     */
    private int mSelectedColor;

    /**
     * View中心坐标
     */
    private int mCenterX;
    private int mCenterY;
    /**
     * X of the first dot's center. It is computed from the view center and the dot count, so it is
     * correct only after onSizeChanged or setPointNum has run.
     */
    private float mStartX;

    public UnionBannerPoint(Context context) {
        this(context, null);
    }

    public UnionBannerPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionBannerPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String packageName = context.getPackageName();
        // Styleable indexes are looked up in the host app's package first. If none are found,
        // packageName is switched to the SDK package so that each later index lookup uses the same
        // package as the array.
        int[] stylesArr = Resource.getStyleableArray(packageName, "UnionBannerPoint");
        if (stylesArr == null || stylesArr.length < 1) {
            packageName = "com.dalrevex.sdk";
            stylesArr = Resource.getStyleableArray("com.dalrevex.sdk", "UnionBannerPoint");
        }
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                stylesArr,
                defStyleAttr,
                0);
        // xml中定义的点大小
        mPointSize = typedArray.getDimensionPixelSize(
                Resource.getStyleable(packageName, "UnionBannerPoint_point_size"),
                (int) dp2px(12.0f, context));
        // xml中定义的点距离
        mPointDistance = typedArray.getDimensionPixelSize(
                Resource.getStyleable(packageName, "UnionBannerPoint_point_distance"),
                (int) dp2px(5.0f, context));
        // xml中定义的点数目
        mPointNum = typedArray.getInt(
                Resource.getStyleable(packageName, "UnionBannerPoint_point_num"),
                0);
        // xml中定义的选中点
        mPointSelectedIndex = typedArray.getInt(
                Resource.getStyleable(packageName, "UnionBannerPoint_point_index_selected"),
                0);
        // xml中定义的未选中颜色
        mUnselectedColor = typedArray.getColor(
                Resource.getStyleable(packageName, "UnionBannerPoint_point_color_unselected"),
                Color.WHITE);
        // xml中定义的选中颜色
        mSelectedColor = typedArray.getColor(
                Resource.getStyleable(packageName, "UnionBannerPoint_point_color_selected"),
                Color.BLACK);
        typedArray.recycle();
        // 初始化画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A round cap with stroke width equal to the dot size makes each drawPoint call render a
        // filled circle whose diameter is mPointSize.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mSelectedColor);
        mPaint.setStrokeWidth(mPointSize);
    }

    /**
     * 根据指定点数目计算点的总长度
     *
     * @return 返回点的总长度
     */
    private float calculateSize() {
        // Returns the distance from the first dot's center to the last, not the full width of the
        // row. With 3 dots, size 12 and spacing 5, the result is 2 * 17 = 34. In a 200px-wide view
        // the start is 100 - 17 = 83, so the centers fall at 83, 100 and 117.
        return (mPointNum - 1) * (mPointSize + mPointDistance);
    }

    /**
     * 拦截AT_MOST测量模式的默认处理，强制使用控件默认高度
     *
     * @param heightMeasureSpec View的测量的高度模式
     * @return 重写后的View高度测量模式
     */
    private int interceptDefaultHeight(int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only AT_MOST is replaced, by an exact 30dp height. EXACTLY and UNSPECIFIED specs pass
        // through unchanged, and width is never touched.
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) dp2px(DEFAULT_HEIGHT_DP, getContext()), MeasureSpec.EXACTLY);
        }
        return heightMeasureSpec;
    }

    public float dp2px(float dp, Context context) {
        return UiUtils.dp2px(context, dp);
    }

    /**
     * 绘制指示器点
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 点数目为0时不绘制任何点
        if (mPointNum == 0) return;
        // 点数目为1时直接画点
        if (mPointNum == 1) {
            // A single dot is drawn at the exact center, using whatever color the paint currently
            // holds.
            canvas.drawPoint(mCenterX, mCenterY, mPaint);
            return;
        }
        for (int i = 0; i < mPointNum; i++) {
            // An index outside 0..mPointNum-1 matches no dot, so every dot is drawn in the
            // unselected color.
            if (i == mPointSelectedIndex) {
                mPaint.setColor(mSelectedColor);
            } else {
                mPaint.setColor(mUnselectedColor);
            }
            //从初始位置循环的绘制小圆点，并且绘制颜色
            canvas.drawPoint(mStartX + i * (mPointSize + mPointDistance), mCenterY, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = interceptDefaultHeight(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 初始化数据
     * 此方法在初始化时会调用一次，然后在尺寸发生变化时重新计算
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 设置View内部中心点坐标
        mCenterX = w / 2;
        mCenterY = h / 2;
        // 起始x坐标
        mStartX = mCenterX - calculateSize() / 2;
    }

    /**
     * 设置点数目
     *
     * @param pointNum 要设置的点总数量
     */
    public void setPointNum(int pointNum) {
        this.mPointNum = pointNum;
        // The row's start depends on the count, so it is placed again for a view already laid out.
        mStartX = mCenterX - calculateSize() / 2;
        postInvalidate();
    }

    /**
     * 修改指定点为选中状态
     *
     * @param pointIndex Banner指示器下标
     */
    public void setPointSelectedIndex(int pointIndex) {
        this.mPointSelectedIndex = pointIndex;
        // postInvalidate lets the setters be called from threads other than the UI thread.
        postInvalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.mSelectedColor = selectedColor;
        postInvalidate();
    }

    public void setUnselectedColor(int unselectedColor) {
        this.mUnselectedColor = unselectedColor;
        postInvalidate();
    }
}
