/*
 * Lists saved login accounts by email, with one selected row and a delete icon on each row. click
 * handles both deletes and row taps and keeps selectedPosition and the row dividers in step with
 * the list. It then passes the view and the item on to itemAction. setSelectedText selects the row
 * for a given email.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.ucenter.persistent.AccountEntity;

public class LoginAccountAdapter extends ListAdapter<AccountEntity> {

    /**
     * Index of the selected row, or -1 for none. It is public, so outside code can read or write
     * it directly without causing a redraw.
     */
    public int selectedPosition = 0;
    private BiConsumer<View, ItemData<AccountEntity>> itemAction;

    public LoginAccountAdapter(Context context) {
        super(context);
    }

    public LoginAccountAdapter(Context context, BiConsumer<View, ItemData<AccountEntity>> itemAction) {
        super(context);
        this.itemAction = itemAction;
    }

    @Override
    protected void click(View view, ItemData<AccountEntity> data) {
        if (view.getId() == Resource.getId(getContext(), "iv_delete")) {
            // Removes the item from the list, then tells the view that this row is gone.
            remove(data.position);
            notifyItemRemoved(data.position);
            // Compares the position with data.size as it stood before this removal, which tests
            // whether the last row was deleted. With 3 rows, deleting index 2 redraws index 1,
            // which is now the last row and hides its divider.
            if (data.position + 1 == data.size && data.position > 0) {
                notifyItemChanged(data.position - 1);
            }
            // Deleting the selected row clears the selection; deleting a row above it moves it up
            // by one so it stays on the same account.
            if (data.position == selectedPosition) {
                selectedPosition = -1;
            } else if (data.position < selectedPosition) {
                selectedPosition = selectedPosition - 1;
            }
            // Updates the size that the callback sees to the number of rows that remain.
            data.size = size();
        } else if (view.getId() == Resource.getId(getContext(), "cly_account_layout")) {
            int old = selectedPosition;
            selectedPosition = data.position;
            Log.e("TAG", "adapter item click: " + old + " - " + selectedPosition);
            // Redraws both the old and the new row so that only one row looks selected.
            notifyItemChanged(old);
            notifyItemChanged(selectedPosition);
        }
        // Runs for any clicked view, after the adapter's own state has been updated.
        if (null != itemAction) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_login_account");
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, AccountEntity bean) {
        holder.setText(Resource.getId(getContext(), "tv_account"), bean.email);
        holder.getView(Resource.getId(getContext(), "iv_delete")).setSelected(selectedPosition == position);
        holder.getView(Resource.getId(getContext(), "tv_account")).setSelected(selectedPosition == position);
        holder.setBackgroundResource(Resource.getId(getContext(), "v_line"), Resource.getColor(getContext(), selectedPosition == position ? "union_theme_red_enable" : "union_account_dividing_line"));
        // Uses the holder's current adapter position, so the divider is hidden only on the row
        // that is last right now.
        holder.setVisible(Resource.getId(getContext(), "v_line"), holder.getAdapterPosition() + 1 != size());
        holder.setOnClick(Resource.getId(getContext(), "cly_account_layout"), this);
        holder.setOnClick(Resource.getId(getContext(), "iv_delete"), this);
    }

    /**
     * Matches by email. A null or empty curAccount never matches, and no match sets -1. The row
     * selected before is redrawn so it loses its selected look.
     */
    public void setSelectedText(String curAccount) {
        notifyItemChanged(selectedPosition);
        boolean hasSelected = false;
        for (int i = 0; i < size(); i++) {
            if(!TextUtils.isEmpty(curAccount) && TextUtils.equals(get(i).email, curAccount)) {
                selectedPosition = i;
                notifyItemChanged(i);
                hasSelected = true;
                break;
            }
        }
        if (!hasSelected) {
            selectedPosition = -1;
        }
    }
}
