/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk, not served by any registry here): only
 * the members the adjust module calls. It keeps what it is given (config, session parameters,
 * events) in memory instead of sending it, and hands the app the attribution its server would send.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    private static AdjustConfig config;
    private static String adid;
    private static boolean resumed;
    private static AdjustAttribution attribution;
    private static final Map<String, String> sessionParameters = new LinkedHashMap<>();
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    /**
     * Starts the SDK with the app's config; the device gets its Adjust id here.
     */
    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            // Made locally at once; the real SDK receives the adid from Adjust's server after
            // tracking the install, so it may be null after onCreate.
            adid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized void onResume() {
        // Only a flag here; the real onResume starts session tracking.
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionParameters.put(key, value);
    }

    /**
     * Keeps a valid event of a started SDK; others are dropped, as the SDK does.
     */
    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null || event == null || !event.isValid()) {
            return;
        }
        trackedEvents.add(event);
    }

    /**
     * The device's Adjust id, or null before onCreate.
     */
    public static synchronized String getAdid() {
        return adid;
    }


    /**
     * The events the SDK kept, oldest first.
     */
    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    /**
     * What the Adjust server sends for this install: kept, and handed to the app's listener.
     */
    public static void deliverAttribution(AdjustAttribution newAttribution) {
        OnAttributionChangedListener listener;
        synchronized (Adjust.class) {
            attribution = newAttribution;
            listener = config == null ? null : config.getOnAttributionChangedListener();
        }
        if (listener != null) {
            listener.onAttributionChanged(newAttribution);
        }
    }
}
