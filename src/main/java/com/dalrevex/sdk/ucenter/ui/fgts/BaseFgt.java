/*
 * Template base of the user-center fragments: subclasses supply a layout id, look up views in
 * initView and load content in initData. onAttach captures the host activity, and onCreateView
 * keeps the inflated root for findViewById. onViewCreated runs initView, then runs initData at
 * once unless lazy mode is on. In lazy mode, onResume posts initData on the root view after
 * delayTime() ms. The dataLoaded flag is never reset, so a lazy page loads once per fragment
 * instance, even if its view is recreated.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.ucenter.utils.PageUtils;

/**
 * Base of the user-center pages: inflates getLayoutId(), runs initView and then initData (on the
 * first resume after delayTime() when isLazyModel()), and closes the activity from iv_close.
 */
public abstract class BaseFgt extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, so it is null before attach; subclasses use it in click handlers and
     * network callbacks.
     */
    protected FragmentActivity activity;

    /**
     * How this page was opened; null for the activity's first page.
     */
    protected String action;

    /**
     * Root of the inflated layout; findViewById returns null until onCreateView has run.
     */
    private View rootView;
    private boolean dataLoaded;

    public BaseFgt() {
    }

    public abstract int getLayoutId();

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isLazyModel() {
        return false;
    }

    public long delayTime() {
        return 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(activity);
        if (!isLazyModel()) {
            dataLoaded = true;
            initData(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView != null skips pages without a created view. The flag is set before posting, so
        // a second resume within the delay doesn't post again.
        if (isLazyModel() && !dataLoaded && rootView != null) {
            dataLoaded = true;
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The post may fire after the fragment was removed; isAdded() then drops the
                    // load, but dataLoaded stays true.
                    if (isAdded()) {
                        initData(activity);
                    }
                }
            }, delayTime());
        }
    }

    /**
     * Looks up the page's views; the base binds iv_close to onClick when the layout has one.
     */
    protected void initView(FragmentActivity activity) {
        // findViewById gives null when the layout has no iv_close, and setOnClickListener skips
        // nulls.
        setOnClickListener(findViewById(Resource.getId(activity, "iv_close"), View.class));
    }

    /**
     * Fills the page; runs after initView.
     */
    public void initData(FragmentActivity activity) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "iv_close")) {
            PageUtils.finishActivity(activity);
        }
    }

    public <V extends View> V findViewById(int id, Class<V> clazz) {
        // clazz only fixes the return type and no check is made. A view of another class surfaces
        // as a ClassCastException at the caller's assignment.
        return rootView == null ? null : rootView.<V>findViewById(id);
    }

    protected void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void toastMsg(String msg) {
        Toaster.show(activity, msg);
    }
}
