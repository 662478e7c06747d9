/*
 * Stores the new Firebase Instance ID token in the application data whenever the token is
 * refreshed.
 */
package ixverel.mtome.com.ixverel_rowing_pop.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token)
    {

        Log.e("mtome", "Firebase token id refreshed");
        IxveRelRowingPopApplication appData = (IxveRelRowingPopApplication) getApplication();
        // The token is only stored locally. Nothing in this method sends it anywhere.
        appData.setToken_Id(token);
    }
}
