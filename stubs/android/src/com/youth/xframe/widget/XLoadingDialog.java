// Stand-in for XFrame's XLoadingDialog (com.youth.xframe, not served by any registry): a Dialog showing a
// ProgressBar and a message. show, dismiss, isShowing and cancel are Dialog's own.
package com.youth.xframe.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XLoadingDialog extends Dialog {

    private final TextView messageView;

    public XLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        root.addView(messageView);
        setContentView(root);
    }

    public XLoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public XLoadingDialog setCanceled(boolean canceled) {
        setCancelable(canceled);
        setCanceledOnTouchOutside(canceled);
        return this;
    }
}
