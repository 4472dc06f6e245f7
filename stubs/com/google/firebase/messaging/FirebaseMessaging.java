// Stand-in for Firebase Cloud Messaging (push service, not reached here): a topic subscription
// goes to android.util.Log under the tag TAG.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    public static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.i(TAG, "subscribeToTopic " + topic);
    }
}
