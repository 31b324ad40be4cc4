/*
 * Feeds an expandable FAQ list in which each question group has exactly one child, its answer. The
 * question and its answer come from the base class's group and child string lists at the same
 * index. Group views show a 1-based number, the question text set through UiUtils, an expanded or
 * collapsed icon, and a divider. Child views show the answer text. Both view methods inflate a
 * fresh row on every call rather than reusing convertView.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.utils.UiUtils;

public class FaqExpandableListAdapter extends ExpandableListAdapter<String, String> {

    private final LayoutInflater mLayoutInflater;
    /**
     * Used for every resource lookup by name; layouts, however, are inflated with the parent's
     * context.
     */
    private Context context;

    public FaqExpandableListAdapter(Context context) {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindChildData(int groupPosition, View convertView) {
        TextView tvContent = convertView.findViewById(Resource.getId(context,"tv_faq_item_content"));
        // The answer is looked up by group position, so the answer list must line up with the
        // question list.
        tvContent.setText(getDataSourceChild().get(groupPosition));
    }

    private void bindGroupData(View convertView, boolean isExpanded, int index) {
        TextView tvIcon = convertView.findViewById(Resource.getId(context,"iv_faq_item_index_icon"));
        TextView tvTitle = convertView.findViewById(Resource.getId(context,"tv_faq_item_title"));
        FrameLayout fltState = convertView.findViewById(Resource.getId(context,"flt_faq_item_state"));
        ImageView ivState = convertView.findViewById(Resource.getId(context,"iv_faq_item_state"));
        View divider = convertView.findViewById(Resource.getId(context,"divider_faq"));

        UiUtils.setGIdHighLight(convertView.getContext(),getDataSourceGroup().get(index),tvTitle);
        // Numbers are 1-based, so group index 0 shows "1".
        tvIcon.setText(String.format("%s",index+1));
        //切换ICON和当前数据item状态
        ivState.setImageResource(Resource.getMipmap(context,isExpanded ? "union_icon_faq_state_show" : "union_icon_faq_state_hide"));
        // The divider is hidden under an open group, whose answer comes next, and under the last
        // group. With 5 groups, index 4 never shows a divider.
        divider.setVisibility((isExpanded || index == getGroupCount()-1) ? View.GONE : View.VISIBLE);

    }

    /**
     * Loads the drawable for a resource id without a theme.
     */
    private Drawable getFaqIconDrawable(Context context, int closeIconId) {
        return ResourcesCompat.getDrawable(context.getResources(), closeIconId, null);
    }

    @Override
    public String getChild(int index, int childPosition) {
        // Returns "" only when the answer list is empty. Each group's one answer sits at the
        // group's index.
        return getDataSourceChild().isEmpty() ? "" : getDataSourceChild().get(index);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = mLayoutInflater.inflate(Resource.getLayout(parent.getContext(),"union_item_faq_content"), parent, false);
        bindChildData(groupPosition,convertView);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one answer row, which matches the lookup of one answer per
        // index.
        return 1;
    }

    @Override
    public String getGroup(int index) {
        // Returns "" only when the question list is empty.
        return getDataSourceGroup().isEmpty() ? "" : getDataSourceGroup().get(index);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
        convertView = mLayoutInflater.inflate(Resource.getLayout(parent.getContext(),"union_item_faq_title_1"), parent, false);
        bindGroupData(convertView, isExpand, groupPosition);
        return convertView;
    }
}
