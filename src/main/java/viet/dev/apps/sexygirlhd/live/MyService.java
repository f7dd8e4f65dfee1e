/*
 * Runs a background service that takes action intents, queues each onto its own handler thread and
 * handles them one at a time. Handling an intent updates PrefStore keys for the current live
 * wallpaper photo and posts EventBus events for other components. Callers use start() to build the
 * intent, and onStartCommand passes it to ServiceHandler, which calls handleIntent and then
 * stopSelf with that start id. Most actions cancel the pending alarm and end in notifyVisibility.
 * Unless only the scale changed, notifyVisibility goes on to scheduleNextChange, which computes
 * the next switch time, saves it and sets an alarm through AlarmScheduler.
 */
package viet.dev.apps.sexygirlhd.live;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

import viet.dev.apps.sexygirlhd.BoolPrefEntry;
import viet.dev.apps.sexygirlhd.ConfigItem;
import viet.dev.apps.sexygirlhd.IntPrefEntry;
import viet.dev.apps.sexygirlhd.LongPrefEntry;
import viet.dev.apps.sexygirlhd.PhotoSelectedEvent;
import viet.dev.apps.sexygirlhd.PhotoSwitchEvent;
import viet.dev.apps.sexygirlhd.PrefStore;
import viet.dev.apps.sexygirlhd.StringPrefEntry;
import viet.dev.apps.sexygirlhd.WallpaperVisibleEvent;
import viet.dev.apps.sexygirlhd.live.work.AlarmScheduler;

public class MyService extends Service {

    /**
     * Both are set in onCreate, which Android runs before the first onStartCommand, so
     * serviceHandler is ready by the time onStart uses it.
     */
    public volatile Looper looper;
    public volatile ServiceHandler serviceHandler;
    /**
     * Used here only to name the worker thread.
     */
    public String tag = "MyService";

    /**
     * Start Intent service
     *
     * @param context context
     * @param action  action
     * @param extras  extra
     */
    public static void start(Context context, String action, ConfigItem... extras) {

        // The explicit component means only this service receives the intent, whatever action
        // string is set.
        Intent intent = new Intent(context, MyService.class);
        intent.setAction(action);
        // Extras may be null or empty. Any item that is not a String, Int, Long or Bool entry is
        // silently left out of the intent.
        if (extras != null && extras.length > 0) {
            for (ConfigItem extra : extras) {
                if (extra instanceof StringPrefEntry)
                    intent.putExtra(extra.key, ((StringPrefEntry) extra).value);
                else if (extra instanceof IntPrefEntry)
                    intent.putExtra(extra.key, ((IntPrefEntry) extra).value);
                else if (extra instanceof LongPrefEntry)
                    intent.putExtra(extra.key, ((LongPrefEntry) extra).value);
                else if (extra instanceof BoolPrefEntry)
                    intent.putExtra(extra.key, ((BoolPrefEntry) extra).value);
            }
        }
        // If the service is not running, Android calls onCreate first and then delivers the intent
        // to onStartCommand.
        context.startService(intent);
    }

