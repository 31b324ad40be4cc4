/*
 * Supplies images for Html.fromHtml by loading each img source with Glide into a
 * LevelListDrawable, which is returned empty and filled in later. When the bitmap arrives it
 * becomes level 1 of that drawable. 200 ms later the drawable's bounds are set to the bitmap's
 * size, scaled down to fit the TextView's content width. The TextView's text is then set again so
 * the spans are laid out with the new size.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.dalrevex.sdk.common.utils.Resource;

public class GlideImageGetter implements Html.ImageGetter {

    private TextView textView;
    private Context context;

    private RequestOptions options;

    public GlideImageGetter(Context context, TextView tv) {
        this.textView = tv;
        this.context = context;
        // Options applied to every load: the same logo resource is given as placeholder and as
        // error image, and DiskCacheStrategy.ALL caches both the source data and the decoded
        // result.
        options =
            new RequestOptions().placeholder(Resource.getDrawable(context, "union_icon_round_g_logo"))
                .error(Resource.getDrawable(context,"union_icon_round_g_logo"))
                .sizeMultiplier(1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        // A load starts only on the main thread. On any other thread the empty drawable is
        // returned and is never filled.
        if (Util.isOnMainThread()) {
            Glide.with(context)
                .asBitmap()
                .load(source)
                .apply(options)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource,
                        Transition<? super Bitmap> transition) {
                        // 新建一个drawable
                        BitmapDrawable bitmapDrawable =
                            new BitmapDrawable(context.getResources(), resource);
                        drawable.addLevel(1, 1, bitmapDrawable);
                        textView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Scales by width only and keeps the aspect ratio using integer
                                // division. A 1000×500 bitmap in a TextView 600 px wide with 20 px
                                // padding on each side becomes 560×280. Narrower bitmaps keep
                                // their own size.
                                int width = resource.getWidth();
                                int height = resource.getHeight();

                                int textViewWidth = textView.getWidth()
                                    - textView.getPaddingLeft()
                                    - textView.getPaddingRight();
                                if (width > textViewWidth) {
                                    width = textViewWidth;
                                    // 根据原始比例，求出缩放后的高度
                                    height = resource.getHeight() * textViewWidth / resource.getWidth();
                                }

                                drawable.setBounds(0, 0, width, height);
                                drawable.setLevel(1);
                                // 重新设置文本，使其刷新
                                textView.setText(textView.getText());
                                textView.invalidate();
                            }
                        }, 200L);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
        }
        return drawable;
    }
}
