// Stand-in for Google's AdMob SDK (ad service, not reached here): starting it is only logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i(InterstitialAd.TAG, "initialize " + applicationCode);
    }
}