    /**
     * Runs on the worker thread and matches the action against fixed strings; unknown actions do
     * nothing. Each branch catches its own exceptions, so one failing action does not affect later
     * intents.
     */
    public void handleIntent(Intent intent) {
        if (intent == null)
            return;
        PrefStore prefs;
        try {
            // The outer catch only covers failures outside the branches, such as getting the
            // PrefStore instance.
            prefs = PrefStore.getInstance();

            String action = intent.getAction();
            if ("viet.dev.apps.sexygirlhd.ACTION_BOOT_COMPLETE".equals(action)) {
                try {
                    // Any alarm set before the boot is cancelled, and notifyVisibility then
                    // schedules a fresh one from the current time.
                    AlarmScheduler.instance.cancelAlarm(getApplicationContext());
                    // post notify to current state of visible
                    this.notifyVisibility(true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("viet.dev.apps.sexygirlhd.ACTION_NETWORK_AVAILABLE".equals(action)) {
                try {
                    // Only acts if an earlier step set the waiting flag. The flag must be cleared
                    // before notifyVisibility, because scheduleNextChange skips scheduling while
                    // it is true.
                    if (prefs.getBoolean("is_waiting_network_available")) {
                        prefs.putBoolean("is_waiting_network_available", false);
                        AlarmScheduler.instance.cancelAlarm(getApplicationContext());
                        this.notifyVisibility(true, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("viet.dev.apps.sexygirlhd.ACTION_FORCE_NOW".equals(action)) {
                try {
                    AlarmScheduler.instance.cancelAlarm(getApplicationContext());
                    // ---> Read next photo from the intent
                    String photoUrl = intent.getStringExtra("EXTRA_URL_LIVE_PHOTO");
                    // -1 stands for a missing id extra; the URL is null when its extra is missing.
                    int photoId = intent.getIntExtra("EXTRA_ID_LIVE_PHOTO", -1);

                    // Clearing need_release_photo_waiting_now stops a later
                    // ACTION_LIVE_WALLPAPER_VISIBLE from posting a second switch for a photo that
                    // is already applied.
                    prefs.putAll(new StringPrefEntry("live_wp_current_photo", photoUrl), new IntPrefEntry("live_wp_current_id_photo", photoId), new BoolPrefEntry("need_release_photo_waiting_now", false));
                    // ---> Apply new photo
                    this.applyWallpaper(prefs.getLong("current_id_album_live"), photoId, photoUrl);
                    // post state is visible
                    this.notifyVisibility(true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("viet.dev.apps.sexygirlhd.ACTION_START_NEW_ALBUM_LIVE".equals(action)) {
                // Same steps as ACTION_FORCE_NOW, under a separate action string.
                try {
                    AlarmScheduler.instance.cancelAlarm(getApplicationContext());
                    // ---> Read next photo from the intent
                    String photoUrl = intent.getStringExtra("EXTRA_URL_LIVE_PHOTO");
                    int photoId = intent.getIntExtra("EXTRA_ID_LIVE_PHOTO", -1);

                    prefs.putAll(new StringPrefEntry("live_wp_current_photo", photoUrl), new IntPrefEntry("live_wp_current_id_photo", photoId), new BoolPrefEntry("need_release_photo_waiting_now", false));
                    // ---> Apply new photo
                    this.applyWallpaper(prefs.getLong("current_id_album_live"), photoId, photoUrl);
                    // post state is visible
                    this.notifyVisibility(true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("viet.dev.apps.sexygirlhd.ACTION_PUBLISH_NEXT".equals(action)) {
                try {
                    // Nothing happens unless the live wallpaper is active. The pending flag is
                    // always set first; the switch is posted at once only if the wallpaper is
                    // visible (true when the key is missing). Otherwise the flag waits for
                    // ACTION_LIVE_WALLPAPER_VISIBLE. No alarm is set here.
                    if (prefs.getBoolean("live_wp_is_active")) {
                        prefs.putBoolean("need_release_photo_waiting_now", true);
                        if (prefs.getBoolean("is_live_wallpaper_visible", true)) {
                            EventBus.getDefault().post(new PhotoSwitchEvent());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("viet.dev.apps.sexygirlhd.ACTION_LOADED_NEXT_PHOTO".equals(action)) {
                try {
                    // ---> Read next photo from the intent
                    String photoUrl = intent.getStringExtra("EXTRA_URL_LIVE_PHOTO");
                    int photoId = intent.getIntExtra("EXTRA_ID_LIVE_PHOTO", -1);

                    // Like the forced branches, this saves the photo and clears the pending flag
                    // before the photo is applied.
                    prefs.putAll(new StringPrefEntry("live_wp_current_photo", photoUrl), new IntPrefEntry("live_wp_current_id_photo", photoId), new BoolPrefEntry("need_release_photo_waiting_now", false));
                    // ---> Apply new photo
                    this.applyWallpaper(prefs.getLong("current_id_album_live"), photoId, photoUrl);
                    // post state
                    this.notifyVisibility(prefs.getBoolean("is_live_wallpaper_visible"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("viet.dev.apps.sexygirlhd.ACTION_LIVE_WALLPAPER_VISIBLE".equals(action)) {
                try {
                    // Releases a switch that ACTION_PUBLISH_NEXT deferred while the wallpaper was
                    // hidden.
                    if (prefs.getBoolean("need_release_photo_waiting_now")) {
                        EventBus.getDefault().post(new PhotoSwitchEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("viet.dev.apps.sexygirlhd.ACTION_INTERVAL_TIME_CHANGE".equals(action)) {
                try {
                    // The old alarm is cancelled before a new one is set from the changed
                    // interval; no visibility event is posted.
                    AlarmScheduler.instance.cancelAlarm(getApplicationContext());
                    this.scheduleNextChange();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("viet.dev.apps.sexygirlhd.ACTION_SCALE_TYPE_CHANGE".equals(action)) {
                // Passing true for isUpdateScale posts visibility but keeps the current alarm.
                this.notifyVisibility(true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single HandlerThread gives one worker, so intents are handled one after another in
        // arrival order.
        HandlerThread thread = new HandlerThread("IntentService[" + tag + "]");
        thread.start();

        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any messages still queued, so intents not yet handled are
        // lost.
        looper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // startId travels in arg1 so the handler can call stopSelf with the id of the intent it
        // just finished.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // If the process is killed before stopSelf(startId) for an intent, Android restarts the
        // service and delivers that intent again.
        return START_REDELIVER_INTENT;
    }

    /**
     * The event is posted first. A failure while posting is printed and does not stop the
     * scheduling that follows.
     */
    public final synchronized void notifyVisibility(boolean isVisible, boolean isUpdateScale) {
        // post the visibility state
        try {
            EventBus.getDefault().post(new WallpaperVisibleEvent(isVisible));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!isUpdateScale)
            this.scheduleNextChange();
    }

    public final void scheduleNextChange() {
        try {
            Context applicationContext = this.getApplicationContext();
            PrefStore prefs = PrefStore.getInstance();
            // -1 means no live album. The method returns without scheduling and leaves any
            // existing alarm in place.
            if (prefs.getLong("current_id_album_live") == -1)
                return;
            // With auto change off, or while waiting for the network, no new time is stored and no
            // alarm is set.
            if (prefs.getBoolean("setting_enable_auto_change_wallpaper", true)
                    && !prefs.getBoolean("is_waiting_network_available")) {
                int settingTimeType = prefs.getInt("live_wp_type_interval_time", 0);
                // long, so that intervals of 25 days and more do not overflow in milliseconds
                long interval = prefs.getInt("live_wp_interval_time", 30);
                // Convert the interval to seconds: -1 is seconds plus 5, 0 is minutes, 1 is hours, other values are days
                if (settingTimeType == -1) {
                    interval += 5;
                } else {
                    // Worked values: type 0 with 30 gives 30*60 = 1800 s, 1,800,000 ms; type 1
                    // with 2 gives 2*60*60 = 7200 s; type 2 with 1 gives 1*24*60*60 = 86400 s;
                    // type -1 with 30 gives 35 s.
                    switch (settingTimeType) {
                        case 0:
                            break;
                        case 1:
                            interval *= 60;
                            break;
                        default:
                            interval *= 24;
                            interval *= 60;
                            break;
                    }
                    interval *= 60;
                }

                interval *= 1000;

                // Publish next photo
                long time = System.currentTimeMillis() + interval;
                // The absolute time is saved before the alarm is set, so the stored value and the
                // alarm use the same moment.
                prefs.putLong("live_wp_next_time", time);
                AlarmScheduler.instance.scheduleAlarm(applicationContext, time);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void applyWallpaper(long albumId, int photoId, String photoUrl) {
        try {
            // The running wallpaper engine stores the photo and draws it.
            EventBus.getDefault().post(new PhotoSelectedEvent(photoId, photoUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each message carries one intent. handleMessage must run on the worker looper given to the
     * constructor.
     */
    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            MyService.this.handleIntent((Intent) msg.obj);
            // stopSelf(int) stops the service only if this id is the latest start request, so a
            // newer intent still queued keeps the service alive.
            MyService.this.stopSelf(msg.arg1);
        }
    }
}
