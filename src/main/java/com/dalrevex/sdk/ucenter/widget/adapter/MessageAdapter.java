/*
 * Message list adapter: it binds each row's title, date and unread dot, routes row taps to
 * itemAction, and starts paging from onBindViewBinding. requestedAtSize records the list size at
 * the last page request. enableLoadMore and disableLoadMore gate paging, and no request goes out
 * until setLoadMoreListener has been called.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.View;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.base.api.LoadMoreImpl;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.ucenter.bean.Message;

/**
 * Message rows (title, date, unread dot). While load-more is on, showing the last row asks the
 * listener for the next page, once per list length.
 */
public class MessageAdapter extends ListAdapter<Message> {
    private final BiConsumer<View, ItemData<Message>> itemAction;
    private LoadMoreImpl loadMoreListener;
    private boolean loadMoreEnabled = true;
    /**
     * -1 means nothing has been requested yet, and no real size equals it.
     */
    private int requestedAtSize = -1;

    public MessageAdapter(Context context, BiConsumer<View, ItemData<Message>> itemAction) {
        super(context);
        this.itemAction = itemAction;
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
        // Resetting lets the last row ask again even if the list size has not changed.
        requestedAtSize = -1;
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    public void setLoadMoreListener(LoadMoreImpl loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    protected void click(View view, ItemData<Message> data) {
        // Rows without a Message are ignored, and an exception from the action is printed and
        // swallowed.
        if (itemAction != null && data.data != null) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_message");
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, Message message) {
        holder.setText(Resource.getId(getContext(), "tv_title"), message.title);
        holder.setText(Resource.getId(getContext(), "tv_date"), message.createdAt);
        holder.setVisible(Resource.getId(getContext(), "v_unread"), !message.isRead);
        holder.setOnClick(Resource.getId(getContext(), "lly_message"), this);
        // With 20 rows, binding row 19 sets requestedAtSize to 20 and asks once. Rebinding row 19
        // asks nothing more until the list grows, say to 40, when row 39 asks again.
        if (position == size() - 1 && loadMoreEnabled && loadMoreListener != null && requestedAtSize != size()) {
            requestedAtSize = size();
            loadMoreListener.onLoadMore();
        }
    }
}
