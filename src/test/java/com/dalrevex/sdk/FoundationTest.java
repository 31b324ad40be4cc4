/*
 * Checks three small SDK building blocks under Robolectric: how DispatcherManager routes outcomes
 * to callbacks, how LanguageStorage's game language falls back until one is stored, and what
 * Resource.getStyleable gives for names it can't find.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.storage.LanguageStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void dispatcherManagerRoutesByCallbackKind() {
        final List<String> seen = new ArrayList<>();
        DispatcherCallback<String> callback = new DispatcherCallback<String>() {
            @Override
            public void onSuccess(String msg, String data) {
                seen.add("success " + data);
            }

            @Override
            public void onFailure(int code, String msg) {
                seen.add("failure " + code);
            }

            @Override
            public void onError(Exception e) {
                seen.add("error " + e.getMessage());
            }
        };
        // A success-only receiver: DispatcherManager takes it for every kind of outcome, but the
        // failure sent to it below is dropped, so the expected list has no entry for code 1.
        DispatcherSuccess<String> successOnly = (msg, data) -> seen.add("only " + data);

        DispatcherManager.getInstance().onSuccess(callback, "ok", "a");
        DispatcherManager.getInstance().onFailure(callback, 101, "bad token");
        DispatcherManager.getInstance().onError(callback, new Exception("down"));
        DispatcherManager.getInstance().onSuccess(successOnly, "ok", "b");
        DispatcherManager.getInstance().onFailure(successOnly, 1, "ignored");

        // The order matches the calls, so each dispatch reached its callback before the next call
        // was made.
        assertEquals(List.of("success a", "failure 101", "error down", "only b"), seen);
    }

    @Test
    public void gameLanguageDefaultsToLocaleUntilSet() {
        Context context = RuntimeEnvironment.getApplication();
        // en_US is the test environment's locale, used while nothing is stored; once set, the
        // stored value wins.
        assertEquals("en_US", LanguageStorage.getGameLanguage(context));
        LanguageStorage.setGameLanguage(context, "th_TH");
        assertEquals("th_TH", LanguageStorage.getGameLanguage(context));
    }

    @Test
    public void styleableLookupGivesZeroForAMissingName() {
        // 0 both for an unknown attribute in the SDK's package and for a package that doesn't
        // exist, rather than an exception.
        assertEquals(0, Resource.getStyleable("com.dalrevex.sdk", "UnionCircleView_no_such_attr"));
        assertEquals(0, Resource.getStyleable("com.example.missing", "UnionCircleView_outer_content_drawable"));
    }
}
