/*
 * Runs the SDK end to end inside Robolectric, taking the host's place. It starts the local
 * backend, sets up the billing product, Play Games sign-in, push token and permissions, builds the
 * Game activity and passes it to the platform proxy's applicationInit and then onCreate. It then
 * feeds each command line to doApi, setDatas or exit. After each command, settle pumps the main
 * looper and calls stack(), which acts out Android's activity and service lifecycle over the
 * screens, requestCodes and services maps. It also prints each new entry of ShadowSDKBase.answers,
 * tracked by the printed index, so every answer is printed once across commands.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.vending.billing.PlayStoreBillingClient;
import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.base.api.ShadowSDKBase;
import com.dalrevex.sdk.standin.GameBackend;
import com.dalrevex.sdk.third.ServiceShadows;
import com.dalrevex.sdk.third.TrackerShadows;
import com.dalrevex.sdk.ucenter.ShadowRetrofitBuilder;
import com.google.android.gms.games.PlayGames;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenvovo.platform.android.game.proxy.ZenvovoActivityStubImpl;
import com.zenvovo.platform.android.game.proxy.ZenvovoCustomManagerImpl;
import com.zenvovo.platform.android.game.proxy.ZenvovoDataManagerImpl;
import com.zenvovo.platform.android.game.proxy.ZenvovoExitManagerImpl;
import com.zenvovo.platform.android.game.proxy.data.ParamsContainer;
import com.zenvovo.platform.android.game.proxy.data.ZenvovoDataTypes;
import com.zenvovo.platform.android.game.proxy.init.IZenvovoInitCallBack;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayCallBack;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The start: does the host's part around the SDK under Robolectric. It starts the backend
 * stand-in, opens the game's activity, starts the plug-in as the Zenvovo platform does, then plays
 * the game's native side: each line of the commands file (-Dcommands, default
 * example/commands.txt) is "api json" (SDKBase.doApi; every callBack is printed),
 * "setDatas TYPE json" (ZenvovoDataManagerImpl.setDatas) or "exit" (ZenvovoExitManagerImpl.exit).
 * Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
// The native library's callBack, Retrofit answering on the main thread as on a device,
// AppsFlyer's event upload (its servers; its internals do not load on a JVM), and Play services'
// push token and in-app review
@Config(shadows = {ShadowSDKBase.class, ShadowRetrofitBuilder.class, TrackerShadows.AppsFlyer.class, ServiceShadows.Fcm.class,
        ServiceShadows.PlayReview.class}, instrumentedPackages = {ShadowSDKBase.CLASS, "retrofit2", "com.appsflyer.internal",
        "com.google.firebase.messaging", "com.google.android.play.core.review"})
public class Start {
    /** Longest wait for a command's first answer; the answers of one command come within QUIET_MS of each other. */
    private static final long WAIT_MS = 4000, QUIET_MS = 400;

    // Screens opened over the game, in order; the last one is the top. The game itself is never in
    // this list, so top() falls back to it when the list is empty.
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The request code of each open screen that was started for a result. */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** The running services of the SDK, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    // Start id handed to each startCommand, shared by all services and pre-incremented, so the
    // first start gets 1.
    private int startIds;
    private ActivityController<Game> game;
    // Index of the next entry of ShadowSDKBase.answers still to print; it only grows, so answers
    // from earlier commands are never printed twice.
    private int printed;

    @Test
    public void run() throws Exception {
        // The default path is relative to the working directory; a missing file makes readAllLines
        // below throw NoSuchFileException after init has already run.
        String file = System.getProperty("commands", "example/commands.txt");
        // What the libraries print (stack traces they catch) goes to a file, the answers to the console
        System.setErr(new PrintStream(new FileOutputStream("target/start-stderr.log"), true));
        TestBackend backend = TestBackend.start();
        say("backend stand-in at " + backend.server.getBaseUrl());
        // The Play Store stand-in's product table; its billing flow ends unpaid.
        PlayStoreBillingClient.reset();
        PlayStoreBillingClient.addProduct("gem.100", BillingClient.ProductType.INAPP, 4_990_000, "USD");
        // The Play Games stand-in's player, who completes the sign-in page the SDK opens on a new device
        PlayGames.answerNextSignIn("player-1");
        // Play services' registration token for this install
        ServiceShadows.Fcm.token = "fcm-" + UUID.randomUUID();
        // The install: Android grants the manifest's normal permissions (POST_NOTIFICATIONS asks the player)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, "com.android.vending.BILLING");

        // setup() creates, starts and resumes the game, so the plug-in's init sees a resumed
        // activity.
        game = Robolectric.buildActivity(Game.class).setup();
        Activity activity = game.get();
        // The callbacks add nothing of their own; results are read from the plug-in's log and
        // ShadowSDKBase.answers instead.
        ZenvovoActivityStubImpl.getInstance().applicationInit(activity, new IZenvovoInitCallBack() {
        }, new IZenvovoSessionCallBack() {
        }, new IZenvovoPayCallBack() {
        });
        ZenvovoActivityStubImpl.getInstance().onCreate(activity);
        // Waits until the plug-in logs its init result, or gives up after WAIT_MS and prints a
        // null result.
        settle(() -> initLog() != null);
        say("init: " + initLog() + " (isInit " + UnionSDK.getInstance().isInit + ")");

        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            say("> " + line);
            // Splits only at the first whitespace, so the JSON may contain spaces: "pay {"a": 1}"
            // gives ["pay", "{"a": 1}"].
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            if (parts[0].equals("exit")) {
                // A one-element array, because the lambda can only change a captured
                // effectively-final variable through it.
                boolean[] exited = {false};
                ZenvovoExitManagerImpl.getInstance().exit(activity, () -> exited[0] = true);
                settle(() -> exited[0]);
                say("  platform: onGameExit " + (exited[0] ? "called" : "not called"));
            } else if (parts[0].equals("setDatas")) {
                // "setDatas TYPE json" leaves TYPE in data[0]; valueOf throws
                // IllegalArgumentException for a name that is not a ZenvovoDataTypes constant.
                String[] data = rest.split("\\s+", 2);
                ParamsContainer params = new ParamsContainer();
                // Every value is read with getAsString, so values must be primitives; a nested
                // JSON object makes it throw. A missing JSON part counts as {}.
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(data.length > 1 ? data[1] : "{}").getAsJsonObject().entrySet()) {
                    params.putString(e.getKey(), e.getValue().getAsString());
                }
                // Counts the role uploads before the call, so only the ones this command caused
                // are awaited and printed.
                int roles = backend.server.requests("/api/v1/userRole").size();
                ZenvovoDataManagerImpl.getInstance().setDatas(activity, ZenvovoDataTypes.valueOf(data[0]), params);
                // Done once at least one new /api/v1/userRole request has arrived; settle then
                // still waits QUIET_MS for more.
                settle(() -> backend.server.requests("/api/v1/userRole").size() > roles);
                say("  platform login JSON: " + ZenvovoCustomManagerImpl.getInstance().getLoginJson());
                // subList(roles, size) keeps just the requests that came during this command.
                for (GameBackend.Request r : backend.server.requests("/api/v1/userRole").subList(roles, backend.server.requests("/api/v1/userRole").size())) {
                    say("  backend got /api/v1/userRole " + r.params);
                }
            } else {
                // Same pattern as role uploads: remembers the answer count, then waits for at
                // least one new callBack.
                int before = ShadowSDKBase.answers.size();
                UnionSDK.getInstance().doApi(parts[0], rest.isEmpty() ? "{}" : rest);
                settle(() -> ShadowSDKBase.answers.size() > before);
            }
        }
        // Runs only after the whole file is played; an exception from any command skips it.
        backend.stop();
    }

    /** The plug-in's own log line with the init result, or null before it comes. */
    private static String initLog() {
        // Returns the first message under the plug-in's tag that starts with "sdk:", which is its
        // init result.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZenvovoActivityStubImpl")) {
            if (item.msg.startsWith("sdk:")) {
                return item.msg;
            }
        }
        return null;
    }

    /**
     * Lets the main looper run (its clock kept with real time) and plays Android's activity stack,
     * printing each callBack as it comes, until done holds and nothing more came for QUIET_MS, or
     * WAIT_MS passed without done.
     */
    private void settle(java.util.function.BooleanSupplier done) throws Exception {
        // last moves forward whenever something was opened, closed, started or printed, so the
        // quiet window restarts on each new sign of activity.
        long start = System.currentTimeMillis(), last = start;
        while (true) {
            // Advances the looper clock by 10 ms and runs what is due; together with the 10 ms
            // sleep below, this keeps the looper clock close to wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Non-short-circuit | so printAnswers still runs when stack() reports a change; with
            // || the answers of that pass would wait for the next one.
            if (stack() | printAnswers()) {
                last = System.currentTimeMillis();
            }
            long now = System.currentTimeMillis();
            // Once done holds, only quiet counts: done true at 1000 ms with the last change at 900
            // ms returns after 1300 ms. While done is false, it returns after 4000 ms in any case.
            if (done.getAsBoolean() ? now - last > QUIET_MS : now - start > WAIT_MS) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private boolean printAnswers() {
        boolean any = false;
        // Reads size and entries under the list's own lock, so a writer holding that lock cannot
        // change the list mid-loop.
        synchronized (ShadowSDKBase.answers) {
            for (; printed < ShadowSDKBase.answers.size(); printed++) {
                say("  " + ShadowSDKBase.answers.get(printed));
                any = true;
            }
        }
        return any;
    }

    /**
     * Android's part: stops and starts the SDK's services it asks for, opens the app's screens
     * over the game, and when the top one finishes, closes it, hands its result to the screen that
     * asked for one and resumes what is under it. A library's web page (Facebook's dialog) needs
     * its server, which this machine can't reach: the player closes it.
     */
    @SuppressWarnings("unchecked")
    private boolean stack() throws Exception {
        boolean changed = false;
        // Only components whose class name begins with the app's package plus a dot count as the
        // SDK's own.
        String sdk = RuntimeEnvironment.getApplication().getPackageName() + ".";
        Intent intent;
        // Stops are handled before starts, so a service stopped and restarted in one pass gets a
        // fresh controller.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        // The first start of a class builds and creates it; later starts reuse that controller and
        // only deliver onStartCommand with flags 0 and the next id.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName c = intent.getComponent();
            if (c == null || !c.getClassName().startsWith(sdk)) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(c.getClassName());
            if (service == null) {
                // The service class must be on the test classpath, or Class.forName throws
                // ClassNotFoundException.
                service = Robolectric.buildService((Class<Service>) Class.forName(c.getClassName()), intent).create();
                services.put(c.getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, ++startIds);
            say("  (started " + c.getShortClassName() + ")");
            changed = true;
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Matches a for-result start by filterEquals (action, data, type, component,
            // categories; extras ignored). The matched entry is consumed so the next peek sees the
            // following start.
            ShadowActivity.IntentForResult forResult = shadowOf(top().get()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(top().get()).getNextStartedActivityForResult();
            } else {
                forResult = null;
            }
            ComponentName c = intent.getComponent();
            // Intents for other apps, such as a browser, are reported and dropped; no screen
            // opens.
            if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                say("  (activity for " + intent + " not opened)");
                continue;
            }
            // Pauses the current top before the new screen runs setup.
            top().pause();
            ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) Class.forName(c.getClassName()), intent).setup();
            screens.add(screen);
            if (forResult != null) {
                requestCodes.put(screen.get(), forResult.requestCode);
            }
            say("  (opened " + c.getShortClassName() + ")");
            // Runs what the new screen posted, so a dialog it shows during setup exists before the
            // check below.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog page = ShadowDialog.getLatestDialog();
            // Only a showing dialog owned by a non-SDK screen just opened is dismissed with back;
            // dialogs of the SDK's own screens stay.
            if (!c.getClassName().startsWith(sdk) && page != null && page.isShowing() && page.getOwnerActivity() == screen.get()) {
                page.onBackPressed();
                say("  (the player closed " + page.getClass().getSimpleName() + ")");
            }
            changed = true;
        }
        // Loops so several finished screens stacked on each other all close in one pass, topmost
        // first.
        while (!screens.isEmpty() && top().get().isFinishing()) {
            ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
            done.pause();
            Integer requestCode = requestCodes.remove(done.get());
            if (requestCode != null) {
                // The finished screen is already removed, so top() is the screen below; if that is
                // the game, Game.onActivityResult passes the result on to the plug-in.
                shadowOf(top().get()).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            // Resumes the new top before the finished screen is stopped and destroyed.
            top().resume();
            done.stop().destroy();
            say("  (closed " + done.get().getClass().getSimpleName() + ")");
            changed = true;
        }
        return changed;
    }

    private ActivityController<? extends Activity> top() {
        return screens.isEmpty() ? game : screens.get(screens.size() - 1);
    }

    private static void say(String s) {
        System.out.println(s);
    }

    /** The game's activity: it hands its activity results to the plug-in, as a game does. */
    public static class Game extends Activity {
        /**
         * Forwards every activity result to the plug-in unchanged.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            ZenvovoActivityStubImpl.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
