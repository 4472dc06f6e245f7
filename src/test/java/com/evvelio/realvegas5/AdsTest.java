/*
 * Checks the interstitial managers for AdMob, AppLovin and Chartboost by the exact, ordered script
 * lines each init, show, click and close sends to the game. Each test sets how many ads each
 * network can hand out through the static adsInStock counters, calls a manager, then compares
 * received() with the expected list. setUp clears Chartboost's started flag, launches a fresh
 * AppActivity and drains received(), so every test starts with no leftover scripts. received()
 * also clears every SDK log, so a later logs(tag) call shows only the calls made since then.
 */
package com.evvelio.realvegas5;

import static com.evvelio.realvegas5.Scripts.launch;
import static com.evvelio.realvegas5.Scripts.logs;
import static com.evvelio.realvegas5.Scripts.received;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAdService;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /**
     * Empty list for asserting that nothing reached the scripts or an SDK log.
     */
    private static final List<String> NONE = asList();

    @Before
    public void setUp()
    {
        // initialized is a static field, so an init from an earlier test could leave Chartboost
        // started; the before-init checks in
        // chartboostIsLeftAloneBeforeInitAndGetsEveryStageAfterIt rely on it being false.
        ReflectionHelpers.setStaticField(ChartboostManager.class, "initialized", false);
        launch();
        // Discards the scripts produced by launching, so each assertion sees only its own test's
        // output.
        received();
    }

    /** What the scripts received by the init's 10 s fallback. */
    private static List<String> receivedByTheFallback()
    {
        // Advancing the main looper's clock by 10 s runs every delayed task due by then, including
        // the fallback that answers an init that did not wait for loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return received();
    }

    @Test
    public void initWithoutWaitingAnswersTrueOnceAndStillLoads()
    {
        // Two AdMob ads are enough for both the regular and the launch slot; AppLovin has one
        // slot; Chartboost's two cover its Default and Startup caches.
        InterstitialAd.adsInStock = 2;
        AppLovinAdService.adsInStock = 1;
        Chartboost.adsInStock = 2;

        // The boolean asks whether to wait for loading before answering; the last number is the
        // callback id that comes back in Native.callback.
        AdMobManager.init("app", "regular", "launch", false, 3);
        AppLovinManager.init(false, 4);
        ChartboostManager.init("app", "signature", false, 5);

        // Without waiting, each network answers its callback with true before its loaded event.
        // Example: AdMob gives "Native.callback(3, true)" and then
        // "onInterstitialLoaded('admob')".
        assertEquals(asList("Native.callback(3, true)", "AdManager.onInterstitialLoaded('admob')",
                "Native.callback(4, true)", "AdManager.onInterstitialLoaded('applovin')",
                "Native.callback(5, true)", "AdManager.onInterstitialLoaded('chartboost')"), receivedByTheFallback());
        // false asks about the regular slot and true about the launch slot; both are filled here.
        assertTrue(AdMobManager.checkInterstitial(false) && AdMobManager.checkInterstitial(true));
        assertTrue(AppLovinManager.checkInterstitial());
        assertTrue(ChartboostManager.checkInterstitial(false) && ChartboostManager.checkInterstitial(true));
    }

    @Test
    public void initWaitingWithNothingInStockReportsTheNetworkErrorOnce()
    {
        InterstitialAd.adsInStock = 0;
        AppLovinAdService.adsInStock = 0;
        Chartboost.adsInStock = 0;

        // With waiting, the answer depends on the loading result, so nothing in stock gives false.
        AdMobManager.init("app", "regular", "launch", true, 3);
        AppLovinManager.init(true, 4);
        ChartboostManager.init("app", "signature", true, 5);

        // In the waiting case the loading error comes first and the false callback follows it, the
        // reverse of the order in the non-waiting case.
        assertEquals(asList("AdManager.onInterstitialLoadingError('admob')", "Native.callback(3, false)",
                "AdManager.onInterstitialLoadingError('applovin')", "Native.callback(4, false)",
                "AdManager.onInterstitialLoadingError('chartboost')", "Native.callback(5, false)"), received());
        // The fallback then adds nothing, so each callback id is answered once.
        assertEquals(NONE, receivedByTheFallback());
    }

    @Test
    public void adMobReportsOnlyWhenBothSlotsHaveSettled()
    {
        // One ad goes to the regular slot and the launch slot fails, so the single answer is the
        // error followed by false, and it is sent only after both loads have ended.
        InterstitialAd.adsInStock = 1;

        AdMobManager.init("app", "regular", "launch", true, 3);

        assertEquals(asList("AdManager.onInterstitialLoadingError('admob')", "Native.callback(3, false)"), received());
        assertTrue(AdMobManager.checkInterstitial(false));
        assertFalse(AdMobManager.checkInterstitial(true));
    }

    @Test
    public void adMobShowsClicksClosesAndReloadsOnlyTheRegularSlot()
    {
        InterstitialAd.adsInStock = 2;
        AdMobManager.init("app", "regular", "launch", true, 3);
        assertEquals(asList("AdManager.onInterstitialLoaded('admob')", "Native.callback(3, true)"), received());
        assertTrue(AdMobManager.checkInterstitial(false) && AdMobManager.checkInterstitial(true));

        // Showing empties the regular slot until a reload fills it again.
        AdMobManager.showInterstitial(false);
        assertEquals(asList("AdManager.onInterstitialAppeared('admob')"), received());
        assertFalse(AdMobManager.checkInterstitial(false));
        InterstitialAd.clickShownAd();
        assertEquals(asList("AdManager.onInterstitialClicked('admob')"), received());
        // Refills the stock before the close so that the reload triggered by the dismissal
        // succeeds and reports onInterstitialLoaded.
        InterstitialAd.adsInStock = 1;
        InterstitialAd.closeShownAd();
        assertEquals(asList("AdManager.onInterstitialDismissed('admob')", "AdManager.onInterstitialLoaded('admob')"), received());
        assertTrue(AdMobManager.checkInterstitial(false));

        AdMobManager.showInterstitial(true);
        InterstitialAd.closeShownAd();
        // The AdMob log holds only "show launch" because received() cleared earlier entries; no
        // load follows the close.
        assertEquals("no reload after the on-launch ad", asList("show launch"), logs(InterstitialAd.TAG));
        assertEquals(asList("AdManager.onInterstitialAppeared('admob')", "AdManager.onInterstitialDismissed('admob')"), received());
        assertFalse(AdMobManager.checkInterstitial(true));
    }

    @Test
    public void adMobWithNothingLoadedStillEndsTheScriptsAdFlow()
    {
        InterstitialAd.adsInStock = 0;
        // Callback id 0 without waiting; after the loading error nothing else has arrived yet.
        AdMobManager.init("app", "regular", "launch", false, 0);
        assertEquals(asList("AdManager.onInterstitialLoadingError('admob')"), received());

        // Even with an empty slot, show sends appeared and then dismissed, so the scripts' ad
        // sequence still ends.
        AdMobManager.showInterstitial(false);

        assertEquals(asList("AdManager.onInterstitialAppeared('admob')", "AdManager.onInterstitialDismissed('admob')"), received());
    }

    @Test
    public void appLovinShowsClicksHidesAndLoadsTheNextAd()
    {
        AppLovinAdService.adsInStock = 1;
        AppLovinManager.init(true, 4);
        assertEquals(asList("AdManager.onInterstitialLoaded('applovin')", "Native.callback(4, true)"), received());
        assertTrue(AppLovinManager.checkInterstitial());

        AppLovinManager.showInterstitial();
        assertEquals(asList("AdManager.onInterstitialAppeared('applovin')"), received());
        assertFalse(AppLovinManager.checkInterstitial());
        // The stock is now 0, so the load of the next ad that follows the dismissal fails with a
        // loading error.
        AppLovinInterstitialAdDialog.clickShownAd();
        AppLovinInterstitialAdDialog.closeShownAd();
        assertEquals(asList("AdManager.onInterstitialClicked('applovin')", "AdManager.onInterstitialDismissed('applovin')",
                "AdManager.onInterstitialLoadingError('applovin')"), received());

        // Unlike AdMob and Chartboost, AppLovin with nothing ready sends no appeared or dismissed
        // events.
        AppLovinManager.showInterstitial();
        assertEquals("nothing is ready: no events", NONE, received());
    }

    @Test
    public void chartboostIsLeftAloneBeforeInitAndGetsEveryStageAfterIt()
    {
        // setup() already runs create, start and resume before init; none of these stages and no
        // back press may reach Chartboost.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().restart().resume();
        assertFalse(ChartboostManager.checkInterstitial(false));
        ChartboostManager.showInterstitial(false);
        assertEquals(NONE, logs(Chartboost.TAG));
        // Show before init still sends appeared and dismissed, although the SDK log stays empty.
        assertEquals(asList("AdManager.onInterstitialAppeared('chartboost')", "AdManager.onInterstitialDismissed('chartboost')"), received());

        // After init, every later back press and lifecycle stage is passed on to Chartboost.
        ChartboostManager.init("app", "signature", false, 0);
        controller.get().onBackPressed();
        controller.pause().stop().restart().resume().destroy();

        // onCreate, onStart and onResume follow startWithAppId directly because init replays the
        // stages the activity has already reached. Restart is logged as a second onStart.
        assertEquals(asList("startWithAppId app", "onCreate", "onStart", "onResume", "cacheInterstitial Default",
                "cacheInterstitial Startup", "onBackPressed",
                "onPause", "onStop", "onStart", "onResume", "onDestroy"), logs(Chartboost.TAG));
    }

    @Test
    public void chartboostShowsClicksAndBackPressDismissesRecachingOnlyDefault()
    {
        // Two ads fill both the Default and the Startup cache.
        Chartboost.adsInStock = 2;
        ChartboostManager.init("app", "signature", true, 5);
        assertEquals(asList("AdManager.onInterstitialLoaded('chartboost')", "Native.callback(5, true)"), received());
        assertTrue(ChartboostManager.checkInterstitial(false) && ChartboostManager.checkInterstitial(true));

        ChartboostManager.showInterstitial(false);
        assertFalse(ChartboostManager.checkInterstitial(false));
        Chartboost.clickShownAd();
        // One more ad in stock lets the recache of Default after the dismissal succeed.
        Chartboost.adsInStock = 1;
        // A back press while the ad is shown dismisses it, which triggers the dismissed and loaded
        // events.
        AppActivity.instance.onBackPressed();
        assertEquals(asList("AdManager.onInterstitialAppeared('chartboost')", "AdManager.onInterstitialClicked('chartboost')",
                "AdManager.onInterstitialDismissed('chartboost')", "AdManager.onInterstitialLoaded('chartboost')"), received());
        assertTrue(ChartboostManager.checkInterstitial(false));

        ChartboostManager.showInterstitial(true);
        AppActivity.instance.onBackPressed();
        // The log holds only what happened after the last received(): the Startup show and the
        // back press, with no cacheInterstitial.
        assertEquals("no recache after Startup", asList("showInterstitial Startup", "onBackPressed"), logs(Chartboost.TAG));
        assertEquals(asList("AdManager.onInterstitialAppeared('chartboost')", "AdManager.onInterstitialDismissed('chartboost')"), received());
        assertFalse(ChartboostManager.checkInterstitial(true));
    }
}
