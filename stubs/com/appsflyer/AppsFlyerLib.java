// Stand-in for AppsFlyer's SDK (ad attribution service, not reached here). What it would send
// goes to android.util.Log under the tag TAG; the install conversion data, which only its server
// knows, fails as it would offline.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String currencyCode;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void sendDeepLinkData(Activity activity) {
        final Uri link = activity.getIntent().getData();
        if (link != null && conversionListener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    conversionListener.onAppOpenAttribution(Collections.singletonMap("link", link.toString())));
        }
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking " + application.getPackageName() + " devKey=" + devKey);
        // Facebook's AppsFlyer SDK aside, the real AppsFlyer SDK asks its server for install
        // conversion data, whereas this stub posts a failure to any set listener and never calls
        // onInstallConversionDataLoaded.
        if (conversionListener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    conversionListener.onInstallConversionFailure("network error"));
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues + " currency=" + currencyCode);
    }
}
