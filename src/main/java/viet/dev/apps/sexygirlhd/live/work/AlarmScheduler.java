/*
 * Keeps a single alarm for the app: both methods build the same PendingIntent for MyService with
 * ACTION_PUBLISH_NEXT. Scheduling therefore replaces the pending alarm, and cancel removes it.
 */
package viet.dev.apps.sexygirlhd.live.work;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import viet.dev.apps.sexygirlhd.live.MyService;

/**
 * The live wallpaper's one alarm: when it goes off, MyService gets ACTION_PUBLISH_NEXT.
 */
public class AlarmScheduler {
    public static final AlarmScheduler instance = new AlarmScheduler();

    private PendingIntent publishNextIntent(Context context) {
        Intent intent = new Intent(context, MyService.class).setAction("viet.dev.apps.sexygirlhd.ACTION_PUBLISH_NEXT");
        // Request code 0 and an equal intent make every call return the same PendingIntent, which
        // is how cancel and set find it. Newer Android versions require a mutability flag such as
        // FLAG_IMMUTABLE on a PendingIntent.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel finds the alarm through an equal PendingIntent; with nothing scheduled it does
        // nothing.
        alarmManager.cancel(publishNextIntent(context));
    }

    /** Replaces any earlier alarm; triggerAtMs is wall-clock time. */
    public void scheduleAlarm(Context context, long triggerAtMs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC doesn't wake the device, so an alarm due while it sleeps goes off when it wakes. set
        // is also inexact, so delivery may come somewhat late.
        alarmManager.set(AlarmManager.RTC, triggerAtMs, publishNextIntent(context));
    }
}
