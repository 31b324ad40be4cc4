/*
 * Shows a help page of questions and answers in an expandable list, with questions as group rows
 * and answers as their child content, all read from string-array resources. initView builds the
 * list, its adapter and the top bar, and adjusts them for portrait screens and for the game
 * language. initData then fills the adapter, so it relies on initView having already created
 * mFaqAdapter. A back tap on the top bar text, or in portrait on the close icon, pops this
 * fragment.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.storage.LanguageStorage;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.widget.adapter.FaqExpandableListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaqFgt extends BaseFgt    {
    /**
     * Created in initView and filled in initData; it is null until initView has run.
     */
    private FaqExpandableListAdapter mFaqAdapter;

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_faq");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // Both arrays are looked up by resource name in the current activity, and their entries
        // pair up by index, so a question and its answer must sit at the same position.
        String[] questions              = Resource.getStringArrayValue(getActivity(), "union_faq_question");
        String[] answers                = Resource.getStringArrayValue(getActivity(), "union_faq_answer");

        List<Map<String, String>> faqs  = new ArrayList<>();
        Map<String, String> faq         = null;
        for (int i = 0 ; i< questions.length; i ++) {
            faq = new HashMap<>();
            faq.put(questions[i], answers[i]);
            faqs.add(faq);
        }

        // The full arrays replace the adapter's data, and notifyDataSetChanged makes the list,
        // which already has this adapter attached, redraw with them.
        mFaqAdapter.setDataSourceGroup(Arrays.asList(questions));
        mFaqAdapter.setDataSourceChild(Arrays.asList(answers));
        mFaqAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);
        ExpandableListView rcvFaq   = findViewById(Resource.getId(getContext(), "rcv_faq"), ExpandableListView.class);
        TextView topBarRight        = findViewById(Resource.getId(getContext(), "tv_topbar_right"), TextView.class);
        topBarRight.setText(Resource.getStringValue(activity, "union_common_btn_back"));
        setOnClickListener(topBarRight);

        // Returning false leaves the event unhandled, so ExpandableListView still expands or
        // collapses the tapped question by itself.
        rcvFaq.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long
                id) {
                return false;
            }
        });

        // Returning false here likewise keeps the list's default handling for taps on an answer.
        rcvFaq.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int
                childPosition, long id) {
                return false;
            }
        });

        mFaqAdapter = new FaqExpandableListAdapter(activity);
        rcvFaq.setAdapter(mFaqAdapter);

        // In portrait the title image and the text back button are hidden, the close icon becomes
        // a white back arrow that pops this page, and the container gets a list background.
        // Landscape keeps the inflated layout with the text back button set up above.
        if(!Screen.isScreenLandscape(activity)){
            findViewById(Resource.getId(getContext(), "iv_faq_title"), ImageView.class).setVisibility(View.GONE);
            findViewById(Resource.getId(getContext(), "iv_close"), ImageView.class).setImageResource(Resource.getDrawable(activity, "union_icon_back_white"));
            findViewById(Resource.getId(getContext(), "tv_topbar_right"), TextView.class).setVisibility(View.GONE);
            findViewById(Resource.getId(getContext(), "iv_close"), ImageView.class).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PageUtils.popFgt(activity);
                }
            });

            findViewById(Resource.getId(getContext(), "llt_faq_container"), LinearLayout.class).setBackgroundResource(Resource.getDrawable(activity, "union_icon_account_list_bg"));
        }

        // For a game language whose code contains "tr_", the title image is swapped for another
        // mipmap, while an empty or null language keeps the default. In portrait that image is
        // already hidden, so the swap only shows in landscape.
        String lan = LanguageStorage.getGameLanguage(activity);
        if (!TextUtils.isEmpty(lan) && lan.contains("tr_")){
            findViewById(Resource.getId(getContext(), "iv_faq_title"), ImageView.class).setImageResource(Resource.getMipmap(getContext(), "union_icon_sss"));
        }

    }

    @Override
    public void onClick(View v)    {
        // The top bar text is a visible button only in landscape. Every other click falls through
        // to BaseFgt's handling.
        if (v.getId() == Resource.getId(getContext(), "tv_topbar_right")) {
            PageUtils.popFgt(activity);
        } else  {
            super.onClick(v);
        }
    }
}
