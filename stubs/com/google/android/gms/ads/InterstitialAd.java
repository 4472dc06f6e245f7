// Stand-in for Google's AdMob SDK (ad service, not reached here). Requests and shows go to
// android.util.Log under the tag TAG. With no ad network, a load fails with the network error,
// unless a test has put ads in stock; the user's close and click are played by a test. Events
// come on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    public static final String TAG = "AdMob";
    /** Ads that the network would fill, one per load: none offline. Only tests set it. */
    public static int adsInStock;
    private static InterstitialAd shown;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId);
        if (adsInStock > 0) {
            adsInStock--;
            main.post(() -> {
                loaded = true;
                adListener.onAdLoaded();
            });
        } else {
            main.post(() -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(TAG, "show " + adUnitId + (loaded ? "" : ": not loaded"));
        if (loaded) {
            loaded = false;
            shown = this;
            main.post(adListener::onAdOpened);
        }
    }

    /** The user closes the ad on screen. Only tests call it. */
    public static void closeShownAd() {
        InterstitialAd ad = shown;
        shown = null;
        ad.main.post(ad.adListener::onAdClosed);
    }

    /** The user clicks the ad on screen, which leaves the app. Only tests call it. */
    public static void clickShownAd() {
        shown.main.post(shown.adListener::onAdLeftApplication);
    }
}
