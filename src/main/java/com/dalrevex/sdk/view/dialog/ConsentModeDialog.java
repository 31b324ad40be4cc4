/*
 * Consent dialog driven by UnionConsentData. onCreate wires the buttons and the list, then bind
 * fills both panels from the data and picks which one shows; once the dialog exists, setData
 * rebinds with newer data. The accept and reject buttons of both panels and the save button all
 * share choose. choose writes the chosen value into every consent item in the adapter, builds one
 * ConsentModeItemRequest per item and passes the resulting ConsentModeRequest to the consumer.
 * Because the dialog cannot be cancelled, it closes only through these buttons.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConsentData;
import com.dalrevex.sdk.bean.UnionContentIndex;
import com.dalrevex.sdk.bean.UnionContentSetting;
import com.dalrevex.sdk.bean.UnionContentSettingItemInfo;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.ucenter.widget.adapter.ConsentModeAdapter;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * EU consent dialog. The first panel offers accept all / reject all / manage; the settings panel
 * (shown first when the user asked for it) lists each consent with a switch. Any choice hands the
 * resulting ConsentModeRequest to the consumer and closes the dialog.
 */
public class ConsentModeDialog extends AlertDialog {
    /**
     * These are the values an item's switch holds, and choose maps them to request values 2 and 1.
     */
    private static final String GRANTED = "2";
    private static final String DENIED = "1";

    private final Activity activity;
    private final Consumer<ConsentModeRequest> consumer;
    private UnionConsentData data;
    private ConsentModeAdapter adapter;

    public ConsentModeDialog(Activity activity, UnionConsentData data, Consumer<ConsentModeRequest> consumer) {
        super(activity, Resource.getStyle(activity, "union_uc_sty_consent_dialog"));
        this.activity = activity;
        this.data = data;
        this.consumer = consumer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(getContext(), "union_layout_dialog_consent"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        RecyclerView rvConsent = find("rv_consent");
        rvConsent.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConsentModeAdapter(getContext(), Screen.isScreenLandscape(getContext()), null);
        rvConsent.setAdapter(adapter);
        find("btn_consent_accept").setOnClickListener(choose(GRANTED));
        find("btn_consent_reject").setOnClickListener(choose(DENIED));
        find("btn_setting_accept").setOnClickListener(choose(GRANTED));
        find("btn_setting_reject").setOnClickListener(choose(DENIED));
        find("btn_setting_save").setOnClickListener(choose(null));
        find("btn_consent_manage").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only switches panels; nothing is sent until a settings button is pressed.
                showSettings(true);
            }
        });
        // bind runs last, once the adapter exists and the listeners are attached.
        bind();
    }

    /**
     * Shows newer consent data in the open dialog.
     */
    public void setData(UnionConsentData data) {
        this.data = data;
        // Before onCreate the adapter is still null, so the new data is only stored and is bound
        // when the dialog is first shown.
        if (adapter != null) {
            bind();
        }
    }

    private void bind() {
        // A missing data, content info, index or setting leaves that part of the panel with the
        // layout's own text.
        UnionContentIndex index = data == null || data.getContentInfo() == null ? null : data.getContentInfo().getContentIndex();
        UnionContentSetting setting = data == null || data.getContentInfo() == null ? null : data.getContentInfo().getContentSetting();
        if (index != null) {
            this.<TextView>find("tv_consent_title").setText(index.getTitle());
            this.<TextView>find("tv_consent_content").setText(index.getContent());
            if (index.getIndexButton() != null) {
                // setLabel skips empty labels, so a button keeps its layout text when the data has
                // none.
                setLabel("btn_consent_reject", index.getIndexButton().getLeftButton());
                setLabel("btn_consent_accept", index.getIndexButton().getRightButton());
                setLabel("btn_consent_manage", index.getIndexButton().getManagementButton());
                setLabel("tv_consent_privacy", index.getIndexButton().getPrivacyUrlButton());
                setLabel("tv_consent_terms", index.getIndexButton().getTermsUrlButton());
            }
            if (index.getPrivacyTermsItem() != null) {
                // Link listeners are attached only when the privacy and terms item exists, and the
                // URLs are passed on as given.
                find("tv_consent_privacy").setOnClickListener(openUrl(index.getPrivacyTermsItem().getPrivacyUrl()));
                find("tv_consent_terms").setOnClickListener(openUrl(index.getPrivacyTermsItem().getTermsUrl()));
            }
        }
        // A fresh list always goes to the adapter, so with no settings the list is emptied rather
        // than left with old items.
        List<UnionContentSettingItemInfo> items = new ArrayList<>();
        if (setting != null) {
            this.<TextView>find("tv_setting_title").setText(setting.getSettingTitle());
            this.<TextView>find("tv_setting_desc").setText(setting.getSettingDesc());
            if (setting.getContentSettingButton() != null) {
                setLabel("btn_setting_reject", setting.getContentSettingButton().getSettingLeftButton());
                setLabel("btn_setting_accept", setting.getContentSettingButton().getSettingMiddleButton());
                setLabel("btn_setting_save", setting.getContentSettingButton().getSettingRightButton());
            }
            if (setting.getContentSettingList() != null) {
                items.addAll(setting.getContentSettingList());
            }
        }
        adapter.setData(items);
        // The settings panel shows first only when isUpdatePage is true; missing data shows the
        // first panel.
        showSettings(data != null && data.isUpdatePage());
    }

    private void showSettings(boolean settings) {
        find("lly_consent_index").setVisibility(settings ? View.GONE : View.VISIBLE);
        find("lly_consent_setting").setVisibility(settings ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets every consent to value (null keeps the switches as they are) and hands them on.
     */
    private View.OnClickListener choose(final String value) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ConsentModeItemRequest> requests = new ArrayList<>();
                // This reads the items the adapter holds right now. With value "2" every item is
                // set to "2" and sent as 2. With null, an item left at "1" or at any other value
                // is sent as 1.
                for (UnionContentSettingItemInfo item : adapter) {
                    if (value != null) {
                        item.setItemButton(value);
                    }
                    requests.add(new ConsentModeItemRequest(item.getType(), GRANTED.equals(item.getItemButton()) ? 2 : 1));
                }
                // The dialog closes before the consumer runs, so an exception from the consumer is
                // only logged and no dialog is left open.
                dismiss();
                try {
                    consumer.accept(new ConsentModeRequest(requests));
                } catch (Throwable e) {
                    Logger.print("ConsentModeDialog - choose", e.toString());
                }
            }
        };
    }

    private View.OnClickListener openUrl(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the URL and the owning activity to WebViewDialogManager.
                WebViewDialogManager.getInstance().openUrl(activity, url);
            }
        };
    }

    private void setLabel(String id, String label) {
        if (!TextUtils.isEmpty(label)) {
            this.<TextView>find(id).setText(label);
        }
    }

    /**
     * The cast to V is unchecked, so the caller's type must match the view in the layout, or the
     * assignment fails with a ClassCastException.
     */
    private <V extends View> V find(String id) {
        return findViewById(Resource.getId(getContext(), id));
    }
}
