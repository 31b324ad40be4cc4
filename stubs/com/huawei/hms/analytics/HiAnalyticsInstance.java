/*
 * Stand-in for the HMS analytics kit's analytics object (com.huawei.hms.analytics, not served by
 * any registry here): keeps each event with its parameters; the AAID is made on first use.
 */
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Pair;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HiAnalyticsInstance {
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private String aaid;

    HiAnalyticsInstance() {
    }

    public synchronized void onEvent(String eventId, Bundle params) {
        events.add(new Pair<>(eventId, params));
    }

    /**
     * The app instance's analytics id.
     */
    public synchronized Task<String> getAAID() {
        // The id is kept only in memory, so each process start gets a new one, while the HMS AAID
        // persists across launches.
        if (aaid == null) {
            aaid = UUID.randomUUID().toString();
        }
        return Task.forResult(aaid);
    }
}
