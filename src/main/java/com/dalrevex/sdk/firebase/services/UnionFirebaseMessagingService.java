package com.dalrevex.sdk.firebase.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;

/**
 * Turns FCM notification payloads into local notifications. Data-only messages are logged and
 * nothing is shown.
 */
public class UnionFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when the FCM registration token is generated or refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Logger.print("UnionFirebaseMessagingService - onNewToken", "Refreshed token: ", token);
        sendRegistrationToServer(token);
    }

    /**
     * Receive the message.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.print("UnionFirebaseMessagingService - onMessageReceived", "From: ", remoteMessage.getFrom());

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Only messages with a notification payload produce a visible notification.
        if (null != notification) {
            Logger.print("UnionFirebaseMessagingService - onMessageReceived",
                    "Message Notification Body: " + notification.getBody());
            sendNotification(notification.getTitle(), notification.getBody());
        }
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        // Without a current activity there is no class for the tap to reopen, so the message is
        // dropped.
        if (null == LifecycleCallback.CREATE.getCurrentActivity()) {
            return;
        }

        // Tapping reopens the activity class that was current on arrival. CLEAR_TOP brings an
        // existing instance forward and removes activities above it.
        Intent intent = new Intent(this, LifecycleCallback.CREATE.getCurrentActivity().getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        int icon = Resource.getDrawable(getApplicationContext(), "ic_launcher");
        // Fall back to the mipmap launcher icon, then to the default launcher drawable
        if (icon == 0) {
            icon = Resource.getMipmap(getApplicationContext(), "ic_launcher");
            if (icon == 0) {
                icon = Resource.getDrawable(getApplicationContext(), "ic_default_launcher");
            }
        }
        // Every icon lookup returned 0. A notification cannot be built without a small icon, so
        // nothing is shown.
        if (icon == 0) {
            return;
        }

        // The UNION_APP_ID metadata value doubles as the channel id. The builder and the channel
        // below must use the same id, or the notification is not shown on Oreo and later.
        String unionChannelId = MetaData.getInstance(getApplicationContext()).getValue("UNION_APP_ID");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, unionChannelId)
                        .setSmallIcon(icon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel that already exists is harmless, so this runs on every
            // notification.
            NotificationChannel channel = new NotificationChannel(unionChannelId,
                    "Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
