/*
 * Stand-in for the NIFCLOUD mobile backend Android SDK (com.nifcloud.mbaas.core): the FCM service
 * that the app extends. A new FCM token becomes the device token of the current installation.
 */
package com.nifcloud.mbaas.core;

import com.google.firebase.messaging.FirebaseMessagingService;

public class NCMBFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (NCMB.context == null) {
            NCMB.context = getApplicationContext();
        }
        NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        installation.setDeviceToken(token);
        installation.saveInBackground(e -> { });
    }
}
