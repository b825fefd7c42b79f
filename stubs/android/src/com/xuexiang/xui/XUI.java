// Stand-in for XUI's XUI class (com.github.xuexiangjys:XUI, not served by any registry): initTheme(Activity)
// applies nothing here, so the activity keeps the theme of its manifest entry.
package com.xuexiang.xui;

import android.app.Activity;

public final class XUI {

    private XUI() {
    }

    public static void initTheme(Activity activity) {
        // No XUI theme to apply: the activity keeps its own theme.
    }
}
