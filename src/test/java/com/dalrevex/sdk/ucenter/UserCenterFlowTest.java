/*
 * Drives the user-center screens end to end under Robolectric. Each test sets up any state it
 * needs over the HTTP API, then calls a UserCenter launch method from a plain host activity. It
 * builds the UserCenterActivity from the intent that launch recorded, then types into and clicks
 * views found by resource name until the expected fragment is on top. Waits go through
 * TestBackend.runUntil, and clicks idle the main looper so posted work runs before the next check.
 * Results are read from the Reply callbacks, from AuthManager and from the requests and mail the
 * test server recorded, with a fresh backend and an emptied saved-account table for every test.
 */
package com.dalrevex.sdk.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.ucenter.persistent.AccountEntity;
import com.dalrevex.sdk.ucenter.ui.UserCenterActivity;
import com.dalrevex.sdk.ucenter.ui.fgts.AccountDeleteCertifiedFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.AccountDeleteDirectionFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.AccountDeleteSuccessFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.AccountDeleteTermFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.CaptchaFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.LoadBindFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.LoginFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.QuickLoginFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.RegisterFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.RegisterGuideFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.RegisterSuccessFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.SetUserInfoFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.VisitorFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.profile.AccountTabPageFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.profile.GameTabPageFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.profile.MessageTabPageFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.profile.ProfileFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.profile.WelfareFragment;
import com.dalrevex.sdk.ucenter.widget.adapter.RechargeWelfareAdapter;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The user-center flows, driven through their screens from UserCenter's launch methods against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2", shadows = ShadowRetrofitBuilder.class)
public class UserCenterFlowTest {
    /**
     * The one address every flow signs in, registers or revokes with; lastCode and the mailbox
     * checks look codes up under it.
     */
    private static final String EMAIL = "ann@example.com";
    /**
     * The anonymous subclass keeps the generic type Resp<UnionUser> at run time so the HTTP calls
     * can parse replies into it; the sign-in and visitor calls share it.
     */
    private static final TypeToken<Resp<UnionUser>> USER = new TypeToken<Resp<UnionUser>>() {
    };

