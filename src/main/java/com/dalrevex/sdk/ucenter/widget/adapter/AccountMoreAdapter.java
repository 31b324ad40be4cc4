/*
 * Backs an AdapterView list of account name strings in which one row can be marked as selected and
 * any row can be deleted from its delete icon. setData copies the names in, and setSelectedText or
 * setSelectedPosition choose the marked row. getView binds each row through a holder cached in the
 * view's tag. A delete updates the list and the selection index together, then reports the removed
 * index and the remaining count to the listener set by setItemDeleteListener.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;

public class AccountMoreAdapter extends BaseAdapter {

    private final List<String> mData = new ArrayList<>();
    private final LayoutInflater mInflater;
    /**
     * Index of the marked row, where -1 means none. It starts at 0, so the first row is marked
     * until one of the setters runs.
     */
    private int selectedPosition = 0;
    private BiConsumer<Integer, Integer> mOnItemDeleteListener;

    public AccountMoreAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        // Returns "" only for an empty list. Any other out-of-range position is passed to List.get
        // unchanged, and List.get throws.
        return mData.isEmpty() ? "" : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        // A holder is inflated and cached only when no view is being recycled. A recycled view
        // finds its holder in the tag, so the tag must be set here.
        if (convertView == null) {
            convertView = mInflater.inflate(Resource.getLayout(parent.getContext(),"union_item_account"), parent, false);
            holder = new AccountViewHolder(convertView,parent.getContext());
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        // isLast is true only for the final row, which hides its divider; with 4 names, only
        // position 3 hides it.
        holder.onBindData(getItem(position), position + 1 == getCount(), selectedPosition == position);
        // A new listener is set on every bind so that the captured position matches the row this
        // view now shows.
        holder.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed before the callback runs, so the callback gets the removed
                // index and the size that remains. Deleting the selected row clears the selection,
                // and deleting a row above it moves it up by one so it stays on the same account.
                mData.remove(position);
                if (position == selectedPosition) {
                    selectedPosition = -1;
                } else if (position < selectedPosition) {
                    selectedPosition--;
                }
                notifyDataSetChanged();
                try {
                    // If no listener was set, this call throws and the catch prints the trace. The
                    // row stays removed and the list still refreshes.
                    mOnItemDeleteListener.accept(position, mData.size());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setData(List<String> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setItemDeleteListener(BiConsumer<Integer, Integer> itemDeleteListener) {
        this.mOnItemDeleteListener = itemDeleteListener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSelectedText(String curAccount) {
        boolean hasSelected = false;
        // A null or empty curAccount never matches, so it leaves the selection at -1.
        for (int i = 0; i < mData.size(); i++) {
            if(!TextUtils.isEmpty(curAccount) && TextUtils.equals(mData.get(i), curAccount)) {
                selectedPosition = i;
                hasSelected = true;
                break;
            }
        }
        if (!hasSelected) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps a row's three views so that getView does not search the layout on every bind.
     */
    private static class AccountViewHolder {

        private final ImageView mIvAccountDelete;
        private final TextView mTvAccountName;
        private final View vLine;
        private Context context;

        public AccountViewHolder(View convertView, Context context) {
            mIvAccountDelete = convertView.findViewById(Resource.getId(context,"iv_account_choose_delete"));
            mTvAccountName = convertView.findViewById(Resource.getId(context,"tv_account_choose_name"));
            vLine = convertView.findViewById(Resource.getId(context,"v_line"));
            this.context = context;
        }

        public void onBindData(String account, boolean isLast, boolean selected) {
            mIvAccountDelete.setSelected(selected);
            mTvAccountName.setSelected(selected);
            vLine.setSelected(selected);
            // The divider takes the theme color when its row is selected and the plain dividing
            // color otherwise; both colors are looked up by resource name.
            vLine.setBackgroundResource(Resource.getColor(context, selected ? "union_theme_red_enable" : "union_account_dividing_line"));
            if (isLast) {
                vLine.setVisibility(View.GONE);
            } else {
                vLine.setVisibility(View.VISIBLE);
            }
            mTvAccountName.setText(account);
        }

        public void setOnDeleteListener(View.OnClickListener listener) {
            mIvAccountDelete.setOnClickListener(listener);
        }
    }
}
