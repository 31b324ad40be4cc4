/*
 * Popup holding a ListView of account strings backed by an AccountMoreAdapter, and used by
 * AccountChooseWidget. The widget supplies the data, an item-click listener and a delete callback.
 * show sizes the window from the anchor's width and the height of the adapter's first row, capped
 * at MIN_SIZE rows, and does nothing when the adapter is empty. An item click marks the selected
 * position in the adapter before it is forwarded.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.ucenter.utils.UiUtils;
import com.dalrevex.sdk.ucenter.widget.adapter.AccountMoreAdapter;

import java.util.List;

public class AccountMorePopWindow extends PopupWindow {


    private static final int SHADOW_WIDTH = 8;

    private static final int TOP_HEIGHT = 32;
    private static final int BOTTOM_HEIGHT = 24;
    /**
     * Public so that AccountChooseWidget can compare the remaining count with the row cap.
     */
    public static final int MIN_SIZE = 3;

    private ListView mLvAccountMore;
    private Context context;
    private AdapterView.OnItemClickListener mItemClickListener;
    private AccountMoreAdapter mAccountMoreAdapter;


    public AccountMorePopWindow(Context context){
        super(context);
        this.context = context;
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(),
            Resource.getDrawable(context, "union_shape_solid_white_corner_10"),null));
        View contentView =
            LayoutInflater.from(context).inflate(Resource.getLayout(context, "union_widget_account_more"),null);
        setContentView(contentView);
        initView(context);
    }

    private float dp2px(float dpValue) {
        return UiUtils.dp2px(context, dpValue);
    }

    private void initView(Context context) {
        mLvAccountMore = getContentView().findViewById(Resource.getId(context, "lv_account_more"));
        mAccountMoreAdapter = new AccountMoreAdapter(context);
        mLvAccountMore.setAdapter(mAccountMoreAdapter);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is recorded only when a listener is set; without one, a click
                // changes nothing.
                if (mItemClickListener != null) {
                    mAccountMoreAdapter.setSelectedPosition(position);
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        };
        mLvAccountMore.setOnItemClickListener(itemClickListener);
    }


    public void setData(List<String> data) {
        mAccountMoreAdapter.setData(data);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener  itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setItemDeleteListener(BiConsumer<Integer, Integer> itemDeleteListener){
        mAccountMoreAdapter.setItemDeleteListener(itemDeleteListener);
    }

    public void show(View anchor) {
        if(validData()){
            // Width is the anchor's width plus three shadow widths. Together with the x offset of
            // minus one shadow width, the popup overhangs the anchor by one shadow width on the
            // left and two on the right. If dp2px(8) gives 16 px and the anchor is 300 px wide,
            // the popup is 348 px wide at x −16.
            setWidth((int)(anchor.getMeasuredWidth()+dp2px(SHADOW_WIDTH)*3));
            // The first row is built outside the list and measured with unspecified specs (0, 0)
            // to get its natural height. The height formula treats every row as that tall.
            final View firstRow = mAccountMoreAdapter.getView(0, null, mLvAccountMore);
            firstRow.measure(0, 0);
            // At most MIN_SIZE (3) rows are shown, plus 32 dp and 24 dp of padding. With 120 px
            // rows, 5 accounts and density 2: 120 × 3 + 64 + 48 = 472 px. Below MIN_SIZE,
            // AccountChooseWidget reopens the popup to shrink it.
            final int listTotalHeight =  (int) (firstRow.getMeasuredHeight()
                * Math.min(mAccountMoreAdapter.getCount(), MIN_SIZE) + dp2px(TOP_HEIGHT) + dp2px(BOTTOM_HEIGHT));
            setHeight(listTotalHeight);
            showAsDropDown(anchor, (int)-dp2px(SHADOW_WIDTH), 0);
        }
    }

    /**
     * This check also gates show, so an empty list never opens the popup.
     */
    public boolean validData() {
        return mAccountMoreAdapter.getCount() != 0;
    }

    /**
     * Callback shape for callers of AccountChooseWidget.setOnItemDeleteListener. It receives the
     * deleted position and the count passed on by the adapter.
     */
    public interface OnItemDeleteListener {
        void onDeleteItem(int position, int size);
    }

}
