// Stand-in for an ad of AppLovin's SDK (ad service, not reached here).
package com.applovin.sdk;

public class AppLovinAd {
    private final AppLovinAdSize size;

    AppLovinAd(AppLovinAdSize size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "AppLovinAd " + size;
    }
}
