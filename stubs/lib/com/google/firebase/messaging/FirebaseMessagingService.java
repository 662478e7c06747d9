/*
 * Stand-in for Firebase Cloud Messaging's service base (a push service, not rebuilt). The push
 * service would call onMessageReceived for each data message; here the host does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
