// Stand-in for AppLovin's interstitial dialog (ad service, not reached here). A show goes to
// android.util.Log and reports the ad displayed; the user's close and click are played by a test.
// Events come on the main thread.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private static AppLovinInterstitialAdDialog shown;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        Log.i(AppLovinSdk.TAG, "showAndRender " + ad);
        this.ad = ad;
        shown = this;
        main.post(() -> displayListener.adDisplayed(ad));
    }

    /** The user closes the ad on screen. Only tests call it. */
    public static void closeShownAd() {
        AppLovinInterstitialAdDialog dialog = shown;
        shown = null;
        dialog.main.post(() -> dialog.displayListener.adHidden(dialog.ad));
    }

    /** The user clicks the ad on screen. Only tests call it. */
    public static void clickShownAd() {
        AppLovinInterstitialAdDialog dialog = shown;
        dialog.main.post(() -> dialog.clickListener.adClicked(dialog.ad));
    }
}
