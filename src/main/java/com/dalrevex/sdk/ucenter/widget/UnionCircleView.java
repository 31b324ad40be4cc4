/*
 * Draws a circular avatar-style image: optional concentric ring outlines, then an outer decoration
 * bitmap, then an inner image cropped to a circle of radius mInnerContentRadius. The inner image
 * is either a placeholder or real content. Both are converted to bitmaps at the circle's diameter,
 * and mBitmapShader always wraps the one that was set most recently. onDraw scales and moves that
 * shader into the circle. setImgContent and reset swap the content and tell an optional listener.
 * The outer bitmap is rebuilt from its drawable at the view width in onSizeChanged.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.utils.UiUtils;

public class UnionCircleView extends View {

    private static final float DEF_RADIUS = 48f;

    private Paint mPaint;
    /**
     * Wraps the placeholder or the content bitmap, whichever was parsed or restored last. It stays
     * null only while neither bitmap exists, and onDraw returns before using it in that case.
     */
    private BitmapShader mBitmapShader;
    private final Matrix mMatrix = new Matrix();
    private Bitmap mOuterBitmap;
    private Bitmap mInnerBitmap;
    private Bitmap mDefaultBitmap;
    private Drawable mOuterDrawable;
    private float mInnerContentRadius;
    private IContentChangeListener mChangeListener;
    private boolean mShowOuter = true;
    /**
     * Parallel arrays: entry i gives a color resource id and a ring radius in pixels. The empty
     * defaults mean no rings are drawn.
     */
    private int[] mStrokeColor = new int[0];
    private float[] mStrokeRadius = new float[0];

    public UnionCircleView(Context context) {
        this(context, null);
    }

    public UnionCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs, defStyleAttr);
        initPaint();
    }

    private float dp2px(float dp) {
        return UiUtils.dp2px(getContext(), dp);
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * @param context      env
     * @param attrs        View attrs
     * @param defStyleAttr defStyleAttr
     */
    private void parseAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        String packageName = context.getPackageName();
        int[] stylesArr = Resource.getStyleableArray(packageName, "UnionCircleView");
        if (stylesArr == null || stylesArr.length < 1) {
            packageName = "com.dalrevex.sdk";
            stylesArr = Resource.getStyleableArray("com.dalrevex.sdk", "UnionCircleView");
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, stylesArr, defStyleAttr, 0);
        // 获取外部图片
        mOuterDrawable = typedArray.getDrawable(Resource.getStyleable(packageName, "UnionCircleView_outer_content_drawable"));
        // 获取内部图片半径
        mInnerContentRadius = typedArray.getDimensionPixelSize(
                Resource.getStyleable(packageName, "UnionCircleView_inner_content_radius"),
                (int) dp2px(DEF_RADIUS));
        // 获取内部默认图片drawable
        Drawable defaultDrawable = typedArray.getDrawable(
                Resource.getStyleable(packageName, "UnionCircleView_inner_place_hold_drawable")
        );
        // 获取内部图片drawable
        Drawable innerDrawable = typedArray.getDrawable(
                Resource.getStyleable(packageName, "UnionCircleView_inner_content_drawable")
        );
        // The placeholder is read first so that an inner image, when given, sets the shader.
        parseDefaultInner(defaultDrawable);
        parseInnerResource(innerDrawable);
        typedArray.recycle();
    }

    private void parseDefaultInner(Drawable placeHoldDrawable) {
        if (placeHoldDrawable == null) {
            return;
        }
        // The bitmap is requested at the diameter, (int) radius * 2. With the default 48dp radius
        // this is 96dp in pixels.
        Bitmap bitmap = UiUtils.drawableToBitmap(placeHoldDrawable, (int) mInnerContentRadius * 2);
        if (bitmap == null) {
            return;
        }
        mDefaultBitmap = bitmap;
        mBitmapShader = new BitmapShader(mDefaultBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    /**
     * 解析位图类型资源
     *
     * @param innerDrawable 内部图片 drawable
     */
    private void parseInnerResource(Drawable innerDrawable) {
        if (innerDrawable == null) {
            return;
        }
        Bitmap bitmap = UiUtils.drawableToBitmap(innerDrawable, (int) mInnerContentRadius * 2);
        // 位图有效性校验
        if (bitmap == null) {
            return;
        }
        mInnerBitmap = bitmap;
        // 选择填充方式
        mBitmapShader = new BitmapShader(mInnerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        //draw stroke
        mPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < mStrokeColor.length; i++) {
            // Stroke colors are resource ids resolved here on every draw, not ARGB values. Each
            // ring i also reads mStrokeRadius[i], so the radius array must be at least as long as
            // the color array.
            mPaint.setColor(ResourcesCompat.getColor(getResources(), mStrokeColor[i], null));
            canvas.drawCircle(cx, cy, mStrokeRadius[i], mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        // set outer
        if (mOuterBitmap != null && mShowOuter) {
            canvas.drawBitmap(mOuterBitmap,
                    (getWidth() - mOuterBitmap.getWidth()) / 2f,
                    (getHeight() - mOuterBitmap.getHeight()) / 2f,
                    mPaint);
        }
        // set inner
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        if (mDefaultBitmap != null) {
            bitmapWidth = mDefaultBitmap.getWidth();
            bitmapHeight = mDefaultBitmap.getHeight();
        }
        if (mInnerBitmap != null) {
            bitmapWidth = mInnerBitmap.getWidth();
            bitmapHeight = mInnerBitmap.getHeight();
        }
        if (bitmapHeight == 0 || bitmapWidth == 0) {
            return;
        }
        mMatrix.reset();
        // Scales by the smaller factor so the whole bitmap fits in the diameter. With radius 48
        // (diameter 96) and a 192x96 bitmap, the ratio is min(0.5, 1) = 0.5, giving 96x48. The
        // width fills the circle, and the rows below are filled by clamped edge pixels.
        float ratio = Math.min(mInnerContentRadius * 2 / bitmapWidth, mInnerContentRadius * 2 / bitmapHeight);
        mMatrix.setScale(ratio, ratio);

        // Then moves the scaled bitmap's origin to the circle's top-left corner; CLAMP extends edge
        // pixels past the bitmap.
        mMatrix.postTranslate(cx - mInnerContentRadius, cy - mInnerContentRadius);

        mBitmapShader.setLocalMatrix(mMatrix);
        mPaint.setShader(mBitmapShader);
        canvas.drawCircle(cx, cy, mInnerContentRadius, mPaint);
        // The shader is cleared so the next frame's rings and outer bitmap are drawn with plain
        // color rather than the image.
        mPaint.setShader(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 位图有效性处理
        Bitmap bitmap = UiUtils.drawableToBitmap(mOuterDrawable, w);
        if (bitmap == null) {
            return;
        }
        mOuterBitmap = bitmap;
        invalidate();
    }

    /**
     * 重置图片为默认图片
     */
    public void reset() {
        // Clearing the content makes validContent false and the placeholder's size win in onDraw.
        // Without a placeholder the shader is left as it was, but onDraw skips the inner circle
        // because both sizes are then 0.
        mInnerBitmap = null;
        if (mDefaultBitmap != null) {
            mBitmapShader = new BitmapShader(mDefaultBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        if (mChangeListener != null) {
            mChangeListener.onContentChange();
        }
        invalidate();
    }

    public void setContentChangeListener(IContentChangeListener changeListener) {
        this.mChangeListener = changeListener;
    }

    /**
     * 设置Drawable类型的图片资源
     *
     * @param content Drawable资源
     */
    public void setImgContent(Drawable content) {
        if (content == null) {
            return;
        }
        // A null drawable returns early with no callback. If conversion fails inside
        // parseInnerResource, the previous image stays, yet the listener is still notified.
        parseInnerResource(content);
        if (mChangeListener != null) {
            mChangeListener.onContentChange();
        }
        invalidate();
    }

    public void setShowOuter(boolean showOuter) {
        mShowOuter = showOuter;
        invalidate();
    }

    public void setStroke(int[] strokeColor, float[] strokeRadius) {
        this.mStrokeColor = strokeColor;
        this.mStrokeRadius = strokeRadius;
        invalidate();
    }

    /**
     * 返回内部图片是否为有效显示
     *
     * @return 内部图片是否为有效
     */
    public boolean validContent() {
        // True only for real content. A showing placeholder does not count.
        return mInnerBitmap != null;
    }

    /**
     * Called after setImgContent with a non-null drawable and after every reset.
     */
    public interface IContentChangeListener {
        /**
         * 内容变化监听
         */
        void onContentChange();
    }

}
