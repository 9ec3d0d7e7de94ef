/*
 * Turns each incoming push broadcast into stored text and a system notification. onReceive reads
 * the "title" and "message" extras, writes both to shared preferences, then posts a notification
 * whose tap opens MainAct through a PendingIntent.
 */
package kr.co.lanretra.terravpn.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.act.MainAct;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

/**
 * Receives Pushy's broadcast. The push is parked as "push_title"/"push_content" for MainAct, which
 * shows it once, and a notification opens MainAct (onNewIntent when it is already open).
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Used both when creating the channel and when building the notification, so the two must stay
     * equal on Android O and later.
     */
    private static final String CHANNEL_ID = "terravpn_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing title falls back to the app name and a missing message to "", so neither value
        // passed on below is null.
        String title = intent.getStringExtra("title") != null ? intent.getStringExtra("title") : context.getString(R.string.app_name);
        String message = intent.getStringExtra("message") != null ? intent.getStringExtra("message") : "";

        // Written before the notification is built, so the text is stored whether or not the user
        // ever taps it.
        PrefsharedManager.setString(context, "push_title", title, null);
        PrefsharedManager.setString(context, "push_content", message, null);

        Intent open = new Intent(context, MainAct.class);
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP reuses a
        // MainAct already at the top of its task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each push update the same pending intent
        // instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset it, so this can run on
            // every push.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With the fixed id 1, a new push replaces the previous notification instead of stacking
        // beside it; setAutoCancel removes it when tapped.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ico_pin)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
