// Stand-in for XUI's StatusBarUtils (com.github.xuexiangjys:XUI, not served by any registry):
// getStatusBarHeight reads the framework dimen status_bar_height.
package com.xuexiang.xui.utils;

import android.content.Context;

public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
