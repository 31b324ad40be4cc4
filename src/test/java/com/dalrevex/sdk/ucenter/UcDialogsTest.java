/*
 * Robolectric tests of the SDK's user-centre dialogs, adapters and drawing widgets, all run on one
 * activity built in setUp. Dialogs are shown and then driven by clicking views looked up by
 * resource name. Results come through the caller's callbacks, the last loaded URL, started
 * intents, or a private field read by reflection. Wherever a show or a list layout is posted, the
 * main looper is idled before views are read.
 */
package com.dalrevex.sdk.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.bean.UnionConsentData;
import com.dalrevex.sdk.bean.UnionContentSettingItemInfo;
import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.persistent.AccountEntity;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.ucenter.widget.UnionBannerPoint;
import com.dalrevex.sdk.ucenter.widget.UnionCircleView;
import com.dalrevex.sdk.ucenter.widget.UnionConfirmDialog;
import com.dalrevex.sdk.ucenter.widget.UnionPrivacyPolicyDialog;
import com.dalrevex.sdk.ucenter.widget.UnionUpdateAppDialog;
import com.dalrevex.sdk.ucenter.widget.adapter.AccountMoreAdapter;
import com.dalrevex.sdk.ucenter.widget.adapter.ConsentModeAdapter;
import com.dalrevex.sdk.ucenter.widget.adapter.LoginAccountAdapter;
import com.dalrevex.sdk.view.dialog.ConsentModeDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The privacy-policy, EU consent, confirm, update-app and web view dialogs, and the user centre's
 * list and drawing widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class UcDialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialises LifecycleCallback with the activity and the application before any dialog is
        // built.
        LifecycleCallback.CREATE.init(activity, RuntimeEnvironment.getApplication());
    }

    /**
     * Looks up the id by its resource name through Resource.getId and casts to the caller's view
     * type, so a wrong type fails only at the point of use.
     */
    private <V extends View> V view(Dialog dialog, String id) {
        return dialog.findViewById(Resource.getId(activity, id));
    }

    @Test
    public void privacyPolicyAgreeAnswersTheCaller() {
        final List<String> answers = new ArrayList<>();
        new UnionPrivacyPolicyDialog(activity, new DispatcherSuccess<String>() {
            @Override
            public void onSuccess(String msg, String data) {
                answers.add(msg + "/" + data);
            }
        }).show();
        // Runs the posted show, so ShadowDialog.getLatestDialog returns this dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = view(dialog, "tv_confirm_content_dialog");
        // The policy text must hold exactly two clickable links.
        assertEquals(2, ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class).length);

        view(dialog, "btn_confirm_dialog").performClick();

        // Agree must call back exactly once with this message and data, and close the dialog.
        assertEquals("[Agree/I had agree it]", answers.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void consentDialogBuildsTheRequestFromTheChoices() {
        String json = "{\"in_eu\":2,\"show_win\":2,\"content_info\":{\"content_index\":{\"title\":\"Your privacy\","
                + "\"index_button\":{\"management_button\":\"Options\"}},\"content_setting\":{\"setting_title\":\"Settings\","
                + "\"content_setting_list\":[{\"item_title\":\"Ads\",\"item_button\":\"2\",\"type\":\"ad_storage\"},"
                + "{\"item_title\":\"Stats\",\"item_button\":\"1\",\"type\":\"analytics_storage\"}]}}}";
        final List<ConsentModeRequest> sent = new ArrayList<>();
        Consumer<ConsentModeRequest> consumer = new Consumer<ConsentModeRequest>() {
            @Override
            public void accept(ConsentModeRequest request) {
                sent.add(request);
            }
        };

        ConsentModeDialog dialog = new ConsentModeDialog(activity, new Gson().fromJson(json, UnionConsentData.class), consumer);
        dialog.show();
        assertEquals("Options", this.<TextView>view(dialog, "btn_consent_manage").getText().toString());
        // The manage button shows the settings panel, which the next assertion checks.
        view(dialog, "btn_consent_manage").performClick();
        assertEquals(View.VISIBLE, view(dialog, "lly_consent_setting").getVisibility());
        RecyclerView list = view(dialog, "rv_consent");
        // Lets the RecyclerView lay out its rows, because before that getChildAt(0) has no row.
        shadowOf(Looper.getMainLooper()).idle();
        ((SwitchCompat) ((ViewGroup) list.getChildAt(0)).findViewById(Resource.getId(activity, "s_switch"))).setChecked(false);
        // Worked example: Ads starts at "2" and its switch is turned off, giving 1; Stats starts
        // at "1" and is untouched, so the saved request sends 1 for both types.
        view(dialog, "btn_setting_save").performClick();

        // A second dialog from the same JSON, so the accept-all choice starts from the original
        // values.
        ConsentModeDialog acceptAll = new ConsentModeDialog(activity, new Gson().fromJson(json, UnionConsentData.class), consumer);
        acceptAll.show();
        view(acceptAll, "btn_consent_accept").performClick();

        assertFalse(dialog.isShowing());
        // Requests arrive in click order: index 0 is the saved settings and index 1 is accept-all,
        // which sends 2 for every type.
        assertEquals("[{\"type\":\"ad_storage\",\"value\":1},{\"type\":\"analytics_storage\",\"value\":1}]", settings(sent.get(0)));
        assertEquals("[{\"type\":\"ad_storage\",\"value\":2},{\"type\":\"analytics_storage\",\"value\":2}]", settings(sent.get(1)));
    }

    @Test
    public void recycledConsentRowKeepsTheEarlierItemsChoice() {
        UnionContentSettingItemInfo ads = new UnionContentSettingItemInfo();
        ads.setItemButton("2");
        UnionContentSettingItemInfo stats = new UnionContentSettingItemInfo();
        stats.setItemButton("1");
        ConsentModeAdapter adapter = new ConsentModeAdapter(activity);
        adapter.setData(Arrays.asList(ads, stats));
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));

        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);

        assertEquals("2", ads.getItemButton());
        assertEquals("1", stats.getItemButton());
    }

    /**
     * Serialises the request, parses it back into a map and returns only its settings entry, the
     * JSON text the assertions compare.
     */
    private static String settings(ConsentModeRequest request) {
        return GsonUtils.string2Map(GsonUtils.toJson(request)).get("settings");
    }

    @Test
    public void webViewDialogOpensTheUrlAndClosingReleasesTheManager() throws Exception {
        WebViewDialogManager.getInstance().openUrl(activity, "https://example.com/terms");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup container = view(dialog, "fly_web_container");
        assertTrue(dialog.isShowing());
        assertEquals("https://example.com/terms", shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
        // While the dialog is open, the manager's private urlDialog field holds it.
        assertTrue(managerDialog() != null);

        view(dialog, "tv_web_close").performClick();

        assertFalse(dialog.isShowing());
        // Closing must also clear urlDialog, so the manager keeps no reference to the closed
        // dialog.
        assertNull(managerDialog());
    }

    @Test
    public void webViewKeepsOnlyThePagesOwnSite() {
        WebViewDialogManager.getInstance().openUrl(activity, "https://example.com/terms");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((ViewGroup) view(ShadowDialog.getLatestDialog(), "fly_web_container")).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link to another host is consumed and not loaded, so the last loaded URL stays the
        // first page.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example.net/page"));
        assertEquals("https://example.com/terms", shadowOf(web).getLastLoadedUrl());
        // A page on the same host is also consumed, but the view loads it itself, so it becomes
        // the last loaded URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/privacy"));
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Reads the private urlDialog field by reflection; renaming that field breaks this helper with
     * NoSuchFieldException.
     */
    private static Object managerDialog() throws Exception {
        Field field = WebViewDialogManager.class.getDeclaredField("urlDialog");
        field.setAccessible(true);
        return field.get(WebViewDialogManager.getInstance());
    }

    @Test
    public void confirmDialogWithoutListenerClosesOnItsButton() {
        // Built without a listener, yet its button must still close it.
        UnionConfirmDialog dialog = new UnionConfirmDialog(activity, "Notice", "Done", Gravity.CENTER);
        dialog.show();

        view(dialog, "btn_confirm_dialog").performClick();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateKeepsTheDialogAndOpensTheStore() {
        UnionVersion version = new UnionVersion();
        // With updateType 2 the cancel button is hidden and confirming does not close the dialog.
        version.updateType = 2;
        UnionUpdateAppDialog dialog = new UnionUpdateAppDialog(activity, version);
        dialog.show();
        assertEquals(View.GONE, view(dialog, "btn_update_cancel").getVisibility());

        view(dialog, "btn_update_confirm").performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent must be a view action whose data ends with this app's package id.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + activity.getPackageName()));
        assertTrue(dialog.isShowing());
    }

    // ------------------------------------------------------------------ widgets

    @Test
    public void deletingAnAccountAboveTheSelectionKeepsTheChosenAccount() {
        // Worked example: the list is a, b, c with c selected at 2; deleting a shifts c to
        // position 1, and the selection must follow it there.
        AccountMoreAdapter adapter = new AccountMoreAdapter(activity);
        adapter.setData(Arrays.asList("a@example.com", "b@example.com", "c@example.com"));
        adapter.setSelectedPosition(2);
        FrameLayout parent = new FrameLayout(activity);

        adapter.getView(0, null, parent).findViewById(Resource.getId(activity, "iv_account_choose_delete")).performClick();

        TextView chosen = adapter.getView(1, null, parent).findViewById(Resource.getId(activity, "tv_account_choose_name"));
        assertEquals("c@example.com", chosen.getText().toString());
        assertTrue(chosen.isSelected());
    }

    @Test
    public void deletedLoginAccountLeavesTheList() {
        List<AccountEntity> accounts = new ArrayList<>();
        for (String email : new String[]{"a@example.com", "b@example.com", "c@example.com"}) {
            AccountEntity account = new AccountEntity();
            account.email = email;
            accounts.add(account);
        }
        LoginAccountAdapter adapter = new LoginAccountAdapter(activity);
        adapter.setData(accounts);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // No item animator, so a removal changes the child views as soon as the looper idles.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(Resource.getId(activity, "iv_delete")).performClick();
        // Runs the posted removal and the relayout before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        // After deleting the first account the list is b and c, so the first child shows b.
        assertEquals("b@example.com", ((TextView) list.getChildAt(0).findViewById(Resource.getId(activity, "tv_account"))).getText().toString());
    }

    @Test
    public void bannerPointsCountSetAfterLayoutIsCentred() {
        UnionBannerPoint points = new UnionBannerPoint(activity);
        // Laid out before the count is set, so setPointNum must itself cause positions to be
        // worked out again.
        points.layout(0, 0, 200, 30);
        points.setPointNum(3);
        final List<Float> xs = new ArrayList<>();

        // A Canvas that only records the x of each drawPoint call, one per dot.
        points.draw(new Canvas() {
            @Override
            public void drawPoint(float x, float y, Paint paint) {
                xs.add(x);
            }
        });

        assertEquals(3, xs.size());
        // Three dots centred in a width of 200 put the middle dot at 100.
        assertEquals(100f, xs.get(1), 0.01f);
    }

    /**
     * Native graphics mode is needed so that drawing really paints the bitmap's pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleViewDrawsTheInnerImageOverThePlaceholder() {
        // Both drawables are given as colour resources through attributes resolved by name with
        // attr.
        UnionCircleView circle = new UnionCircleView(activity, Robolectric.buildAttributeSet()
                .addAttribute(attr("inner_place_hold_drawable"), "@color/union_icon_grey")
                .addAttribute(attr("inner_content_drawable"), "@color/union_theme_red_enable")
                .build());
        assertTrue(circle.validContent());
        circle.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

        circle.draw(new Canvas(bitmap));

        // The centre pixel must have the content colour, which shows the inner image was drawn
        // over the placeholder.
        assertEquals(Color.parseColor("#D32F2F"), bitmap.getPixel(100, 100));
    }

    /**
     * getIdentifier returns 0 for an unknown name, which would leave that attribute unread.
     */
    private int attr(String name) {
        return activity.getResources().getIdentifier(name, "attr", activity.getPackageName());
    }
}
