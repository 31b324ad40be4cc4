/*
 * Shows the user's messages as a paged list and switches to a detail panel when one is opened.
 * initData fetches the first page. Each onLoadMore call advances `page` and fetches the next 10
 * items, which are appended through the shared adapter. Tapping a row calls getDetails, which
 * marks that row read and fills the detail views. The detail panel and the list take turns being
 * visible. The back button restores the list without reloading it.
 */
package com.dalrevex.sdk.ucenter.ui.fgts.profile;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.api.LoadMoreImpl;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.MegIdRequest;
import com.dalrevex.sdk.http.request.PageRequest;
import com.dalrevex.sdk.ucenter.bean.Message;
import com.dalrevex.sdk.ucenter.bean.MessageList;
import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;
import com.dalrevex.sdk.ucenter.widget.CustomLinearLayoutManager;
import com.dalrevex.sdk.ucenter.widget.GlideImageGetter;
import com.dalrevex.sdk.ucenter.widget.adapter.MessageAdapter;
import com.dalrevex.sdk.views.ViewManager;

/**
 * 消息页
 */
public class MessageTabPageFgt extends BaseFgt implements LoadMoreImpl {
    //数据列表
    private RecyclerView rvList;
    /**
     * Holds every page loaded so far; load more stays disabled until the first page arrives, and
     * it is switched off again when a page comes back empty.
     */
    private MessageAdapter adapter;
    //标题
    private FrameLayout flyBack;
    /**
     * Title and date views of the detail panel, not of the list.
     */
    private TextView tvTitle, tvDate;
    //消息详情
    private TextView tvDescribe;
    //页码
    private int page = 1;

    /**
     * Detail panel inside nsvContainer; it is shown in place of rvList by getDetails and hidden
     * again by the back button.
     */
    private LinearLayout llyDetails;
    private NestedScrollView nsvContainer;
    /**
     * Visible only when page 1 returns no items; later pages never change it.
     */
    private ImageView ivEmptyBg;

    /**
     * 获取消息详情
     *
     * @param msgId 消息 id
     */
    private void getDetails(int msgId, int position) {
        // `position` is the adapter row, so the same row can be flagged as read once the details
        // arrive.
        MegIdRequest request = new MegIdRequest();
        request.msgId = msgId;

        // The loading overlay is dismissed on each of the three callback paths, so none of them
        // leaves it showing.
        ViewManager.showLoading(getActivity());
        UnionHttpApi.getMessageDetails(activity, request, new DispatcherCallback<Message>() {
            @Override
            public void onError(Exception e) {
                ViewManager.dismissLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                ViewManager.dismissLoading();
            }

            @Override
            public void onSuccess(String msg, Message message) {
                ViewManager.dismissLoading();
                // The row is marked read even if the body is null, because any successful response
                // counts as opened.
                adapter.get(position).isRead = true;
                adapter.notifyItemChanged(position);

                if (message != null) {
                    // The scroll is reset so a newly opened message starts at its top rather than
                    // where the previous one was left.
                    nsvContainer.scrollTo(0, 0);
                    llyDetails.setVisibility(View.VISIBLE);
                    rvList.setVisibility(View.GONE);
                    tvTitle.setText(message.title);
                    tvDate.setText(message.createdAt);
                    // Null or empty content becomes "" before HTML parsing; inline images are
                    // loaded into tvDescribe by GlideImageGetter.
                    tvDescribe.setText(Html.fromHtml(TextUtils.isEmpty(message.content) ? "" : message.content, new GlideImageGetter(getContext(), tvDescribe), null));
                }
            }
        }, new TypeToken<Resp<Message>>() {
        });
    }

    /**
     * 获取消息列表
     */
    private void getMessageList() {
        // Requests page number `page` with 10 items per page; replies are applied only when the
        // list, its items and the adapter are all non-null.
        PageRequest request = new PageRequest();
        request.page = page;
        request.pageSize = 10;
        UnionHttpApi.getMessageList(activity, request, new DispatcherSuccess<MessageList>() {
            @Override
            public void onSuccess(String msg, MessageList messageList) {
                if (messageList != null && messageList.items != null && adapter != null) {
                    // Page 1 replaces the current rows and re-arms load more; the empty background
                    // depends only on this first page.
                    if (page == 1) {
                        adapter.clear();
                        adapter.enableLoadMore();
                        ivEmptyBg.setVisibility(messageList.items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    // An empty page ends paging. For example, 23 messages come back as pages of
                    // 10, 10 and 3; page 4 is empty and disables load more.
                    if (messageList.items.isEmpty()) {
                        adapter.disableLoadMore();
                    }
                    adapter.addAll(messageList.items);
                    // The whole list is redrawn, covering both the clear and the append.
                    adapter.notifyDataSetChanged();
                }
            }
        }, new TypeToken<Resp<MessageList>>() {
        });
    }

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_fgt_tab_message");
    }

    @Override
    public long delayTime() {
        return 50;
    }

    @Override
    public boolean isLazyModel() {
        return true;
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // Starts with page 1. When this runs is decided by BaseFgt from isLazyModel and delayTime.
        getMessageList();
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        ivEmptyBg = findViewById(Resource.getId(getContext(), "iv_empty_bg"), ImageView.class);
        //数据列表
        rvList = findViewById(Resource.getId(getContext(), "rv_list"), RecyclerView.class);
        //消息详情
        llyDetails = findViewById(Resource.getId(getContext(), "lly_details"), LinearLayout.class);
        //滑动控件
        nsvContainer = findViewById(Resource.getId(getContext(), "nsv_container"), NestedScrollView.class);
        //返回
        flyBack = findViewById(Resource.getId(getContext(), "fly_back"), FrameLayout.class);
        //消息详情标题
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"), TextView.class);
        //消息详情日期
        tvDate = findViewById(Resource.getId(getContext(), "tv_date"), TextView.class);
        //消息详情内容
        tvDescribe = findViewById(Resource.getId(getContext(), "tv_describe"), TextView.class);
        // Makes links in the rendered HTML content respond to taps.
        tvDescribe.setMovementMethod(LinkMovementMethod.getInstance());

        rvList.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        adapter = new MessageAdapter(getContext(), new BiConsumer<View, ItemData<Message>>() {
            @Override
            public void accept(View view, ItemData<Message> info) throws Throwable {
                // Passes the server message id for the request and the row index for the read
                // flag.
                getDetails(info.data.messageId, info.position);
            }
        });
        // Kept off until the first page's callback enables it, so no further page is requested
        // before page 1 loads.
        adapter.disableLoadMore();
        adapter.setLoadMoreListener(this);
        rvList.setAdapter(adapter);

        setOnClickListener(flyBack);
    }

    @Override
    public void onClick(View v) {
        // Back only swaps visibility; the list's rows and scroll position are kept because rvList
        // was merely hidden.
        if (v.getId() == Resource.getId(getContext(), "fly_back")) {
            llyDetails.setVisibility(View.GONE);
            rvList.setVisibility(View.VISIBLE);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onLoadMore() {
        //加载更多
        page++;
        // `page` has already been incremented, so this fetch appends the next page.
        getMessageList();
    }
}
