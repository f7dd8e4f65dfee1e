/*
 * An interface only: GLSurfaceView calls the inherited onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame on its GL thread, while the setters feed the implementation its sizes and player.
 */
package viet.dev.apps.sexygirlhd;

import android.opengl.GLSurfaceView;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * GL renderer of the video wallpaper: draws the frames the player writes into its surface,
 * centre-cropped to the screen.
 */
public interface VideoRenderer extends GLSurfaceView.Renderer {
    void setScreenSize(int width, int height);

    /**
     * The player whose video output is the renderer's surface. A later call replaces the player.
     */
    void setSourcePlayer(ExoPlayer player);

    void setVideoSizeAndRotation(int width, int height, int rotation);
}
