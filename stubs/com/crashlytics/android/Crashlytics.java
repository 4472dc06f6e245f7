// Stand-in for the Crashlytics kit (crash reporting service, not reached here); Fabric.with
// starts it.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
