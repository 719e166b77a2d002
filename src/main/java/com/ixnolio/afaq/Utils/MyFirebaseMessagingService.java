/*
 * Handles push messages from Firebase Cloud Messaging. Data messages with a type become status-bar
 * notifications that open an activity carrying the payload as extras, a reset_database order
 * clears the local database, and a new token subscribes the device to a fixed set of topics.
 * Whether a notification is posted depends on two switches in SharedPreferences, one for breaking
 * news and one for every other kind, both on when never set.
 */
package com.ixnolio.afaq.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.activities.NotificationReceiverActivity;
import com.ixnolio.afaq.activities.SplashActivity;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.content.ContextCompat;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Posts a notification built from the data payload. It returns without posting for a "test"
     * payload or when the user has turned off the notifications of its kind.
     */
    private void showNotification(Map<String, String> data) {
        if(data.containsKey("test"))
        {
            return;

        }

        // The preferences file is named after CommonUtils, so both switches must be written under
        // that same name elsewhere to have effect.
        SharedPreferences sp = getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE);
        // When the general switch is off, every payload except breaking_news stops here; breaking
        // news is checked against its own switch below.
        if(!sp.getBoolean(CommonUtils.notificationState,true) && !"breaking_news".equals(data.get("type")))
            return;
        Intent intent = new Intent();
        // Every payload field is copied into the intent as a string extra, so the opened activity
        // can read the whole message.
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        String title = null;
        String text = null;

        // SplashActivity is the default target; a payload with a type is sent to
        // NotificationReceiverActivity instead.
        intent.setClass(getApplicationContext(), SplashActivity.class);
        boolean isBreaking=false;
        if(data.containsKey("type"))
        {
            if(data.get("type").equals("breaking_news"))
            {
                // Breaking news uses its own switch, so it can be muted while other notifications
                // stay on, and the reverse.
                if(!sp.getBoolean(CommonUtils.bNotificationState,true))
                    return;
                else
                    isBreaking=true;
            }else if(!sp.getBoolean(CommonUtils.notificationState,true))
                    return;

            intent.setClass(getApplicationContext(), NotificationReceiverActivity.class);

        }
        else {

            title = data.get("title");
            text = data.get("body");

        }


        // Create a PendingIntent
        int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);


        // To display  the notification in android status bar
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Breaking news shows its title field and every other kind shows its body field, both as
        // the title and as the expanded text.
        builder.setSmallIcon(R.drawable.ic_noti)
                .setContentTitle(isBreaking?data.get("title"):data.get("body")) // message for notification
                .setAutoCancel(true) // clear  after click
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification))
                .setSmallIcon(R.drawable.ic_noti) // small icon for notification
                .setColor(ContextCompat.getColor(this,R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(isBreaking?data.get("title"):data.get("body")))
                .setContentIntent(pendingIntent);


        // title and text are set only when the payload has no type, and then they replace the
        // values chosen above.
        if (title != null)
            builder.setContentTitle(title);
        if (text != null)
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null)
            manager.notify("com.example.newsapp", notificationId, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("onMessageReceived", "Message Notification Body: " + remoteMessage.getMessageId()+"  "+remoteMessage.getData());
        // A typed payload always goes to showNotification; otherwise only the order value
        // reset_database does anything, by dropping every local table, and all other messages are
        // ignored.
        if (remoteMessage.getData() != null&&remoteMessage.getData().containsKey("type")) {
            showNotification(remoteMessage.getData());
        }else if (remoteMessage.getData() != null&&remoteMessage.getData().containsKey("order")) {
            if(remoteMessage.getData().get("order").equals("reset_database")){
                DatabaseHelper.getInstance(this).dropAllTables(null);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Runs on every token refresh and subscribes to the same seven topics each time.
        FirebaseMessaging.getInstance().subscribeToTopic("BreakingNews");
        FirebaseMessaging.getInstance().subscribeToTopic("content");
        FirebaseMessaging.getInstance().subscribeToTopic("articles");
        FirebaseMessaging.getInstance().subscribeToTopic("videos");
        FirebaseMessaging.getInstance().subscribeToTopic("reports");
        FirebaseMessaging.getInstance().subscribeToTopic("polls");
        FirebaseMessaging.getInstance().subscribeToTopic("programs");
    }
}
