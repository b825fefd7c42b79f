package com.qd.ui.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colour of the status bar and of its text.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /** Paints the status bar in the given colour. */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // Translucent status has to be off and the bar-background flag on, or the colour set below
        // does not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** White status bar text (the light-status-bar flag off), for a dark bar. */
    public static void setStatusBarTextColor(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Clears only the light-bar bit and keeps every other system UI flag already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
