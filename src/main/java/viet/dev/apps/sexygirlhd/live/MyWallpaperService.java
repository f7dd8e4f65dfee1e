/*
 * Shows one still photo as the live wallpaper, scaled to cover the surface and centred. The
 * current photo's path and id live in PrefStore; loadAndShow runs applyCurrentPhoto through the
 * loader, which decodes that file at surface size and draws it. EventBus events
 * (PhotoSelectedEvent, ForceNowEvent, PhotoSwitchEvent) lead to a new photo being requested or
 * applied, and the requesting and loading flags keep a second request from starting while one is
 * running. Non-preview engines post sticky LiveWallpaperActiveEvent and PhotoLoadedEvent results.
 * A bitmap that could not be drawn is kept in currentBitmap and drawn once the engine becomes
 * visible.
 */
package viet.dev.apps.sexygirlhd.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

import viet.dev.apps.sexygirlhd.IntPrefEntry;
import viet.dev.apps.sexygirlhd.PrefStore;
import viet.dev.apps.sexygirlhd.StringPrefEntry;
import viet.dev.apps.sexygirlhd.LiveWallpaperPhoto;
import viet.dev.apps.sexygirlhd.ForceNowEvent;
import viet.dev.apps.sexygirlhd.PhotoSwitchEvent;
import viet.dev.apps.sexygirlhd.PhotoLoadedEvent;
import viet.dev.apps.sexygirlhd.PhotoCallback;
import viet.dev.apps.sexygirlhd.PhotoLoader;
import viet.dev.apps.sexygirlhd.PhotoSelectedEvent;
import viet.dev.apps.sexygirlhd.LiveWallpaperActiveEvent;
import viet.dev.apps.sexygirlhd.AdManager;
import viet.dev.apps.sexygirlhd.WallpaperNotifier;
import viet.dev.apps.sexygirlhd.BitmapLoader;
import viet.dev.apps.sexygirlhd.CacheCleaner;
import viet.dev.apps.sexygirlhd.LoadCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // The service creates a separate engine for each wallpaper instance, so a preview and the
        // live wallpaper each have their own flags, loader and bitmap.
        return new PhotoEngine();
    }

    public class PhotoEngine extends Engine {

        /**
         * Set by PhotoSwitchEvent and cleared by applyPhoto; scheduleNextIfActive only requests a
         * new photo while it is true, so a switch that arrives while the wallpaper is hidden waits
         * for the next visible moment.
         */
        public boolean pendingChange;
        /**
         * Mirrors the last onVisibilityChanged value. It starts true, so a switch right after
         * creation is requested at once.
         */
        public boolean visible = true;

        /**
         * Runs both photo requests and decode-and-draw work for this engine; onDestroy cancels it.
         */
        public final PhotoLoader loader = new PhotoLoader();
        /**
         * Holds a bitmap only while it has not been drawn yet; a successful draw sets it back to
         * null.
         */
        public Bitmap currentBitmap;

        /**
         * True from the start of a photo request until its result has been applied; scheduleNext
         * and onVisibilityChanged do nothing while it is set.
         */
        public boolean requesting = false;
        public boolean loading = false;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Preview engines skip the active flag, the events and register/unregister. onDestroy
            // checks the same condition, so the two stay paired.
            if (!isPreview()) {
                try {
                    // Set to true here and to false in onDestroy, under the same non-preview
                    // check.
                    PrefStore.getInstance().putBoolean("live_wp_is_active", true);
                    // Sticky, so a subscriber that registers later still receives the current
                    // state.
                    EventBus.getDefault().postSticky(new LiveWallpaperActiveEvent(true));
                    // The shown photo starts the timer for the next one.
                    WallpaperNotifier.notifyChanged(getApplicationContext());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().register(this);
            }
            // The photo is drawn centred and ignores scroll offsets, so offset callbacks are not
            // needed.
            setOffsetNotificationsEnabled(false);
        }

        @Override
        public void onDestroy() {
            try {
                if (!isPreview()) {
                    EventBus.getDefault().postSticky(new LiveWallpaperActiveEvent(false));
                    PrefStore.getInstance().putBoolean("live_wp_is_active", false);
                    EventBus.getDefault().unregister(this);
                }
                // Stops pending loader work before the undrawn bitmap is recycled below.
                loader.cancel();
                if (currentBitmap != null) {
                    currentBitmap.recycle();
                    currentBitmap = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            super.onDestroy();
        }

        /**
         * Applies the chosen photo directly, without asking the loader for the next one.
         * requesting is cleared even if applyPhoto throws; if execute itself throws, a failed
         * PhotoLoadedEvent with isImmediate true tells listeners the change did not happen.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(PhotoSelectedEvent event) {
            try {
                requesting = true;
                loader.execute(new LoadCallback() {
                    @Override
                    public void run() {
                        try {
                            applyPhoto(event.position, event.url, true);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        requesting = false;
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                requesting = false;
                EventBus.getDefault().postSticky(new PhotoLoadedEvent(false, true));
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(PhotoSwitchEvent event) {
            // Recorded first, so a hidden wallpaper still picks up the switch later through
            // onVisibilityChanged and scheduleNextIfActive.
            pendingChange = true;
            if (visible) {
                scheduleNextTime();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ForceNowEvent event) {
            // Set before the request so scheduleNext, triggered by another event meanwhile,
            // returns early; onPhotoLoaded clears it.
            requesting = true;
            try {
                WallpaperNotifier.notifyChanged(getApplicationContext());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            requestPhoto(createCallback(true, "actionForceNow"));
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            // Runs for previews too, so a preview also shows a bitmap that failed to draw while
            // hidden.
            redrawOnVisible(visible);
            if (isPreview()) {
                return;
            }
            try {
                // A request or load in progress will draw its own result, so no catch-up is
                // started.
                if (requesting || loading) {
                    return;
                }
                Context appContext = getApplicationContext();
                PrefStore prefStore = PrefStore.getInstance();
                if (this.visible) {
                    scheduleNextIfActive(appContext, prefStore, "onVisibilityChanged");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Each size change reloads the stored photo, so it is decoded and drawn again at the
            // new surface size.
            loadAndShow(true);
        }

        /**
         * Stores the photo as current, clears pendingChange, then redraws through loadAndShow. For
         * an empty path, applyCurrentPhoto finds nothing to load and posts a failed
         * PhotoLoadedEvent instead.
         */
        public final void applyPhoto(int photoId, String photoPath, boolean isImmediate) {
            try {
                Context appContext = getApplicationContext();
                WallpaperNotifier.notifyChanged(appContext);
                // Must come before loadAndShow, which reads the path back from PrefStore rather
                // than taking it as an argument.
                PrefStore.getInstance().putAll(
                        new StringPrefEntry("live_wp_current_photo", photoPath),
                        new IntPrefEntry("live_wp_current_id_photo", photoId)
                );
                pendingChange = false;
                loadAndShow(isImmediate);
                CacheCleaner.getInstance().clearCache(appContext);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * isImmediate is passed on to applyPhoto and ends up in the PhotoLoadedEvent posted for
         * the result.
         */
        public final PhotoCallback createCallback(final boolean isImmediate, final String source) {
            return new PhotoCallback() {
                @Override
                public void onPhoto(LiveWallpaperPhoto photo) {
                    onPhotoLoaded(source, isImmediate, photo);
                }
            };
        }

        /**
         * A null photo becomes path "" and id 0, so the stored current photo is cleared and the
         * failure is reported by applyCurrentPhoto. requesting is cleared after the try, so a
         * thrown exception cannot leave requests blocked.
         */
        private void onPhotoLoaded(String source, boolean isImmediate, LiveWallpaperPhoto photo) {
            try {
                String photoPath;
                int photoId;
                if (photo != null) {
                    photoPath = photo.path;
                    photoId = photo.photoId;
                } else {
                    photoPath = "";
                    photoId = 0;
                }
                applyPhoto(photoId, photoPath, isImmediate);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            requesting = false;
        }

        /**
         * Does nothing unless a PhotoSwitchEvent left pendingChange set; otherwise it passes the
         * stored next time to scheduleNext.
         */
        public final void scheduleNextIfActive(Context appContext, PrefStore prefStore, String source) {
            if (pendingChange) {
                scheduleNext(appContext, prefStore.getLong("live_wp_next_time"));
            }
        }

        /**
         * Stores the bitmap before drawing, so if no canvas can be locked it stays in
         * currentBitmap for redrawOnVisible. It returns true for any non-null bitmap that did not
         * throw, drawn yet or not, which lets the success event be posted for a bitmap that waits
         * to be drawn.
         */
        public final boolean setBitmap(Bitmap bitmap, boolean isImmediate) {
            if (bitmap == null) {
                return false;
            }
            boolean drawn = false;
            try {
                currentBitmap = bitmap;
                drawn = drawToSurface(bitmap);
                if (drawn) {
                    currentBitmap = null;
                }
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Returns true only when a canvas was locked and the bitmap drawn; the finally posts the
         * canvas whenever it was locked, even if drawing threw.
         */
        public final boolean drawToSurface(Bitmap bitmap) {
            boolean drawn = false;
            SurfaceHolder surfaceHolder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    // Scaled to cover the surface and centred.
                    float scale = Math.max(canvas.getWidth() / (float) bitmap.getWidth(), canvas.getHeight() / (float) bitmap.getHeight());
                    canvas.translate((canvas.getWidth() - bitmap.getWidth() * scale) / 2f, (canvas.getHeight() - bitmap.getHeight() * scale) / 2f);
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                    drawn = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            return drawn;
        }

        /**
         * Success is reported inside setWallpaperBitmap, so this method returns early on success
         * and only posts the failure event when the path is empty, loading returns false or
         * something throws.
         */
        public void applyCurrentPhoto(boolean isImmediate) {
            try {
                String photoPath = PrefStore.getInstance().getString("live_wp_current_photo", "");
                if (!TextUtils.isEmpty(photoPath)) {
                    boolean bitmapSet = loadFromFile(photoPath, isImmediate);
                    if (bitmapSet) {
                        return;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!isPreview()) {
                EventBus.getDefault().postSticky(new PhotoLoadedEvent(false, isImmediate));
            }
        }

        /**
         * Decodes at the surface size when known; for example a surface frame of 0x0 before layout
         * falls back to the display size from AdManager. It returns false when BitmapLoader gives
         * back null.
         */
        public final boolean loadFromFile(String photoPath, boolean isImmediateUpdate) throws IOException {
            int screenWidth = 0;
            int screenHeight = 0;
            try {
                Rect surfaceFrame = getSurfaceHolder().getSurfaceFrame();
                screenWidth = surfaceFrame.width();
                screenHeight = surfaceFrame.height();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Fall back to the display size while the surface size is unknown
            if (screenWidth == 0 || screenHeight == 0) {
                Point point = AdManager.getInstance().getScreenSize(getApplicationContext());
                screenWidth = point.x;
                screenHeight = point.y;
            }
            Bitmap decodedBitmap = BitmapLoader.load(getApplicationContext(), photoPath, screenWidth, screenHeight);
            boolean success = false;
            if (decodedBitmap != null) {
                success = setWallpaperBitmap(decodedBitmap, isImmediateUpdate);
            }
            return success;
        }

        public final boolean setWallpaperBitmap(Bitmap bitmap, boolean isImmediate) {
            try {
                if (setBitmap(bitmap, isImmediate)) {
                    // Previews draw the photo but post no events, so they do not change the state
                    // seen by other subscribers.
                    if (!isPreview()) {
                        EventBus.getDefault().postSticky(new PhotoLoadedEvent(true, isImmediate));
                    }
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * If requestNext throws, the callback still runs with null, so onPhotoLoaded clears
         * requesting and records an empty photo.
         */
        public final void requestPhoto(PhotoCallback callback) {
            try {
                PrefStore prefs = PrefStore.getInstance();
                loader.requestNext(prefs, callback);
            } catch (Throwable e) {
                e.printStackTrace();
                callback.onPhoto(null);
            }
        }

        public final void scheduleNextTime() {
            try {
                Context appContext = getApplicationContext();
                scheduleNext(appContext, PrefStore.getInstance().getLong("live_wp_next_time"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public final void loadAndShow(final boolean isImmediate) {
            // Stays true until the loader calls onDone(), or until the catch below runs.
            loading = true;
            try {
                loader.execute(new LoadCallback() {
                    @Override
                    public void run() {
                        applyCurrentPhoto(isImmediate);
                    }

                    @Override
                    public void onDone() {
                        loading = false;
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                loading = false;
            }
        }

        /**
         * Skips when a request or load is already running, so at most one request started here is
         * in progress at a time. The result is applied with isImmediate false.
         */
        public final void scheduleNext(Context appContext, long nextTime) {
            try {
                if (requesting || loading) {
                    return;
                }
                // Set before requestPhoto, so a second call made while this one is still running
                // returns early.
                requesting = true;
                requestPhoto(createCallback(false, "requestNext"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Draws a bitmap that could not be shown while the wallpaper was hidden
        public final void redrawOnVisible(boolean isVisible) {
            try {
                // Only draws while visible, and only when a bitmap is waiting; once drawn it is
                // dropped so it is not drawn again.
                if (isVisible && currentBitmap != null) {
                    boolean drawn = drawToSurface(currentBitmap);
                    if (drawn) {
                        currentBitmap = null;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
