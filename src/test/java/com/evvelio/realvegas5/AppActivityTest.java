/*
 * Checks AppActivity itself under Robolectric: the GL view and the SDKs started at launch, the
 * GDPR flag taken from the locale, how a notification tap is handled, and back press. It also
 * checks that lifecycle stages reach the game only after setGameManagerInitialized, and that
 * activity results go to PurchaseManager and then to Facebook. gameManagerInitialized and
 * PurchaseManager.instance are static and outlive the activity, so the tests set them and reset
 * them.
 */
package com.evvelio.realvegas5;

import static com.evvelio.realvegas5.Scripts.launch;
import static com.evvelio.realvegas5.Scripts.logs;
import static com.evvelio.realvegas5.Scripts.received;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessTokenTracker;
import com.facebook.appevents.AppEventsLogger;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
    @Test
    @Config(qualifiers = "de-rDE")
    public void launchShowsTheGlViewStartsTheServicesAndEnablesGdprInGermany()
    {
        AppActivity activity = launch();

        // The first child of the content view is the view the activity set as its content.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof Cocos2dxGLSurfaceView);
        assertTrue(view.getKeepScreenOn());
        // Each SDK records its start under its own log tag.
        assertEquals(asList("started Crashlytics for com.evvelio.realvegas5"), logs("Fabric"));
        assertTrue(logs(AppsFlyerLib.TAG).get(0).startsWith("startTracking com.evvelio.realvegas5"));
        assertEquals(asList("activateApp com.evvelio.realvegas5"), logs(AppEventsLogger.TAG));
        assertTrue(activity.gdprEnabled);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void launchInTheUnitedStatesLeavesGdprOff()
    {
        assertFalse(launch().gdprEnabled);
    }

    @Test
    public void notificationTapStoresTheOfferAndCancelsItsNotificationAndTheReminder()
    {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Three notifications are posted. Launching with notificationId 7 leaves only id 9, so
        // both 7 and id 1 are cancelled.
        for (int id : new int[]{ 1, 7, 9 })
        {
            manager.notify(id, new Notification());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("offerId", "gold").putExtra("notificationId", 7);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();

        assertEquals("gold", activity.offerId);
        assertEquals(1, shadowOf(manager).size());
        assertTrue(shadowOf(manager).getNotification(9) != null);
    }

    @Test
    public void lifecycleReachesTheScriptsOnlyAfterGameManagerInitialized()
    {
        // Static flag; it starts false so that no lifecycle stage reaches the scripts.
        AppActivity.gameManagerInitialized = false;
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.pause().stop().restart().resume();
        assertEquals(asList(), received());

        AppActivity.setGameManagerInitialized();
        // A second activity is launched after the flag is set; its first start and resume must
        // send nothing.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("a first start and resume are no return", asList(), received());

        // The first controller's next cycle now sends paused, backgrounded on stop, foregrounded
        // on the restart's start, and resumed, in that order.
        controller.pause().stop().restart().resume();
        assertEquals(asList("GameManager.onAppPaused()", "GameManager.onAppBackgrounded()",
                "GameManager.onAppForegrounded()", "GameManager.onAppResumed()"), received());
        // Resets the static flag so later tests start uninitialized.
        AppActivity.gameManagerInitialized = false;
    }

    @Test
    public void activityResultPassesPurchaseManagerAndReachesFacebookThenDestroyLetsGo()
    {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Sets instance so that the result passes through PurchaseManager first and destroy can
        // clear it.
        PurchaseManager.instance = new PurchaseManager();

        FacebookManager.login(5);
        // PurchaseManager returns false, so the cancelled login result reaches Facebook, which
        // answers callback 5 with false.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(asList("Native.callback(5, false)"), received());

        // The tracker is read before destroy, so afterwards the test can check that it is no
        // longer in AccessTokenTracker's tracking list.
        Object tracker = ReflectionHelpers.getStaticField(FacebookManager.class, "accessTokenTracker");
        controller.destroy();
        assertNull(PurchaseManager.instance);
        List<?> tracking = ReflectionHelpers.getStaticField(AccessTokenTracker.class, "tracking");
        assertFalse(tracking.contains(tracker));
    }

    @Test
    public void backPressDoesNotFinishTheActivity()
    {
        AppActivity activity = launch();

        activity.onBackPressed();

        // onBackPressed must leave the activity running.
        assertFalse(activity.isFinishing());
    }
}
