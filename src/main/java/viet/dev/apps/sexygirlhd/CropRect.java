/*
 * Keeps a crop as four fractions of a picture's size and converts it to a pixel Rect for a given
 * picture. The result is always inside the picture and never empty.
 */
package viet.dev.apps.sexygirlhd;

import android.graphics.Rect;

/**
 * Part of a picture to set as wallpaper, as fractions (0..1) of its width and height.
 */
public class CropRect {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public CropRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** The crop in pixels of a width x height picture, kept inside it and at least 1x1. */
    public Rect toRect(int width, int height) {
        // Example: with left 0.25 and width 1000, l is 250. With left 1.2, l would be 1200, which
        // clamps to 999 so that at least one column stays to its right.
        int l = clamp(Math.round(left * width), 0, width - 1);
        int t = clamp(Math.round(top * height), 0, height - 1);
        // right is forced to be at least l + 1, so reversed fractions still give one pixel.
        // Example: with left 0.5, right 0.4 and width 100, l is 50 and r goes from 40 up to 51.
        int r = clamp(Math.round(right * width), l + 1, width);
        int b = clamp(Math.round(bottom * height), t + 1, height);
        return new Rect(l, t, r, b);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
