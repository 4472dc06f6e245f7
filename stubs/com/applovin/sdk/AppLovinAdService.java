// Stand-in for AppLovin's ad service (not reached here). Requests go to android.util.Log; with no
// ad network a load fails with the no-network error, unless a test has put ads in stock. Answers
// come on the main thread.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinAdService {
    private static final int NO_NETWORK = -103;
    /** Ads that the network would fill, one per load: none offline. Only tests set it. */
    public static int adsInStock;

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        Log.i(AppLovinSdk.TAG, "loadNextAd " + size);
        Handler main = new Handler(Looper.getMainLooper());
        if (adsInStock > 0) {
            adsInStock--;
            main.post(() -> listener.adReceived(new AppLovinAd(size)));
        } else {
            main.post(() -> listener.failedToReceiveAd(NO_NETWORK));
        }
    }
}
