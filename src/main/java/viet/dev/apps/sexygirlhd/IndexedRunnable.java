package viet.dev.apps.sexygirlhd;

/** A {@link Runnable} that hands a stored track index to its {@link MediaPeriodHandler}. */
public final class IndexedRunnable implements Runnable {

  public final MediaPeriodHandler mediaPeriod;
  public final int trackIndex;

  public IndexedRunnable(MediaPeriodHandler mediaPeriod, int trackIndex) {
    this.mediaPeriod = mediaPeriod;
    this.trackIndex = trackIndex;
  }

  @Override
  public final void run() {
    // The index is stored at construction time and passed unchanged on every run.
    MediaPeriodHandler.handleTrack(mediaPeriod, trackIndex);
  }
}
