/*
 * Checks FirebaseManager against the Firebase database, messaging and analytics classes. It covers
 * the connection, server time, user and value listeners, typed writes and reads, pausing the
 * connection, the device token, the guest user id, and analytics events. setUp launches
 * AppActivity, calls init and drains received(), so every test starts with an initialized manager
 * and no pending scripts.
 */
package com.evvelio.realvegas5;

import static com.evvelio.realvegas5.Scripts.launch;
import static com.evvelio.realvegas5.Scripts.logs;
import static com.evvelio.realvegas5.Scripts.received;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest
{
    private AppActivity activity;

    @Before
    public void setUp()
    {
        activity = launch();
        FirebaseManager.init();
        received();
    }

    @Test
    public void connectionAndServerTimeOffsetReachTheScripts()
    {
        // Expected: connected is 'true' and the server time offset is '0'.
        FirebaseManager.initConnectionListener();
        FirebaseManager.initServerTimeOffsetListener();

        assertEquals(asList("FirebaseManager.onConnectionChanged('true')", "FirebaseManager.onServerTimeOffsetChanged('0')"), received());
    }

    @Test
    public void userListenerSkipsItsOwnEchoButHearsOtherWritesUntilRemoved()
    {
        // With no data under the user, the first change carries a JSON-quoted empty value, and
        // callback 6 follows it.
        FirebaseManager.initUserListener("users/a", 6);
        assertEquals(asList("FirebaseManager.onUserDataChanged(\"\\\"\\\"\")", "Native.callback(6, true)"), received());

        // A write through setUserValue is the listener's own echo and sends nothing.
        FirebaseManager.setUserValue("coins", "5", "int");
        assertEquals(asList(), received());
        // The same path written through setValue counts as a change from elsewhere, so the whole
        // user object {"coins":7} arrives and callback 6 fires again.
        FirebaseManager.setValue("users/a/coins", "7", "int");
        assertEquals(asList("FirebaseManager.onUserDataChanged(\"{\\\"coins\\\":7}\")", "Native.callback(6, true)"), received());

        FirebaseManager.removeUserListener();
        FirebaseManager.setValue("users/a/coins", "8", "int");
        assertEquals(asList(), received());
    }

    @Test
    public void setUserValueWritesEachTypeUnderTheUserAndSkipsUnknownTypes()
    {
        // This overload takes no callback id, so only the change event arrives, and received()
        // drops it.
        FirebaseManager.initUserListener("users/b");
        received();
        // Each row holds a type, the value to write and the expected argument of the read-back.
        // The type is also the key, so "int" is written to users/b/int. A string gets one more
        // level of quotes than the other types.
        String[][] cases = { { "int", "5", "\"5\"" }, { "double", "2.5", "\"2.5\"" }, { "boolean", "true", "\"true\"" },
                { "string", "hi", "\"\\\"hi\\\"\"" }, { "object", "{\"b\":1}", "\"{\\\"b\\\":1}\"" } };
        for (String[] c : cases)
        {
            FirebaseManager.setUserValue(c[0], c[1], c[0]);
            FirebaseManager.loadValue("users/b/" + c[0], 1);
            // c[0] names the failing type in the assertion message.
            assertEquals(c[0], "Native.callback(1, " + c[2] + ")", received().get(0));
        }

        // The type "undefined" deletes the key, and the unknown type "long" writes nothing, so
        // both read back as the empty value.
        FirebaseManager.setUserValue("int", "", "undefined");
        FirebaseManager.setUserValue("long", "5", "long");
        FirebaseManager.loadValue("users/b/int", 2);
        FirebaseManager.loadValue("users/b/long", 3);
        assertEquals(asList("Native.callback(2, \"\\\"\\\"\")", "Native.callback(3, \"\\\"\\\"\")"), received());
    }

    @Test
    public void setValueStoresAndCallsBackAndLoadValueReadsIt()
    {
        // With a callback id, setValue answers callback 11 with no arguments once the write is
        // done.
        FirebaseManager.setValue("game/jackpot", "100", "int", 11);
        FirebaseManager.loadValue("game/jackpot", 12);

        assertEquals(asList("Native.callback(11)", "Native.callback(12, \"100\")"), received());
    }

    @Test
    public void valueListenerHearsEachChangeButNotDeletionUntilRemoved()
    {
        FirebaseManager.addValueListener("game/pot", 14);
        FirebaseManager.setValue("game/pot", "5", "int");
        // "undefined" deletes the value; the listener does not report the deletion, so only 5 and
        // 6 arrive.
        FirebaseManager.setValue("game/pot", "", "undefined");
        FirebaseManager.setValue("game/pot", "6", "int");
        assertEquals(asList("Native.callback(14, \"5\")", "Native.callback(14, \"6\")"), received());

        FirebaseManager.removeValueListener("game/pot");
        FirebaseManager.setValue("game/pot", "7", "int");
        assertEquals(asList(), received());
    }

    @Test
    public void pausedConnectionHearsNothingAndResumeBringsTheCurrentValues()
    {
        FirebaseManager.setInitialized();
        FirebaseManager.initConnectionListener();
        FirebaseManager.addValueListener("game/paused", 15);
        received();

        // While paused, the listener hears nothing of the write.
        FirebaseManager.pauseConnection();
        FirebaseManager.setValue("game/paused", "1", "int");
        assertEquals(asList(), received());

        FirebaseManager.resumeConnection();
        // Resuming delivers the connection state and the current value, in no fixed order, so
        // contains is used instead of a list compare.
        List<String> scripts = received();
        assertTrue(scripts.contains("FirebaseManager.onConnectionChanged('true')"));
        assertTrue(scripts.contains("Native.callback(15, \"1\")"));
    }

    @Test
    public void deviceTokenIsTheInstallsToken()
    {
        assertEquals(FirebaseInstanceId.getInstance().getToken(), FirebaseManager.getDeviceToken());
        assertFalse(FirebaseManager.getDeviceToken().isEmpty());
    }

    @Test
    public void guestUserIdIsMadeOnceOrMigratedFromTheOldPreferences()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With the default preferences cleared, a new id is made: ten digits, then a nonzero
        // digit, then two more digits. The second call must return the same id.
        preferences.edit().clear().commit();
        String id = FirebaseManager.getGuestUserId();
        assertTrue(id, id.matches("\\d{10}[1-9]\\d\\d"));
        assertEquals(id, FirebaseManager.getGuestUserId());

        preferences.edit().clear().commit();
        // Only the activity's private preferences hold an id; it is returned and copied into the
        // default preferences.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("guestUserId", "old7").commit();
        assertEquals("old7", FirebaseManager.getGuestUserId());
        assertEquals("old7", preferences.getString("guestUserId", null));
    }

    @Test
    public void analyticsEventsCarryTheirValues()
    {
        // With the analytics field cleared, trackEvent before init must still log the event, with
        // null params.
        ReflectionHelpers.setStaticField(FirebaseManager.class, "analytics", null);
        FirebaseManager.trackEvent("spin");
        FirebaseManager.init();
        FirebaseManager.trackLevelUp(3);
        FirebaseManager.trackInterstitialAppeared("admob", "lobby");
        FirebaseManager.trackInterstitialClicked("admob", "lobby");
        FirebaseManager.trackPurchase("coins_1", 5, "{\"sceneName\":\"lobby\",\"popupName\":\"shop\"}");
        FirebaseManager.trackPurchase("coins_2", 9, "{\"popupName\":\"shop\"}");

        List<String> events = logs(FirebaseAnalytics.TAG);
        assertEquals("logEvent spin null", events.get(0));
        assertEquals("logEvent level_up Bundle[{level=3}]", events.get(1));
        // The appeared and clicked events may be logged in either order, so each expected fragment
        // is accepted in entry 2 or 3.
        for (String expected : new String[]{ "interstitial_appeared", "interstitial_clicked", "provider=admob", "placement=lobby" })
        {
            assertTrue(expected, events.get(2).contains(expected) || events.get(3).contains(expected));
        }
        for (String expected : new String[]{ "in_app_purchase2", "productId=coins_1", "value=5", "sceneName=lobby", "popupName=shop" })
        {
            assertTrue(expected, events.get(4).contains(expected));
        }
        // The second purchase has a popupName but no sceneName, and the popupName is left out as
        // well.
        assertFalse("a missing sceneName drops both fields", events.get(5).contains("popupName"));
    }
}
