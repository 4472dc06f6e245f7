/*
 * Runs when Firebase issues a new instance ID token: it logs the refreshed token, tells
 * FirebaseManager that the device token changed, and subscribes this device to the "main"
 * messaging topic.
 */
package com.evvelio.realvegas5;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceIdService2 extends FirebaseInstanceIdService {
    private static Log log = new Log("FirebaseInstanceIdServ2");

    @Override
    public void onTokenRefresh() {
        log.method();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        log.d("refreshed token: " + refreshedToken);

        FirebaseManager.onDeviceTokenUpdated();

        FirebaseMessaging.getInstance().subscribeToTopic("main");
    }
}
