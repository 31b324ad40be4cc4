/*
 * Replaces SDKBase's static callBack under Robolectric, so every answer the SDK sends there is
 * kept as an Answer in a static list in call order and does not reach the native layer. Tests read
 * answers to see which api answered, with which code, message and data.
 */
package com.dalrevex.sdk.base.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game's native library union-sdk: keeps every SDKBase.callBack the SDK makes.
 * Needs SDKBase instrumented: @Config(shadows = ShadowSDKBase.class, instrumentedPackages = ShadowSDKBase.CLASS).
 */
@Implements(SDKBase.class)
public class ShadowSDKBase {
    /**
     * instrumentedPackages takes class names as strings, so this must match SDKBase's fully
     * qualified name exactly.
     */
    public static final String CLASS = "com.dalrevex.sdk.base.api.SDKBase";

    /** The answers so far, oldest first. */
    public static final List<Answer> answers = new ArrayList<>();

    @Implementation
    protected static void callBack(String api, int code, String msg, String data) {
        // Locks on the list so callBack calls from several threads cannot corrupt the ArrayList;
        // readers should hold the same lock.
        synchronized (answers) {
            answers.add(new Answer(api, code, msg, data));
        }
    }

    /** One callBack(api, code, msg, data). */
    public static final class Answer {
        public final String api;
        public final int code;
        public final String msg;
        public final String data;

        Answer(String api, int code, String msg, String data) {
            this.api = api;
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        @Override
        public String toString() {
            // The text mirrors the original call, with msg in quotes, so assertion failures show
            // readable answers.
            return "callBack(" + api + ", " + code + ", \"" + msg + "\", " + data + ")";
        }
    }
}
