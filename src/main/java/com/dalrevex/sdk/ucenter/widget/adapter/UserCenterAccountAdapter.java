/*
 * Adapter for the accounts stored on the device: each row shows a name, an email and an avatar.
 * All avatars are loaded with one Glide option set chosen by orientation, and notifyByUserId
 * updates rows in place. A delete tap removes the row here before itemAction runs, while a switch
 * tap passes straight through.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.ucenter.persistent.AccountEntity;
import com.dalrevex.sdk.ucenter.widget.RoundedCornersTransformation;

/**
 * The other accounts saved on this device, each with a delete (iv_delete) and a switch
 * (iv_switch) button. A deleted row leaves the list before the action is told, with the new size.
 */
public class UserCenterAccountAdapter extends ListAdapter<AccountEntity> {
    private final BiConsumer<View, ItemData<AccountEntity>> itemAction;
    private final RequestOptions options;

    public UserCenterAccountAdapter(Context context, boolean landscape, BiConsumer<View, ItemData<AccountEntity>> itemAction) {
        super(context);
        this.itemAction = itemAction;
        int placeholder = Resource.getDrawable(context, "union_icon_default_avatar");
        // Landscape crops avatars to a circle and portrait applies
        // RoundedCornersTransformation(20, 0). Both show the default avatar while loading and when
        // loading fails.
        options = (landscape ? new RequestOptions().circleCrop() : new RequestOptions().transform(new RoundedCornersTransformation(20, 0)))
                .placeholder(placeholder).error(placeholder);
    }

    /**
     * Shows new profile data on the row of that user, if listed.
     */
    public void notifyByUserId(String userId, UnionUserInfo info) {
        // Null info leaves every row untouched.
        if (info == null) {
            return;
        }
        for (int i = 0; i < size(); i++) {
            // Every matching row is updated, not only the first, and TextUtils.equals also matches
            // a null userId to a row whose id is null.
            if (TextUtils.equals(get(i).userId, userId)) {
                get(i).nickname = info.nickname;
                get(i).avatar = info.avatar;
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void click(View view, ItemData<AccountEntity> data) {
        // Taps on rows without an account are dropped before anything changes.
        if (data.data == null) {
            return;
        }
        // Only iv_delete changes the list; iv_switch reaches the action unchanged.
        if (view.getId() == Resource.getId(getContext(), "iv_delete")) {
            remove(data.position);
            notifyItemRemoved(data.position);
            // With 3 rows, deleting position 1 leaves 2, so data.size tells the action how many
            // accounts remain, such as 0 after the last one.
            data.size = size();
        }
        if (itemAction != null) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_uc_account");
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, AccountEntity account) {
        holder.setText(Resource.getId(getContext(), "tv_name"), account.nickname);
        holder.setText(Resource.getId(getContext(), "tv_email"), account.email);
        Glide.with(getContext()).load(account.avatar).apply(options)
                .into((ImageView) holder.getView(Resource.getId(getContext(), "iv_avatar")));
        holder.setOnClick(Resource.getId(getContext(), "iv_delete"), this);
        holder.setOnClick(Resource.getId(getContext(), "iv_switch"), this);
    }
}
