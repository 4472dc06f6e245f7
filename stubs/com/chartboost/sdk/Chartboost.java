// Stand-in for Chartboost's SDK (ad service, not reached here). Every call goes to
// android.util.Log under the tag TAG. With no ad network, caching fails with
// INTERNET_UNAVAILABLE, unless a test has put ads in stock; a back press closes the ad on screen,
// and the user's click is played by a test. Events come on the main thread.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public static final String TAG = "Chartboost";
    /** Ads that the network would fill, one per cache request: none offline. Only tests set it. */
    public static int adsInStock;
    private static final Set<String> cached = new HashSet<>();
    private static ChartboostDelegate delegate = new ChartboostDelegate() {
    };
    private static String shownLocation;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "startWithAppId " + appId);
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    /** Closes the ad on screen and returns true; with none, the press is not Chartboost's. */
    public static boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        final String location = shownLocation;
        if (location == null) {
            return false;
        }
        shownLocation = null;
        post(() -> delegate.didDismissInterstitial(location));
        return true;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void cacheInterstitial(final String location) {
        Log.i(TAG, "cacheInterstitial " + location);
        if (adsInStock > 0) {
            adsInStock--;
            post(() -> {
                cached.add(location);
                delegate.didCacheInterstitial(location);
            });
        } else {
            post(() -> delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE));
        }
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(final String location) {
        Log.i(TAG, "showInterstitial " + location);
        if (cached.remove(location)) {
            shownLocation = location;
            post(() -> delegate.didDisplayInterstitial(location));
        }
    }

    /** The user clicks the ad on screen. Only tests call it. */
    public static void clickShownAd() {
        final String location = shownLocation;
        post(() -> delegate.didClickInterstitial(location));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
