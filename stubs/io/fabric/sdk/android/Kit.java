// Stand-in for Fabric's kit base class (Crashlytics' crash reporting service is not reached here).
package io.fabric.sdk.android;

public abstract class Kit {
}
