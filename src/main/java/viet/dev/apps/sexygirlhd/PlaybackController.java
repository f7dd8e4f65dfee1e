/*
 * Declares playback operations: reading position, seeking, computing a speed, resetting, and
 * setting a live configuration.
 */
package viet.dev.apps.sexygirlhd;

import com.google.android.exoplayer2.MediaItem;

public interface PlaybackController  {
    long getPosition();

    void seekTo(long value);

    float computeSpeed(long targetHz, long sourcePosRate);

    void reset();

    void setListener(MediaItem.LiveConfiguration listener);
}
