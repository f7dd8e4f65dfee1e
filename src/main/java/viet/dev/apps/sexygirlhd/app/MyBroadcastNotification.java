/*
 * Posts a reminder notification about new photos eight hours after it is scheduled. schedule first
 * cancels any pending alarm and any shown reminder, then sets a one-shot RTC alarm whose
 * PendingIntent targets this receiver. onReceive builds the notification unless PrefStore marks
 * MainActivity as active or photo updates as disabled. The alarm and the notification keep a fixed
 * identity: the same broadcast intent with request code 0, and notification id 68. That fixed
 * identity is what lets cancel find them. Every step catches and prints its own exceptions.
 */
package viet.dev.apps.sexygirlhd.app;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import viet.dev.apps.sexygirlhd.R;
import viet.dev.apps.sexygirlhd.activities.MainActivity;
import viet.dev.apps.sexygirlhd.PrefStore;

public class MyBroadcastNotification extends BroadcastReceiver {
    /**
     * The channel is registered on API 26 and above, but the ID is passed to the builder on every
     * version.
     */
    private static final String CHANNEL_ID = "new_photo_update";

    @Override
    public void onReceive(Context context, Intent intent) {
        showUpdateNotification(context);
    }

    public static void schedule(Context context) {
        try {
            // Cancelling first keeps only one pending alarm: repeated calls push it out to eight
            // hours after the latest call.
            cancel(context);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake a sleeping device, so the broadcast may arrive later than eight
            // hours.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 8,
                    createPendingIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancel(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(createPendingIntent(context));
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same id 68 as notify, so this removes a reminder that is already showing.
            nm.cancel(68);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent it = new Intent(context, MyBroadcastNotification.class);
        // The same intent and request code 0 yield a PendingIntent that matches the scheduled one,
        // which AlarmManager.cancel needs to find the alarm.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, 0, it, flag);
    }

    private void showUpdateNotification(Context context) {
        try {
            // Skips the reminder while the main screen reports itself active.
            if (PrefStore.getInstance().getBoolean("main_activity_active")) {
                return;
            }
            // A missing preference counts as enabled.
            if (!PrefStore.getInstance().getBoolean("can_update_photo", true)) {
                return;
            }
            Intent it = new Intent(context, MainActivity.class);
            // NEW_TASK allows launching from a notification outside any activity, and CLEAR_TOP
            // removes activities above an existing MainActivity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // From API 26 the channel's settings decide the sound, so this only takes effect on
            // older versions.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.msg_new_photo_update))
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pi);
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose ID already exists does not duplicate it, so repeating this
            // on every notification is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification shows only in a channel.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.channel_new_photo), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Notification notification = builder.build();
            nm.notify(68, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
