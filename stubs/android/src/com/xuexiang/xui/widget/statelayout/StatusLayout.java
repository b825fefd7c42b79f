// Shared part of the stand-ins for XUI's state layouts (MultipleStatusView, StatefulLayout; XUI is not served by
// any registry): a FrameLayout whose XML children are the content, with a loading view (ProgressBar) and text
// status views added in code; it shows either the content or one status view.
package com.xuexiang.xui.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

abstract class StatusLayout extends FrameLayout {

    View loadingView;
    private final List<View> statusViews = new ArrayList<>();

    StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addStatusViews();
    }

    /** Adds the status views once (also for a layout built in code, on its first show). */
    void addStatusViews() {
        if (loadingView != null) {
            return;
        }
        loadingView = new ProgressBar(getContext());
        addStatusView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addTextViews();
    }

    abstract void addTextViews();

    TextView statusText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        addStatusView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private void addStatusView(View view, LayoutParams params) {
        view.setVisibility(GONE);
        statusViews.add(view);
        addView(view, params);
    }

    /** Shows the given status view, or the content when it is null. */
    void show(View statusView) {
        addStatusViews();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible = statusView == null ? !statusViews.contains(child) : child == statusView;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
