/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging).
 * Delivering a push is the host's part: a test or the start hands a RemoteMessage to
 * onMessageReceived, as the system would; onNewToken is called when a token is renewed.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
