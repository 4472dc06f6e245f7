/*
 * Starts AppsFlyer attribution tracking and sends the game's analytics events to it through static
 * methods. onCreate runs from the activity's onCreate after AppActivity.instance is set. It
 * registers a listener that only logs conversion and attribution results, then sets the currency
 * and starts tracking. Each track method builds a map of event values and sends it with the
 * activity as the context.
 */
package com.evvelio.realvegas5;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerManager
{
    private static Log log = new Log("AppsFlyerManager");

    static void onCreate()
    {
        log.method();

        // Every callback only writes to the log; no data from these callbacks reaches the script
        // or the other managers.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener()
        {
            public void onInstallConversionDataLoaded(Map<String, String> conversionData)
            {
                log.method();
                log.d("conversionData:");

                for (String key : conversionData.keySet())
                {
                    log.d(key + " = " + conversionData.get(key));
                }
            }

            public void onInstallConversionFailure(String error)
            {
                log.method();
                log.e("error: " + error);
            }

            public void onAppOpenAttribution(Map<String, String> attributionData)
            {
                log.method();

                for (String key : attributionData.keySet())
                {
                    log.d("attributionData: " + key + " = " + attributionData.get(key));
                }
            }

            public void onAttributionFailure(String errorMessage)
            {
                log.method();
                log.e("errorMessage: " + errorMessage);
            }
        };

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, AppActivity.instance.getApplicationContext());
        AppsFlyerLib.getInstance().sendDeepLinkData(AppActivity.instance);

        // Set before tracking starts; the purchase events below send their REVENUE value in this
        // currency.
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
        AppsFlyerLib.getInstance().startTracking(AppActivity.instance.getApplication());
    }

    public static void trackEvent(String name)
    {
        log.method();
        log.d("name: " + name);

        // Sent with no event values.
        AppsFlyerLib.getInstance().trackEvent(AppActivity.instance, name, null);
    }

    public static void trackLevelUp(int level)
    {
        log.method();
        log.d("level: " + level);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.LEVEL, level);
        // Adds the Facebook logged-in state as the first custom parameter, next to the level
        // reached.
        eventValue.put(AFInAppEventParameterName.PARAM_1, FacebookManager.getLoggedIn());

        AppsFlyerLib.getInstance().trackEvent(AppActivity.instance, "af_level_achieved", eventValue);
    }

    public static void trackInterstitialAppeared(String provider)
    {
        log.method();
        log.d("provider: " + provider);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The provider name goes in the second custom parameter; the clicked event below uses the
        // same parameter.
        eventValue.put(AFInAppEventParameterName.PARAM_2, provider);

        AppsFlyerLib.getInstance().trackEvent(AppActivity.instance, "interstitial_appeared", eventValue);
    }

    public static void trackInterstitialClicked(String provider)
    {
        log.method();
        log.d("provider: " + provider);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.PARAM_2, provider);

        AppsFlyerLib.getInstance().trackEvent(AppActivity.instance, "interstitial_clicked", eventValue);
    }

    public static void trackPurchase(String productId, int price)
    {
        log.method();
        log.d("productId: " + productId);
        log.d("price: " + price);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
        // price is an int and is sent as the revenue value without conversion, so any scaling of
        // units has to happen in the caller.
        eventValue.put(AFInAppEventParameterName.REVENUE, price);

        AppsFlyerLib.getInstance().trackEvent(AppActivity.instance, "af_purchase", eventValue);
    }
}
