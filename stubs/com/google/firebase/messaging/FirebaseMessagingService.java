/*
 * Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (com.google.firebase.messaging),
 * a Google cloud service that this app must not reach here. Nothing delivers messages to it; a
 * caller (a test) may call onMessageReceived or onNewToken itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service whose onMessageReceived and onNewToken the app overrides.
 */
public class FirebaseMessagingService extends Service {

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The device got a new push token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
