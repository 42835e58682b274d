/*
 * Handles incoming Firebase Cloud Messaging messages and new device tokens. When a foreground
 * process named exactly as the app package is running, it rebroadcasts the title, message and post
 * locally under ACTION_FCM for in-app handling. Otherwise it posts a system notification and sets
 * the launcher badge from the "badge" value. Tapping that notification opens MainActivity when
 * getActivityOpen is true, or RootActivity otherwise. In both cases the intent carries a
 * NotificationItem with the post value.
 */
package com.calneren.wekimeki.fcm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calneren.wekimeki.MainActivity;
import com.calneren.wekimeki.MainApplication;
import com.calneren.wekimeki.R;
import com.calneren.wekimeki.RootActivity;
import com.calneren.wekimeki.manager.ManagerShared;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.model.NotificationItem;

import java.util.Date;
import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * Action string of the local broadcast; in-app receivers must register an IntentFilter with
     * this exact action to get foreground messages.
     */
    public static final String ACTION_FCM = "com.calneren.wekimeki.fcm";
    private int badge_count;

    private int notificationId = 0;
    private int pendingIntentRequestCode = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The current time in whole seconds, reduced modulo Integer.MAX_VALUE so the cast to int
        // stays positive. For example, 12,345,678 ms gives 12,345. Two messages in the same second
        // share an id, so the later notification replaces the earlier one.
        notificationId = (int) ((new Date().getTime()/1000L)%Integer.MAX_VALUE);
        // PendingIntents match on request code and intent but not extras. A fresh code per second
        // keeps a new post value from being merged into an older pending intent.
        pendingIntentRequestCode = (int) ((new Date().getTime()/1000L)%Integer.MAX_VALUE);

        if(getActivityTop(getApplicationContext())) {
            // fragment 처리 브로드캐스트 intent
            sendLocalBroadcastNotification(remoteMessage);
        } else {
            sendNotification(remoteMessage);
            try {
                Utils.setBadge(getApplicationContext(), Integer.parseInt(remoteMessage.getData().get("badge")));
            } catch (NumberFormatException e) {
                // Without a numeric "badge" in the payload the launcher badge is left as it is.
            }
        }
    }

    /**
     * Stores the device token that login and register send.
     */
    @Override
    public void onNewToken(String token) {
        ManagerShared.setPrefFCM(getApplicationContext(), token);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent;
        // CLEAR_TOP and SINGLE_TOP reuse a running MainActivity. RootActivity is started plainly
        // when getActivityOpen reports no open activity.
        if (getActivityOpen()) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }else{
            intent = new Intent(this, RootActivity.class);
        }

        NotificationItem notificationItem = new NotificationItem();
        notificationItem.setPost(remoteMessage.getData().get("post"));
        intent.putExtra("com.calneren.wekimeki.notification", notificationItem);

        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pendingIntentRequestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("message"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Sends title, message and post as plain string extras, not as a NotificationItem as the
     * system-notification path does.
     */
    private void sendLocalBroadcastNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(ACTION_FCM);
        intent.putExtra("title", remoteMessage.getData().get("title"));
        intent.putExtra("message", remoteMessage.getData().get("message"));
        intent.putExtra("post", remoteMessage.getData().get("post"));

        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        broadcaster.sendBroadcast(intent);
    }

    private boolean getActivityTop(Context context) {
        ActivityManager actMng = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = actMng.getRunningAppProcesses();
        boolean result = false;
        // Scans every running process and skips the ones not in the foreground; result becomes
        // true on any match.
        for(RunningAppProcessInfo rap : list) {
            if(rap.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }

            // Matches only a foreground process named exactly "com.calneren.wekimeki". A process
            // with a suffixed name does not count.
            if(rap.processName.equals("com.calneren.wekimeki")) {
                result = true;
            }
        }

        return result;
    }

    private boolean getActivityOpen() {
        // True when the application is not a MainApplication, or when MainApplication.isEmpty()
        // returns false.
        return !(getApplication() instanceof MainApplication) || !((MainApplication) getApplication()).isEmpty();
    }
}
