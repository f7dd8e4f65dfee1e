/*
 * Shows a loading indicator of eight ball views inflated from R.layout.loading and animates them
 * one after another in an endless loop. animateBall picks the ball for an index, makes it visible
 * and starts a BallAnimation on it. Each BallAnimation schedules a callback 150 ms after it is
 * created, and the callback starts the next index, wrapping from 8 back to 1, while the view is
 * attached. Nothing in the class starts the loop, so a caller must call animateBall once.
 */
package viet.dev.apps.sexygirlhd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import viet.dev.apps.sexygirlhd.R;

public class LoadingBall extends LinearLayout {

    /**
     * Filled by findBalls. A missing id leaves a field null; animateBall then catches the
     * resulting exception, and the chain stops.
     */
    public View ball1, ball2, ball3, ball4, ball5, ball6, ball7, ball8;

    public LoadingBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating in the constructor means the ball fields are set before any call to
        // animateBall.
        this.inflateLayout(context);
    }

    public final void inflateLayout(Context context) {
        // Passing this as the root adds the layout's children directly to this LinearLayout.
        inflate(context, R.layout.loading, this);
        this.findBalls();
    }

    public final void findBalls() {
        this.ball1 = findViewById(R.id.ball_1);
        this.ball2 = findViewById(R.id.ball_2);
        this.ball3 = findViewById(R.id.ball_3);
        this.ball4 = findViewById(R.id.ball_4);
        this.ball5 = findViewById(R.id.ball_5);
        this.ball6 = findViewById(R.id.ball_6);
        this.ball7 = findViewById(R.id.ball_7);
        this.ball8 = findViewById(R.id.ball_8);
    }

    /**
     * Indexes outside 1..8 restart the cycle at ball 1. Each call starts a chain that runs while
     * the view is attached to a window.
     */
    public void animateBall(final int index) {
        try {
            View ball;
            switch (index) {
                case 1:
                    ball = ball1;
                    break;
                case 2:
                    ball = ball2;
                    break;
                case 3:
                    ball = ball3;
                    break;
                case 4:
                    ball = ball4;
                    break;
                case 5:
                    ball = ball5;
                    break;
                case 6:
                    ball = ball6;
                    break;
                case 7:
                    ball = ball7;
                    break;
                case 8:
                    ball = ball8;
                    break;
                default:
                    // Any other index, such as 0 or 9, restarts the cycle at ball 1.
                    this.animateBall(1);
                    return;
            }
            if (!ball.isShown()) {
                // Balls may start out hidden in the layout; each one is shown the first time its
                // animation starts.
                ball.setVisibility(View.VISIBLE);
            }
            // Animate the next ball shortly after this one starts, wrapping from 8 back to 1
            ball.startAnimation(new BallAnimation(new Callback() {
                @Override
                public void onFinished() {
                    // For example, index 3 leads to 4, and index 8 leads back to 1.
                    LoadingBall.this.animateBall(index == 8 ? 1 : index + 1);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class BallAnimation extends AnimationSet {

        public Callback callback;

        public BallAnimation(final Callback callback) {
            // false means the loaded child animation keeps its own interpolator instead of sharing
            // the set's.
            super(false);
            this.addAnimation(AnimationUtils.loadAnimation(LoadingBall.this.getContext(), R.anim.loading));
            // Keeps each ball in its final animated state until its next animation replaces it.
            this.setFillAfter(true);
            this.callback = callback;
            // The delay counts from construction, not from the end of the animation, so animations
            // overlap. Ball 1 starts at 0 ms, ball 2 at 150 ms, ball 8 at 1050 ms, and ball 1
            // again at 1200 ms.
            LoadingBall.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once the view is detached the chain ends, and attaching it again does not
                    // restart the loop.
                    if (isAttachedToWindow()) {
                        BallAnimation.this.callback.onFinished();
                    }
                }
            }, 150);
        }
    }

    /**
     * Called once for each ball, when the next ball in the cycle should start.
     */
    public interface Callback {
        void onFinished();
    }
}
