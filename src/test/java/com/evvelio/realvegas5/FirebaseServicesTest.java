/*
 * Checks the two messaging services. FirebaseMessagingService2 turns a data push into a
 * notification on the offers or reminders channel and logs it to analytics; a tap on an offer
 * stores the offer in AppActivity and cancels the notification. FirebaseInstanceIdService2
 * subscribes to the main topic on token refresh and tells the scripts only while FirebaseManager
 * is initialized and not paused.
 */
package com.evvelio.realvegas5;

import static com.evvelio.realvegas5.Scripts.logs;
import static com.evvelio.realvegas5.Scripts.received;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest
{
    private ActivityController<AppActivity> controller;
    private NotificationManager manager;

    @Before
    public void setUp()
    {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        received();
    }

    /**
     * Arguments alternate key, value, so the count must be even. Each call starts a new service
     * and delivers one message.
     */
    private static void push(String... keysAndValues)
    {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(FirebaseMessagingService2.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void anOfferIsPostedTrackedAndItsTapStoresTheOffer()
    {
        // A push with an offerId is posted on the offers channel, and its tap intent carries the
        // offer and the notification id.
        push("title", "Bonus", "message", "Free coins", "offerId", "gold");

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("offers", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("gold", tap.getStringExtra("offerId"));
        // 1 is the default, and it is also the reminder id, so a real offer id must differ from
        // it.
        int id = tap.getIntExtra("notificationId", 1);
        assertNotEquals(1, id);
        assertEquals(notification, shadowOf(manager).getNotification(id));
        assertEquals(asList("logEvent push_notification_handled null"), logs(FirebaseAnalytics.TAG));

        // Delivering the tap to the running activity stores the offer and cancels the
        // notification, leaving none.
        controller.newIntent(tap);
        assertEquals("gold", controller.get().offerId);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aReminderReplacesIdOneAndAPushWithoutMessageShowsNothing()
    {
        // Without an offerId the push becomes a reminder with id 1 on the reminders channel. The
        // second push has no message, so it shows nothing and logs no analytics event.
        push("title", "Come back", "message", "Spins are waiting");
        push("title", "Come back");

        assertEquals(1, shadowOf(manager).size());
        assertEquals("reminders", shadowOf(manager).getNotification(1).getChannelId());
        assertEquals(1, logs(FirebaseAnalytics.TAG).size());
    }

    @Test
    public void tokenRefreshSubscribesToMainAndReachesTheScriptsOnlyWhenInitialized()
    {
        FirebaseManager.init();
        FirebaseInstanceIdService2 service = Robolectric.setupService(FirebaseInstanceIdService2.class);
        // setInitialized comes after the service starts and before the refresh, so the refresh
        // reaches the scripts.
        FirebaseManager.setInitialized();
        service.onTokenRefresh();
        assertEquals(asList("subscribeToTopic main"), logs(FirebaseMessaging.TAG));
        assertEquals(asList("FirebaseManager.onDeviceTokenUpdated()"), received());

        // While paused, a refresh sends no script. The resume afterwards undoes the pause, which
        // is static state shared with later tests.
        FirebaseManager.pauseConnection();
        service.onTokenRefresh();
        assertEquals(asList(), received());
        FirebaseManager.resumeConnection();
    }
}
