/*
 * Plays a local video file on a loop as the live wallpaper, drawing it with an OpenGL renderer
 * onto the wallpaper surface. When the surface is created the engine builds a GLSurfaceView
 * subclass whose holder is the engine's own surface, picks a GLES 3 or GLES 2 renderer, sizes it
 * and starts an ExoPlayer from the file path and size stored as JSON in PrefStore. Hiding the
 * wallpaper releases the player and pauses GL; showing it resumes GL and builds a new player.
 * Destroying the surface stops the player and detaches the GL view. Non-preview engines post a
 * sticky VideoActiveEvent when created and destroyed.
 */
package viet.dev.apps.sexygirlhd.videorcm.livevideo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;

import org.json.JSONObject;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import org.greenrobot.eventbus.EventBus;

import viet.dev.apps.sexygirlhd.PrefStore;
import viet.dev.apps.sexygirlhd.GlesRendererV2;
import viet.dev.apps.sexygirlhd.GlesRendererV3;
import viet.dev.apps.sexygirlhd.VideoRenderer;
import viet.dev.apps.sexygirlhd.VideoActiveEvent;
import viet.dev.apps.sexygirlhd.Logger;

public class VWPService extends WallpaperService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    public class VideoEngine extends Engine {

        /**
         * Null until initGl runs on surface creation; setPlaybackActive checks it to tell whether
         * GL has been set up.
         */
        public VideoRenderer renderer = null;
        /**
         * Null whenever no video is loaded; stopPlayer releases it and sets it back to null.
         */
        public ExoPlayer player = null;
        public GlSurface glView = null;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setOffsetNotificationsEnabled(false);
            if (!isPreview()) {
                EventBus.getDefault().postSticky(new VideoActiveEvent(true));
            }
        }

        @Override
        public void onDestroy() {
            try {
                if (!isPreview()) {
                    EventBus.getDefault().postSticky(new VideoActiveEvent(false));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            super.onDestroy();
        }

        public final String logTag() {
            // Gives preview and non-preview engines different log tags, for example
            // "MyVideoWPEngine-true" for a preview.
            return "MyVideoWPEngine-" + isPreview();
        }

        public final Context getServiceContext() {
            // The outer service instance, used as the context for the GL view, renderers and
            // player.
            return VWPService.this;
        }

        /**
         * Detaches any earlier view first, so a re-created surface gets a fresh GL view and
         * renderer. Both setEGLContextClientVersion and the renderer choice come before
         * setRenderer, as GLSurfaceView requires the client version to be set before a renderer is
         * attached.
         */
        public final void initGl() {
            if (glView != null) {
                glView.detachGlView();
                glView = null;
            }
            glView = new GlSurface(getServiceContext());
            ActivityManager activityManager = (ActivityManager) VWPService.this.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                throw new RuntimeException("Cannot get ActivityManager");
            }
            ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            int glesVersion = configurationInfo.reqGlEsVersion;
            // 0x30000 is GLES 3.0, 0x20000 is GLES 2.0
            if (glesVersion >= 196608) {
                Logger.d(logTag(), "Support GLESv3");
                glView.setEGLContextClientVersion(3);
                renderer = new GlesRendererV3(getServiceContext());
            } else if (glesVersion >= 131072) {
                Logger.d(logTag(), "Fallback to GLESv2");
                glView.setEGLContextClientVersion(2);
                renderer = new GlesRendererV2(getServiceContext());
            } else {
                throw new RuntimeException("Needs GLESv2 or higher");
            }
            // Asks GLSurfaceView to keep the EGL context across onPause and onResume, which
            // setPlaybackActive calls on every visibility change.
            glView.setPreserveEGLContextOnPause(true);
            glView.setRenderer(renderer);
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        /**
         * Any earlier player is released first, so at most one player exists per engine. The
         * stored info must be JSON with "p", "w" and "h"; if a key is missing, the error is
         * printed and the defaults leave an empty path or a zero size, so the method returns
         * without creating a player.
         */
        public final void startPlayer() {
            if (player != null) {
                stopPlayer();
            }
            Logger.d(logTag(), "Player starting");
            PrefStore prefStore = PrefStore.getInstance();
            String currentInfo = prefStore.getString("lockscreen_wp_vwp_current_info");
            if (TextUtils.isEmpty(currentInfo)) {
                return;
            }
            String playerPath = "";
            int playerWidth = 0;
            int playerHeight = 0;
            try {
                JSONObject jsonObject = new JSONObject(currentInfo);
                playerPath = jsonObject.getString("p");
                playerWidth = jsonObject.getInt("w");
                playerHeight = jsonObject.getInt("h");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(playerPath) || playerWidth <= 0 || playerHeight <= 0) {
                return;
            }
            boolean enableSound = prefStore.getBoolean("lockscreen_wp_vwp_enable_sound");
            Uri fileUri = Uri.fromFile(new File(playerPath));
            player = new ExoPlayer.Builder(getServiceContext())
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(getServiceContext()))
                    .build();
            // Sound is on at full volume only when the preference is true; otherwise the video
            // plays muted.
            player.setVolume(enableSound ? 1.0f : 0.0f);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(getServiceContext()))
                    .createMediaSource(MediaItem.fromUri(fileUri));
            // renderer must already exist, which onSurfaceReady and setPlaybackActive ensure by
            // running initGl first or checking for null; rotation is always passed as 0.
            renderer.setVideoSizeAndRotation(playerWidth, playerHeight, 0);
            renderer.setSourcePlayer(player);
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(true);
        }

        /**
         * stop() only runs for a player that is playing.
         */
        public final void stopPlayer() {
            if (player != null) {
                if (player.isPlaying()) {
                    Logger.d(logTag(), "Player stopping");
                    player.setPlayWhenReady(false);
                    player.stop();
                }
                // release() runs whether or not isPlaying() was true. Nulling the field makes startPlayer build
                // a fresh player.
                player.release();
                player = null;
            }
        }

        public final void applyOffset(float xOffset, float yOffset) {
        }

        /**
         * Called from onSurfaceChanged; if the renderer has not been created yet, the resulting
         * exception is caught and printed.
         */
        public final void resizeRenderer(int width, int height) {
            try {
                renderer.setScreenSize(width, height);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Order matters: initGl creates the renderer that the size call and startPlayer both use.
         */
        public final void onSurfaceReady(SurfaceHolder surfaceHolder) {
            try {
                initGl();
                int width = surfaceHolder.getSurfaceFrame().width();
                int height = surfaceHolder.getSurfaceFrame().height();
                renderer.setScreenSize(width, height);
                startPlayer();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public final void onSurfaceGone() {
            try {
                stopPlayer();
                // Throws if no GL view was ever created; the exception is caught and printed after
                // the player has already been stopped.
                glView.detachGlView();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing until initGl has created a renderer. Showing resumes GL before startPlayer
         * builds a new player, so playback starts again from the beginning of the file; hiding
         * releases the player before pausing GL.
         */
        public final void setPlaybackActive(boolean shouldBeActive) {
            try {
                if (renderer != null) {
                    if (shouldBeActive) {
                        glView.onResume();
                        startPlayer();
                    } else {
                        stopPlayer();
                        glView.onPause();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            onSurfaceReady(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            resizeRenderer(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            onSurfaceGone();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            setPlaybackActive(visible);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            applyOffset(xOffset, yOffset);
        }

        /**
         * Lets a GLSurfaceView render into a wallpaper engine, which has a surface but no window
         * or view hierarchy.
         */
        public class GlSurface extends GLSurfaceView {

            public GlSurface(Context context) {
                super(context);
            }

            public void detachGlView() {
                // Runs GLSurfaceView's detach handling directly, because this view is never
                // attached to a window and so never receives the real detach call.
                super.onDetachedFromWindow();
            }

            // Renders into the wallpaper engine's surface instead of a window
            @Override
            public SurfaceHolder getHolder() {
                return VideoEngine.this.getSurfaceHolder();
            }
        }
    }
}
