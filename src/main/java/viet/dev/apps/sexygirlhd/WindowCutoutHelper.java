package viet.dev.apps.sexygirlhd;

import android.view.WindowManager;

/** WindowManager.LayoutParams helper class to access cutout attributes. */
public final class WindowCutoutHelper {

  /**
   * This field exists from Android API 28 onward. Callers must check the API level first.
   */
  public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int cutoutMode) {
    layoutParams.layoutInDisplayCutoutMode = cutoutMode;
  }
}
