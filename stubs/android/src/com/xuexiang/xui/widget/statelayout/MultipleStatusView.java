// Stand-in for XUI's MultipleStatusView (com.github.xuexiangjys:XUI, not served by any registry): shows the
// content, a loading view or an error view whose tap calls the retry listener (or, without one, this view's own
// click listener).
package com.xuexiang.xui.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MultipleStatusView extends StatusLayout {

    private View errorView;
    private View.OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        super(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void addTextViews() {
        errorView = statusText("加载失败，点击重试");
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRetryClickListener != null) {
                    onRetryClickListener.onClick(v);
                } else {
                    performClick();
                }
            }
        });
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
        show(null);
    }
}
