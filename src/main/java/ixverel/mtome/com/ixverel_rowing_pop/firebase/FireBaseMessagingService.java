/*
 * Handles incoming Firebase Cloud Messaging messages by reading the "title", "body", "content" and
 * "link" keys from the data payload. The title, content and link are stored in the application
 * data and the FCM flag is set, so the app can show them later. A notification then appears with
 * the title and body. Tapping it opens LoginActivity. A missing key gives null for that value.
 */
package ixverel.mtome.com.ixverel_rowing_pop.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class FireBaseMessagingService extends FirebaseMessagingService{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data map is read. A message that carries only a notification payload produces
        // nulls here.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");


        String content =  remoteMessage.getData().get("content");

        String link = remoteMessage.getData().get("link");

        send(title , body ,content , link);
    }

    private void send(String title , String body , String content , String link) {

        IxveRelRowingPopApplication appData = (IxveRelRowingPopApplication) getApplication();
        // The body is shown in the notification but is not stored. Only the title, content and
        // link are saved.
        appData.saveFCM("title" , title);
        appData.saveFCM("content" , content);
        appData.saveFCM("link", link);
        appData.setHasFCM(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only on Android O and later. Creating a channel again with
        // the same id does not add another channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("IxveRel_Rowing_Pop_Id", "IxveRel Rowing Pop Alram", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "IxveRel_Rowing_Pop_Id");
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP sends the intent to an existing LoginActivity at the top of
        // the task instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The time in milliseconds is cut down to an int and used as the request code, so each
        // notification usually gets its own PendingIntent.
        int uniqueInt = (int) System.currentTimeMillis();
        PendingIntent pendingIntent =  PendingIntent.getActivity(getApplicationContext(), uniqueInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentTitle(title)
                .setContentText(body)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(pendingIntent);

        // Every notification uses id 0, so a new message replaces the one still showing.
        mNotificationManager.notify(0, notificationBuilder.build());
    }
}
