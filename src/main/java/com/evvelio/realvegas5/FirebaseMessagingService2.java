/*
 * Turns incoming Firebase data messages into system notifications that open AppActivity. A message
 * without both title and message is ignored. A message with an offerId gets its own notification
 * ID, request code and "offers" channel. Any other message goes to the "reminders" channel with ID
 * 1, so a new reminder replaces the one shown before. Each notification shown is then counted as
 * an analytics event.
 */
package com.evvelio.realvegas5;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingService2 extends FirebaseMessagingService {
    private static Log log = new Log("FirebaseMessagingServ2");

    public FirebaseMessagingService2() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        log.method();

        Map<String, String> data = message.getData();
        log.d("data: " + data);

        String title = data.get("title");
        String messageText = data.get("message");

        if (title == null || messageText == null) {
            return;
        }

        String offerId = data.get("offerId");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        Intent resultIntent = new Intent(this, AppActivity.class);
        // SINGLE_TOP hands the intent to a running AppActivity at the top of the stack instead of
        // starting a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (offerId != null) {
            resultIntent.putExtra("offerId", offerId);
        }

        final int timestamp = 1527692642;
        // The ID is the number of seconds elapsed since a fixed epoch-second constant; for
        // example, 1000 seconds after it gives 1000. Offers that arrive in the same second share
        // an ID.
        int notificationId = (int) (System.currentTimeMillis() / 1000 - timestamp);
        // A distinct request code keeps FLAG_UPDATE_CURRENT from overwriting the extras of another
        // offer's pending intent.
        int requestCode = notificationId;
        if (offerId == null) {
            notificationId = 1;
            requestCode = 1;
        }
        log.d("notificationId: " + notificationId);
        resultIntent.putExtra("notificationId", notificationId);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder builder;
        // Android 8 and later require a channel, and one is created only when
        // getNotificationChannel finds none with that ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = offerId != null ? "offers" : "reminders";
            String name = offerId != null ? "Special Offers" : "Reminders";
            log.d("channelId: " + id);
            log.d("channelName: " + name);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(id);
            if (notificationChannel == null) {
                log.d("creating channel");
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(id, name, importance);
                notificationManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(this, id);
        } else {
            builder = new Notification.Builder(this);
        }

        // Auto-cancel dismisses the notification when it is tapped, and BigTextStyle shows the
        // full text when expanded.
        builder
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(messageText)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setStyle(new Notification.BigTextStyle().bigText(messageText))
                .setSound(sound)
                .setAutoCancel(true);

        notificationManager.notify(notificationId, builder.build());

        FirebaseManager.trackEvent("push_notification_handled");
    }
}
