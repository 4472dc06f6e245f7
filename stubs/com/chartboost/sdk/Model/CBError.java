// Stand-in for Chartboost's errors (ad service, not reached here).
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNET_UNAVAILABLE
    }
}
