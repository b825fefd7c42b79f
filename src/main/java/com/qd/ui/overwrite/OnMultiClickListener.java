package com.qd.ui.overwrite;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a tap coming sooner than its delay after the last one it passed.
 * The first tap always passes.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private final int delay;
    private boolean clicked;
    private long lastClickTime;

    /** A delay of 1000 ms. */
    public OnMultiClickListener() {
        this(1000);
    }

    /** @param delay the least time between two taps, in ms */
    public OnMultiClickListener(int delay) {
        this.delay = delay;
    }

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The clicked flag lets the first tap pass whatever lastClickTime holds. With delay 1000,
        // taps at 0, 400 and 1000 ms pass the first and third.
        if (clicked && now - lastClickTime < delay) {
            return;
        }
        clicked = true;
        // Only a passed tap restarts the window, so dropped taps never push it further out.
        lastClickTime = now;
        onMultiClick(v);
    }
}
