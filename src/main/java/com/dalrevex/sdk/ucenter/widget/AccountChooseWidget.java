/*
 * Shows the current account in a row with an arrow icon, and opens an AccountMorePopWindow list
 * below the row when the row is tapped. Opening rotates the arrow to 180° and detaches the row's
 * click listener. The popup's dismiss listener rotates the arrow back and reattaches the listener,
 * so the row cannot reopen a popup that is already showing. A selection goes to the listener from
 * setOnItemClickListener, and then the popup closes. The delete callback reopens the popup to
 * resize it below MIN_SIZE entries and clears the text once no entries remain.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;

import java.util.List;

/**
 * * function：帐号选择widget
 * 
 */
public class AccountChooseWidget extends FrameLayout {
    private TextView mTvCurrentAccount;
    /**
     * Arrow icon. setData and the text watcher set its visibility, and toggleIconAnimation rotates
     * it.
     */
    private ImageView mIvMore;
    private AccountMorePopWindow mAccountMorePopWindow;
    /**
     * Caller's row-selection listener. It may be null, in which case a selection only closes the
     * popup.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private View mRootView;

    public AccountChooseWidget(Context context) {
        this(context, null);
    }

    public AccountChooseWidget(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AccountChooseWidget(Context context, AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * With attachToRoot true, inflate returns this widget, so mRootView is the widget itself.
     * Clicks and popup anchoring therefore use the whole row.
     */
    private void initView(Context context) {
        mRootView = LayoutInflater.from(context).inflate(
                Resource.getLayout(context, "union_widget_account_choose"), this, true);
        mTvCurrentAccount =
                findViewById(Resource.getId(context, "tv_acw_current"));
        mIvMore = findViewById(Resource.getId(context, "iv_acw_more"));

        // The watcher only hides the arrow when the text becomes blank, for example after the last
        // account is deleted. It never shows the arrow again; only setData does that.
        mTvCurrentAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mIvMore.setVisibility(GONE);
                }
            }
        });
        mAccountMorePopWindow = new AccountMorePopWindow(context);
        mAccountMorePopWindow.setAnimationStyle(Resource.getStyle(context, "union_sty_anim_popup"));
        // Touches outside the popup dismiss it, which runs the dismiss listener below.
        mAccountMorePopWindow.setOutsideTouchable(true);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UnionSDK", "onClick");
                if(!mAccountMorePopWindow.isShowing()){
                    toggleIconAnimation(true);
                    mAccountMorePopWindow.show(mRootView);
                    // With the listener removed while the popup is up, a tap on the row does
                    // nothing until the dismiss listener restores it.
                    mRootView.setOnClickListener(null);
                }
            }
        };
        mRootView.setOnClickListener(clickListener);
        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d("UnionSDK", "onDismiss");
                toggleIconAnimation(false);
                mRootView.setOnClickListener(clickListener);
            }
        };
        mAccountMorePopWindow.setOnDismissListener(dismissListener);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
                // Closing after forwarding runs the dismiss listener, which collapses the arrow
                // and re-enables the row.
                mAccountMorePopWindow.dismiss();
            }
        };
        mAccountMorePopWindow.setItemClickListener(itemClickListener);
    }

    /**
     * Rotates the arrow around its centre over 400 ms: from 0° to 180° when expanding, and from
     * 180° back to 0° when collapsing. The row is not clickable while the animation runs, and
     * setFillAfter keeps the icon at the end angle afterwards.
     */
    private void toggleIconAnimation(boolean isExpand) {
        RotateAnimation rotateAnimation = new RotateAnimation(isExpand ? 0f : 180f, 
            isExpand ? 180f : 0f, 
            Animation.RELATIVE_TO_SELF, 0.5f, 
            Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRootView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRootView.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);
        mIvMore.startAnimation(rotateAnimation);
    }

    public String getContent() {
        // Returns an empty string instead of failing when the text view is absent.
        return getTvCurrentAccount() == null ? "" : getTvCurrentAccount().getText().toString();
    }

    public ImageView getIvMore() {
        return mIvMore;
    }

    public TextView getTvCurrentAccount() {
        return mTvCurrentAccount;
    }

    public void setCurrentAccountText(String text) {
        getTvCurrentAccount().setText(text);
    }

    /**
     * A null or empty list hides the arrow, and any other list shows it. The list is passed on to
     * the popup either way.
     */
    public void setData(List<String> list) {
        if (list ==null||list.isEmpty()) {
            mIvMore.setVisibility(GONE);
        }else {
            mIvMore.setVisibility(VISIBLE);
        }
        mAccountMorePopWindow.setData(list);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Wraps the caller's listener in the adapter's delete callback, which receives the deleted
     * position and the count passed as currentSize.
     */
    public void setOnItemDeleteListener(AccountMorePopWindow.OnItemDeleteListener onItemDeleteListener) {
        mAccountMorePopWindow.setItemDeleteListener(new BiConsumer<Integer, Integer>() {
            @Override
            public void accept(Integer position, Integer currentSize) throws Throwable {
                // The popup's height is fixed when it is shown, so below MIN_SIZE it is closed and
                // reopened to shrink. Deleting from 3 entries to 2 reopens it two rows tall.
                if (currentSize < AccountMorePopWindow.MIN_SIZE) {
                    mAccountMorePopWindow.dismiss();
                    mAccountMorePopWindow.show(mRootView);
                    // The dismiss listener collapsed the arrow and gave the row its click back.
                    if (mAccountMorePopWindow.isShowing()) {
                        toggleIconAnimation(true);
                        mRootView.setOnClickListener(null);
                    }
                }

                // The caller is notified after any resize.
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.onDeleteItem(position,currentSize);
                }
                // With no accounts left, the text is cleared, which makes the watcher hide the
                // arrow. The popup is then closed and the arrow collapses.
                if (currentSize == 0) {
                    mTvCurrentAccount.setText("");
                    mAccountMorePopWindow.dismiss();
                    toggleIconAnimation(false);
                }
            }
        });
    }
}
