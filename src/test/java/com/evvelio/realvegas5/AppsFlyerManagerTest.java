/*
 * Checks the event lines AppsFlyerManager passes to the AppsFlyer SDK, in call order. Level-up
 * carries the Facebook login state as af_param_1, interstitial events carry the provider as
 * af_param_2, and a purchase carries revenue and content id; every line is in USD.
 */
package com.evvelio.realvegas5;

import static com.evvelio.realvegas5.Scripts.launch;
import static com.evvelio.realvegas5.Scripts.logs;
import static com.evvelio.realvegas5.Scripts.received;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerManagerTest
{
    @Test
    public void eventsCarryTheLevelLoginStateProviderAndRevenueInDollars()
    {
        launch();
        // Logging out first makes af_param_1 false; received() then drops the scripts from launch
        // and logout.
        FacebookManager.logout();
        received();

        AppsFlyerManager.trackEvent("spin");
        AppsFlyerManager.trackLevelUp(4);
        AppsFlyerManager.trackInterstitialAppeared("admob");
        AppsFlyerManager.trackInterstitialClicked("chartboost");
        AppsFlyerManager.trackPurchase("coins_1", 5);

        assertEquals(asList("trackEvent spin null currency=USD",
                "trackEvent af_level_achieved {af_level=4, af_param_1=false} currency=USD",
                "trackEvent interstitial_appeared {af_param_2=admob} currency=USD",
                "trackEvent interstitial_clicked {af_param_2=chartboost} currency=USD",
                "trackEvent af_purchase {af_revenue=5, af_content_id=coins_1} currency=USD"), logs(AppsFlyerLib.TAG));
    }
}
