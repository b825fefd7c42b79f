// Stand-in for XFrame's XKeyboardUtils (com.youth.xframe, not served by any registry): closeKeyboard hides the soft
// input of the focused view (or the window) of an activity or a dialog.
package com.youth.xframe.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public final class XKeyboardUtils {

    private XKeyboardUtils() {
    }

    public static void closeKeyboard(Activity activity) {
        if (activity != null) {
            hide(activity, activity.getCurrentFocus(), activity.getWindow());
        }
    }

    public static void closeKeyboard(Dialog dialog) {
        if (dialog != null) {
            hide(dialog.getContext(), dialog.getCurrentFocus(), dialog.getWindow());
        }
    }

    private static void hide(Context context, View focus, Window window) {
        View view = focus != null ? focus : (window != null ? window.peekDecorView() : null);
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
