/*
 * Stand-in for Firebase's instance id service base (a push service, not rebuilt). The push service
 * would call onTokenRefresh when the token changes; here the host does.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
