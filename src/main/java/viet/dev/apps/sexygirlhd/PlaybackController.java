package viet.dev.apps.sexygirlhd;

/**
 * Position, seeking, reset and one settings listener for playback.
 */
public interface PlaybackController  {
    long getPosition();

    void seekTo(long value);

    float computeSpeed(long targetHz, long sourcePosRate);

    void reset();

    void setListener(MediaItemUtil.LiveSettings listener);
}
