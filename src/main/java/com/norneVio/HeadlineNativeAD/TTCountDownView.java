package com.norneVio.HeadlineNativeAD;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The splash countdown: after start() it shows the seconds left beside the word "Skip", one tick
 * a second, and tells its listener when it starts and when it reaches zero. Ticks run on this
 * view, so a view taken off the window stops counting.
 */
public class TTCountDownView extends TextView {
    public interface CountDownTimerListener {
        void onStartCount();

        void onFinishCount();
    }

    /**
     * Start shows 5, ticks show 4 down to 1, and the fifth tick, five seconds in, calls
     * onFinishCount without showing 0.
     */
    private static final int SECONDS = 5;
    private int secondsLeft;
    private CountDownTimerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing, so "0 Skip" never appears.
            secondsLeft--;
            if (secondsLeft > 0) {
                show();
                postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinishCount();
            }
        }
    };

    public TTCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Skip");
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Drops a chain already running, so a second start restarts the count instead of doubling
        // the ticks.
        removeCallbacks(tick);
        secondsLeft = SECONDS;
        show();
        if (listener != null) {
            // Called after the first number is shown and before the first tick.
            listener.onStartCount();
        }
        postDelayed(tick, 1000);
    }

    private void show() {
        setText(secondsLeft + " Skip");
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view detached before zero never calls onFinishCount.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
