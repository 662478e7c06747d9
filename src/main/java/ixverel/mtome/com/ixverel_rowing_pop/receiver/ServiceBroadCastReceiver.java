/*
 * Listens for the broadcast that the overlay service sends when it is created and forwards it as a
 * call to MainActivity's alreadyRunning.
 */
package ixverel.mtome.com.ixverel_rowing_pop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class ServiceBroadCastReceiver extends BroadcastReceiver {
    private IxveRelRowingPopApplication mAppData;

    @Override
    public void onReceive(Context context, Intent intent) {
        // MainActivity is fetched from the application, so it must be registered there before this
        // broadcast arrives.
        mAppData = (IxveRelRowingPopApplication)context.getApplicationContext();

        String sender = intent.getAction();
        switch (sender) {
            case "ixverel.mtome.com.ixverel_rowing_pop":        // service
                mAppData.getMainActivity().alreadyRunning();
                break;

            default:
                break;
        }
    }
}
