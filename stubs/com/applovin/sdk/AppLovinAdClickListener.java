// Stand-in for AppLovin's ad click listener (ad service, not reached here).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