    /**
     * Started anew in setUp and stopped in tearDown; backend.server holds the requests and mailed
     * codes the tests check.
     */
    private TestBackend backend;
    /**
     * Caller of the launch methods; its shadow records the activity intents they start, which
     * openUi picks up.
     */
    private Activity host;
    /**
     * Set only by openUi, so top(), type() and click() need openUi to have run first.
     */
    private ActivityController<UserCenterActivity> controller;
    /**
     * Reassigned after recreate(), since the earlier instance is destroyed and its fragment
     * manager no longer holds the live page.
     */
    private UserCenterActivity ui;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // setup() takes the host through create, start and resume before anything launches from
        // it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(host, backend.context);
        // Deletes every saved account so no earlier state leaks in: the login test expects exactly
        // one saved entry afterwards, and the quick-login test inserts its own on purpose.
        for (AccountEntity entity : savedAccounts()) {
            UserCenter.getLocalDatabase(host).delete(entity);
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    // ------------------------------------------------------------------ helpers

    private List<AccountEntity> savedAccounts() {
        // getList answers through a callback and the list is returned right after the call, so
        // only entries delivered before getList returns are counted; this needs the callback to
        // run synchronously.
        final List<AccountEntity> list = new ArrayList<>();
        UserCenter.getLocalDatabase(host).getList(host, new DispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String msg, List<AccountEntity> data) {
                list.addAll(data);
            }
        });
        return list;
    }

    /** Signs in through the HTTP surface with a mailed code, as an earlier session would have. */
    private UnionUser signInByMail(String email) {
        // The send's Reply is never awaited; the wait on the mailbox below is what shows the code
        // went out.
        UnionHttpApi.sendCaptchaToEmail(host, new SendGuardCode(email, "goat_login"), new Reply<None>(), new TypeToken<Resp<None>>() {
        });
        // Any code in the mailbox ends the wait, and lastCode then takes the newest one.
        TestBackend.runUntil(() -> !backend.server.mailbox(email).isEmpty());
        // The email and code travel as a JSON string inside LoginWithBindThird.
        JsonObject data = new JsonObject();
        data.addProperty("email", email);
        data.addProperty("captcha", lastCode(email));
        Reply<UnionUser> reply = new Reply<>();
        UnionHttpApi.signInWithBindThird(host, new LoginWithBindThird("goat", data.toString()), reply, USER);
        // Callers use the returned user's id, token and nickname as the expected values of their
        // checks.
        return reply.await().data;
    }

    private String lastCode(String email) {
        // The newest code is the last entry; an empty mailbox gives index -1, which List.get
        // rejects with an IndexOutOfBoundsException.
        List<String> codes = backend.server.mailbox(email);
        return codes.get(codes.size() - 1);
    }

    /** Starts the UserCenterActivity that the launch asked for. */
    private void openUi() {
        // The launch methods only ask host to start the activity; Robolectric records that intent
        // instead of starting it, so the test waits for it to appear.
        assertTrue(TestBackend.runUntil(() -> shadowOf(host).peekNextStartedActivity() != null));
        // get, unlike peek, removes the intent from the queue, so a later openUi waits for a new
        // launch.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Builds and resumes the activity from the recorded intent, so it sees whatever extras the
        // launch put there.
        controller = Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
        ui = controller.get();
        // Runs work the activity posted while starting, such as pending fragment commits, before
        // the first look at top().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        // Ids are resolved by name through Resource.getId against ui, so this and the helpers
        // below need openUi first.
        return ui.getSupportFragmentManager().findFragmentById(Resource.getId(ui, "flt_place_holder"));
    }

    private void waitFor(Class<? extends Fragment> page) {
        // The failure message names the page actually shown, e.g. "no CaptchaFgt but
        // LoginFgt{...}".
        assertTrue("no " + page.getSimpleName() + " but " + top(), TestBackend.runUntil(() -> page.isInstance(top())));
    }

    private <V extends View> V view(Fragment fragment, String id) {
        // requireView throws IllegalStateException if the fragment's view is not created yet.
        return fragment.requireView().findViewById(Resource.getId(ui, id));
    }

    private void type(String id, String text) {
        // Sets the text directly with no key events; text watchers on the field still see the
        // change.
        this.<TextView>view(top(), id).setText(text);
    }

    private void click(Fragment fragment, String id) {
        // performClick calls the listener even on a disabled view, so this check keeps the test
        // from pressing a button a user could not.
        assertTrue(id + " is disabled", view(fragment, id).isEnabled());
        view(fragment, id).performClick();
        // Idling runs what the click posted, such as fragment transactions, before the caller's
        // next look at top().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String id) {
        click(top(), id);
    }

    private <T extends Fragment> T page(Fragment parent, Class<T> type) {
        // Profile pages live in the parent's child fragment manager, not in flt_place_holder, so
        // they are looked up there; the wait wants one whose view exists.
        TestBackend.runUntil(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) return true;
            }
            return false;
        });
        // The runUntil result is not checked: after the wait this pass returns any matching
        // fragment, built or not, and fails only when there is none.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void clickTab(int position) {
        RecyclerView tabs = view(top(), "rv_tab");
        // The tab must be laid out: findViewHolderForAdapterPosition gives null for an unbound
        // position, which ends here in a NullPointerException.
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ flows

    @Test
    public void emailLoginWithTheIssuedCodeSignsInAndSavesTheAccount() {
        Reply<UnionUser> signIn = new Reply<>();
        UserCenter.launchLoginUserCenterUI(host, signIn);
        openUi();
        waitFor(LoginFgt.class);

        type("et_email_address", EMAIL);
        click("btn_login_confirm");
        waitFor(CaptchaFgt.class);
        // The code page must name the address the code went to; on failure the message prints the
        // view.
        assertTrue(view(top(), "tv_captcha_desc").toString(), this.<TextView>view(top(), "tv_captcha_desc").getText().toString().contains(EMAIL));
        // The code is the one the test server mailed for EMAIL when btn_login_confirm was pressed.
        type("cv_captcha", lastCode(EMAIL));
        click("btn_captcha_confirm");
        waitFor(LoadBindFgt.class);
        click("btn_select_positive");

        assertTrue(signIn.await().done);
        assertEquals(EMAIL, signIn.data.getUnion());
        assertTrue(ui.isFinishing());
        // The new session must be the user the callback received.
        assertEquals(signIn.data.getUserId(), AuthManager.currentLoginUser(host).getUserId());
        // setUp emptied the table, so exactly one entry means this login saved one account with
        // the same email and token.
        List<AccountEntity> saved = savedAccounts();
        assertEquals(1, saved.size());
        assertEquals(EMAIL, saved.get(0).email);
        assertEquals(signIn.data.getToken(), saved.get(0).token);
    }

    @Test
    public void recreatedUserCenterKeepsItsOnePage() {
        // Recreation rebuilds the activity while the fragment manager restores its page; the
        // checks catch the first page being added a second time.
        UserCenter.launchLoginUserCenterUI(host, new Reply<UnionUser>());
        openUi();
        waitFor(LoginFgt.class);

        // recreate() keeps the controller but gives it a new activity, so ui must be reassigned
        // before top() is used.
        ui = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(LoginFgt.class);
        // Two back stack entries or two LoginFgt instances would mean the page was added again on
        // top of the restored one.
        assertEquals(1, ui.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, ui.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LoginFgt).count());
    }

    @Test
    public void quickLoginSignsInWithTheSavedAccount() {
        // The earlier session is made over HTTP, saved locally and then logged out, so the launch
        // finds a saved account but no signed-in user.
        UnionUser earlier = signInByMail(EMAIL);
        UserCenter.getLocalDatabase(host).insertOrUpdate(earlier);
        AuthManager.logout(host);

        Reply<UnionUser> signIn = new Reply<>();
        UserCenter.launchLoginUserCenterUI(host, signIn);
        openUi();
        waitFor(QuickLoginFgt.class);
        // The quick-login page must show the saved account's email.
        assertEquals(EMAIL, this.<TextView>view(top(), "tv_acw_current").getText().toString());
        click("btn_account_choose");

        // code 0 is the success this check expects, and AuthManager must hold the earlier token
        // taken from the saved account.
        assertEquals(0, signIn.await().code);
        assertEquals(earlier.getUserId(), signIn.data.getUserId());
        assertEquals(earlier.getToken(), AuthManager.currentLoginUser(host).getToken());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void registerGoesThroughToSuccessAndFiresBindG() {
        // Starts as a visitor; its id is kept to check that binding attaches the email to that
        // same account.
        Reply<UnionUser> visitor = new Reply<>();
        UnionHttpApi.signInWithVisitorId(host, new UnionReqBody(), visitor, USER);
        String visitorId = visitor.await().data.getUserId();
        Reply<UnionUser> bindG = new Reply<>();
        // The second Reply is the bind callback checked below; the first and third are not checked
        // by this test.
        UserCenter.launchProfileUserCenterUI(host, new Reply<UnionUser>(), bindG, new Reply<None>());
        openUi();
        waitFor(VisitorFgt.class);

        click("btn_reg_choose");
        waitFor(RegisterGuideFgt.class);
        click("btn_skip");
        waitFor(RegisterFgt.class);
        type("et_email_address", EMAIL);
        type("et_email_address_confirm", EMAIL);
        click("btn_reg_confirm");
        waitFor(CaptchaFgt.class);

        // A wrong code shows the server's message and leaves the user on the code page.
        String code = lastCode(EMAIL);
        // Changes only the first digit so the code is surely wrong: e.g. "4821" becomes "0821" and
        // "0821" becomes "1821".
        type("cv_captcha", (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        click("btn_captcha_confirm");
        // The toast must carry this exact text, and the page must stay on CaptchaFgt.
        assertTrue(TestBackend.runUntil(() -> "Verification code is wrong or expired".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(top() instanceof CaptchaFgt);

        type("cv_captcha", code);
        click("btn_captcha_confirm");
        waitFor(SetUserInfoFgt.class);
        RecyclerView avatars = view(top(), "gv_avatar_choose");
        // Waits for six avatars to load before the nickname is typed and confirmed.
        assertTrue(TestBackend.runUntil(() -> avatars.getAdapter().getItemCount() == 6));
        type("et_initial_data_nick", "Ann");
        click("btn_confirm_data");
        waitFor(RegisterSuccessFgt.class);

        assertTrue(bindG.await().done);
        // The bound user keeps the visitor's id and now carries the email and the typed nickname.
        assertEquals(visitorId, bindG.data.getUserId());
        assertEquals(EMAIL, bindG.data.getUnion());
        assertEquals("Ann", bindG.data.getUnionUserInfo().nickname);
        // The activity finishes only when the success page's button is pressed.
        click("btn_reg_confirm_confirm");
        assertTrue(ui.isFinishing());
    }

    @Test
    public void profileShowsTheUserAndLogoutFiresTheCallback() {
        // The user signed in here gives the nickname expected on the profile.
        UnionUser user = signInByMail(EMAIL);
        Reply<None> logout = new Reply<>();
        UserCenter.launchProfileUserCenterUI(host, new Reply<UnionUser>(), new Reply<UnionUser>(), logout);
        openUi();
        waitFor(ProfileFgt.class);
        Fragment profile = top();
        assertEquals(user.getUnionUserInfo().nickname, this.<TextView>view(profile, "tv_name").getText().toString());

        // Tab positions used here: 1 games, 4 messages, 2 account, as the pages found after each
        // click show.
        clickTab(1);
        GameTabPageFgt games = page(profile, GameTabPageFgt.class);
        assertTrue(TestBackend.runUntil(() -> this.<TextView>view(games, "tv_game_name").getText().length() > 0));
        // The expected name is built from the gameid header of the first gameList request, e.g. a
        // header of 7 gives "Game 7".
        assertEquals("Game " + backend.server.requests("/api/v1/userAccount/gameList").get(0).headers.get("gameid"),
                this.<TextView>view(games, "tv_game_name").getText().toString());

        // The server's welcome message: unread dot on the tab, then its details.
        RecyclerView tabs = view(profile, "rv_tab");
        // The unread dot on tab 4 must show before that tab is opened.
        assertTrue(TestBackend.runUntil(() -> tabs.findViewHolderForAdapterPosition(4).itemView
                .findViewById(Resource.getId(ui, "v_unread")).getVisibility() == View.VISIBLE));
        clickTab(4);
        MessageTabPageFgt messages = page(profile, MessageTabPageFgt.class);
        RecyclerView list = view(messages, "rv_list");
        // Advances the clock by the page's own delayTime so anything it shows after that delay is
        // there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(messages.delayTime()));
        assertTrue(TestBackend.runUntil(() -> list.getChildCount() == 1));
        // The row click is not idled; the runUntil below waits until the details show.
        list.getChildAt(0).performClick();
        assertTrue(TestBackend.runUntil(() -> view(messages, "lly_details").getVisibility() == View.VISIBLE));
        assertEquals("Welcome", this.<TextView>view(messages, "tv_title").getText().toString());
        assertTrue(this.<TextView>view(messages, "tv_describe").getText().toString().startsWith("Welcome, "));

        clickTab(2);
        AccountTabPageFgt account = page(profile, AccountTabPageFgt.class);
        assertEquals(EMAIL, this.<TextView>view(account, "tv_email").getText().toString());
        click(account, "btn_user_center_account_logout");
        // The logout button opens a confirm dialog; the logout callback is awaited only after its
        // confirm button is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(Resource.getId(ui, "btn_notice_confirm")).performClick();

        assertTrue(logout.await().done);
        assertTrue(ui.isFinishing());
        // After logout no access token is left.
        assertFalse(AuthManager.accessTokenIsExist(host));
    }

    @Test
    public void revokeEndsOnTheSuccessPageAndFiresTheCallback() {
        // Signs in first so the account being revoked has a mailbox for its code.
        signInByMail(EMAIL);
        Reply<None> revoke = new Reply<>();
        UserCenter.launchRevokeAccount(host, revoke);
        openUi();
        waitFor(AccountDeleteCertifiedFgt.class);
        // Waits until the page has asked canDeleteAccount before anything is pressed.
        assertTrue(TestBackend.runUntil(() -> !backend.server.requests("/api/v1/canDeleteAccount").isEmpty()));

        // Counts the mail before the first tv_right, so the check below sees exactly one new code,
        // e.g. 1 from the sign-in becomes 2.
        int mailed = backend.server.mailbox(EMAIL).size();
        // tv_right serves twice on this page: the first press sends the code and shows cv_captcha,
        // the second submits the typed code.
        click("tv_right");
        assertTrue(TestBackend.runUntil(() -> view(top(), "cv_captcha").getVisibility() == View.VISIBLE));
        assertEquals(mailed + 1, backend.server.mailbox(EMAIL).size());
        type("cv_captcha", lastCode(EMAIL));
        click("tv_right");
        waitFor(AccountDeleteTermFgt.class);
        click("btn_select_positive");
        waitFor(AccountDeleteDirectionFgt.class);
        click("tv_right");
        waitFor(AccountDeleteSuccessFgt.class);

        // The callback and the cleared token are checked on the success page, before its button
        // finishes the activity.
        assertTrue(revoke.await().done);
        assertFalse(AuthManager.accessTokenIsExist(host));
        click("btn_reg_confirm_confirm");
        assertTrue(ui.isFinishing());
    }

    @Test
    public void welfareClaimsTheTappedReward() {
        signInByMail(EMAIL);
        UserCenter.launchProfileUserCenterUI(host, new Reply<UnionUser>(), new Reply<UnionUser>(), new Reply<None>());
        openUi();
        waitFor(ProfileFgt.class);
        WelfareFragment welfare = page(top(), WelfareFragment.class);
        RecyclerView rows = view(welfare, "rv_content");
        // Needs five rows with more than one bound, because the taps below look up the holders at
        // positions 0 and 1.
        assertTrue(TestBackend.runUntil(() -> rows.getAdapter().getItemCount() == 5 && rows.getChildCount() > 1));

        // Level 2 is above the new user's level 1: only a notice.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(Resource.getId(ui, "iv_gift")).performClick();
        assertTrue(TestBackend.runUntil(() -> Resource.getStringValue(ui, "union_required_level_not_met").equals(ShadowToast.getTextOfLatestToast())));

        // A reward tapped and then cancelled is not the one a later confirm claims.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(Resource.getId(ui, "iv_gift")).performClick();
        // Idling lets the dialog show, so getLatestDialog returns it and not an earlier one.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(Resource.getId(ui, "btn_notice_cancel")).performClick();

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(Resource.getId(ui, "iv_diamond")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(Resource.getId(ui, "btn_notice_confirm")).performClick();

        assertTrue(TestBackend.runUntil(() -> Resource.getStringValue(ui, "union_gift_has_been_sent").equals(ShadowToast.getTextOfLatestToast())));
        // The claim sent levelType "1" for row 0, and afterwards that row's left status reads 2.
        assertEquals("1", backend.server.requests("/api/v1/userAccount/earnReward").get(0).params.get("levelType").getAsString());
        assertEquals(2, ((RechargeWelfareAdapter) rows.getAdapter()).get(0).getLeftStatus());
    }

    @Test
    public void welfareFadeTakesEachNewAlpha() throws Exception {
        signInByMail(EMAIL);
        UserCenter.launchProfileUserCenterUI(host, new Reply<UnionUser>(), new Reply<UnionUser>(), new Reply<None>());
        openUi();
        waitFor(ProfileFgt.class);
        WelfareFragment welfare = page(top(), WelfareFragment.class);
        // Reached by reflection as alphaIcon(float, long); renaming it or changing its parameters
        // makes getDeclaredMethod throw NoSuchMethodException.
        Method fade = WelfareFragment.class.getDeclaredMethod("alphaIcon", float.class, long.class);
        fade.setAccessible(true);

        // Fades to 0 over 100 ms, then idles 200 ms so that fade has ended before the fade back to
        // 1 starts.
        fade.invoke(welfare, 0f, 100L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        fade.invoke(welfare, 1f, 100L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The final alpha must be the last target, 1, within 0.01.
        assertEquals(1f, view(welfare, "cly_line_container").getAlpha(), 0.01f);
    }
}
