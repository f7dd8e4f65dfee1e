package viet.dev.apps.sexygirlhd;

import java.io.IOException;

/** Thrown when a sample queue cannot be bound to a track group of the given mime type. */
public final class SampleQueueBindException extends IOException {

  /**
   * @param mimeType The mime type of the unbound track.
   */
  public SampleQueueBindException(String mimeType) {
    // Capacity is the fixed text plus the period, plus the mime type's length. A null type appears
    // as "null".
    super(
        new StringBuilder(String.valueOf(mimeType).length() + 60)
            .append("Unable to bind a sample queue to TrackGroup with mime type ")
            .append(mimeType)
            .append(".")
            .toString());
  }
}
