/*
 * Receives Firebase Cloud Messaging messages and hands each one unchanged to the base service's
 * default handling.
 */
package com.miralia.conafut2019.Utils.FCM;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmForegroundMessagingListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

}
