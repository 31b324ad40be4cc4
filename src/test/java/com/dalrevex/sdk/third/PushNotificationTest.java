/*
 * Sends two Firebase messages straight to UnionFirebaseMessagingService and counts the
 * notifications posted through the system NotificationManager. A data-only message must post
 * nothing. A notification message must post exactly one, with the title and body from the message.
 */
package com.dalrevex.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.firebase.services.UnionFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Both messages carry the same title and body keys, and only the gcm.n.e flag differs, so that
     * flag alone decides whether the message counts as a notification message.
     */
    private static RemoteMessage message(boolean withNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("gcm.n.title", "Server up");
        bundle.putString("gcm.n.body", "Maintenance is over");
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationMessagePostsNotificationAndDataMessageDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        UnionFirebaseMessagingService service = Robolectric.buildService(UnionFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message(false));
        // No notification may be posted for the data-only message, which also keeps the next count
        // at exactly one.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        service.onMessageReceived(message(true));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // Index 0 is the only notification, because the first message posted none.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Server up", shadowOf(notification).getContentTitle());
        assertEquals("Maintenance is over", shadowOf(notification).getContentText());
    }
}
