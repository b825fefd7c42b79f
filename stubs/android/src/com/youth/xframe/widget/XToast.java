// Stand-in for XFrame's XToast (com.youth.xframe, not served by any registry): plain android Toasts (no coloured
// styles or icons). The static methods take the application context of the top activity of XActivityStack and
// show nothing when no activity is open; a call from a background thread is posted to the main thread.
package com.youth.xframe.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.youth.xframe.common.XActivityStack;

public final class XToast {

    private XToast() {
    }

    public static void normal(String message) {
        show(message);
    }

    public static void success(String message) {
        show(message);
    }

    public static void error(String message) {
        show(message);
    }

    public static void warning(String message) {
        show(message);
    }

    /** iconType (a QMUITipDialog icon constant) is ignored. */
    public static void showMessage(Context context, String message, int iconType) {
        if (context != null) {
            show(context.getApplicationContext(), message);
        }
    }

    private static void show(String message) {
        Activity activity = XActivityStack.getInstance().currentActivity();
        if (activity != null) {
            show(activity.getApplicationContext(), message);
        }
    }

    private static void show(final Context context, String message) {
        final String text = message == null ? "" : message;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
