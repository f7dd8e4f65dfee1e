/*
 * An ImageView sized from its width: the measured height is the width times aspectRatio, or equal
 * to the width when the ratio is not positive, and the image is center-cropped to fill that box.
 */
package viet.dev.apps.sexygirlhd.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class ScaleImage extends ImageView {
    /**
     * Starts at 0, which selects the square branch in onMeasure.
     */
    private float aspectRatio;

    public ScaleImage(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScaleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImage(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, so width 400 with ratio 1.5 measures 400 by 600.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // height follows the width: scaled by the aspect ratio when set, square otherwise
        if (aspectRatio > 0) {
            setMeasuredDimension(width, (int) (width * aspectRatio));
        } else {
            setMeasuredDimension(width, width);
        }
        // Applied on every measure pass, so it overrides any scale type set in XML or code.
        setScaleType(ScaleType.CENTER_CROP);
    }
}
