// Stand-in for AppLovin's SDK (ad service, not reached here): starting it is only logged; its ad
// service works offline as AppLovinAdService says.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static final String TAG = "AppLovin";
    private static final AppLovinSdk instance = new AppLovinSdk();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static void initializeSdk(Context context) {
        Log.i(TAG, "initializeSdk " + context.getPackageName());
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
