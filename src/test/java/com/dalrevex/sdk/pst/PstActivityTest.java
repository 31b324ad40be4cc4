/*
 * A UI test of PstActivity, run after a visitor login in setUp. It gives the backend a two-channel
 * pay setup under "3", then checks that checkPst answers with psts "3". It opens PstActivity with
 * the pay object and the check result as extras, and reads the channel rows it renders. It clicks
 * the second row and follows the resulting order request to the WebView in the pay dialog.
 */
package com.dalrevex.sdk.pst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CheckPstRequest;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.pst.bean.PstResult;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.standin.GameBackend;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PstActivityTest {

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        Reply<UnionUser> login = new Reply<>();
        UnionHttpApi.signInWithVisitorId(backend.context, new UnionReqBody(), login, new TypeToken<Resp<UnionUser>>() {
        });
        login.await();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void channelScreenShowsTheBackendChannelsAndOpensTheChosenPayPage() {
        // The setup is keyed "3"; only the second channel carries spw, pw and ad, which reappear
        // later in the list and the order.
        backend.server.setPaySetup("3", JsonParser.parseString("["
                + "{\"name\":\"Google Play\",\"pid\":\"1\",\"cft\":1},"
                + "{\"name\":\"Card\",\"pid\":\"2\",\"spw\":\"visa\",\"pw\":\"CardPay\",\"ad\":\"5% back\",\"cft\":2}]").getAsJsonArray());
        // The pay extra; its sku, amount, currency and role match the checkPst request below.
        UnionPay pay = new UnionPay();
        pay.setSkuId("gem.100");
        pay.setAmount(4.99);
        pay.setCurrency("USD");
        pay.setRoleId("r7");
        Reply<PstResult> check = new Reply<>();
        UnionHttpApi.checkPst(backend.context, new CheckPstRequest("gem.100", 4.99, "USD", "s1", "S1", "r7", "Hero"), check,
                new TypeToken<Resp<PstResult>>() {
                });
        // psts "3" ties this check result to the setup registered above.
        assertEquals("3", check.await().data.psts);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Reply<JsonObject> result = new Reply<>();
        // Pst needs the game activity and a result dispatcher before the screen opens; the
        // dispatcher is checked at the end.
        Pst.setActivity(game);
        Pst.setDispatcher(result);
        Intent intent = new Intent(game, PstActivity.class).putExtra("unionPResult", pay).putExtra("pstResult", check.data);
        PstActivity screen = Robolectric.buildActivity(PstActivity.class, intent).setup().get();
        // Runs the queued main-thread work so the channel list has bound its rows before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView channels = screen.findViewById(Resource.getId(screen, "rv_union_pst_channels"));
        // Both channels render as rows in setup order, so index 1 is Card, with its ad text shown
        // as the tip.
        assertEquals(2, channels.getChildCount());
        View card = channels.getChildAt(1);
        assertEquals("Card", ((TextView) card.findViewById(Resource.getId(screen, "tv_pst_channel_choose_name"))).getText().toString());
        assertEquals("5% back", ((TextView) card.findViewById(Resource.getId(screen, "tv_pst_channel_choose_tip"))).getText().toString());

        // Choosing Card must finish the screen and post an order.
        card.findViewById(Resource.getId(screen, "lin_pst_channel_choose")).performClick();
        assertTrue(TestBackend.runUntil(screen::isFinishing));
        GameBackend.Request order = backend.server.requests("/api/v1/order").get(0);
        // The order sends the channel's pw as payWay, and its JSON, including spw, inside
        // custom_data.
        assertEquals("CardPay", order.params.get("payWay").getAsString());
        assertTrue(order.params.get("custom_data").getAsString().contains("\"spw\":\"visa\""));
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The newest dialog must hold a WebView that loaded the backend's /web/pay/ page.
        assertTrue(shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl()
                .startsWith(backend.server.getBaseUrl() + "/web/pay/"));
        // No result is reported yet, because only the pay page has opened.
        assertFalse(result.done);
    }

    /**
     * A depth-first search for the first WebView under the view; returns null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
