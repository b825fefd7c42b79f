// Stand-in for XUI's MultipleStatusView (com.github.xuexiangjys:XUI, not served by any registry): a FrameLayout whose
// XML children are the content; it shows either the content, a loading view (ProgressBar) or an error view
// whose tap calls the retry listener (or, without one, this view's own click listener).
package com.xuexiang.xui.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MultipleStatusView extends FrameLayout {

    private View loadingView;
    private View errorView;
    private View.OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        super(context);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addStatusViews();
    }

    public void setOnRetryClickListener(View.OnClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }

    public void showLoading() {
        addStatusViews();
        show(loadingView);
    }

    public void showError() {
        addStatusViews();
        show(errorView);
    }

    public void showContent() {
        addStatusViews();
        show(null);
    }

    private void addStatusViews() {
        if (loadingView != null) {
            return;
        }
        loadingView = new ProgressBar(getContext());
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView error = new TextView(getContext());
        error.setText("加载失败，点击重试");
        error.setGravity(Gravity.CENTER);
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRetryClickListener != null) {
                    onRetryClickListener.onClick(v);
                } else {
                    performClick();
                }
            }
        });
        error.setVisibility(GONE);
        errorView = error;
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the given status view, or the content when it is null. */
    private void show(View statusView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStatus = child == loadingView || child == errorView;
            boolean visible = statusView == null ? !isStatus : child == statusView;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
