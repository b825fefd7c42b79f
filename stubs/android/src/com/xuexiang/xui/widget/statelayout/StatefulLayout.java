// Stand-in for XUI's StatefulLayout (com.github.xuexiangjys:XUI, not served by any registry): a FrameLayout whose
// XML children are the content; it shows either the content, a loading view (ProgressBar), an empty view
// ("暂无数据") or an error view whose tap calls the listener given to showError.
package com.xuexiang.xui.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StatefulLayout extends FrameLayout {

    private View loadingView;
    private TextView emptyView;
    private TextView errorView;

    public StatefulLayout(Context context) {
        super(context);
    }

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addStatusViews();
    }

    public void showLoading() {
        addStatusViews();
        show(loadingView);
    }

    public void showContent() {
        addStatusViews();
        show(null);
    }

    public void showEmpty() {
        addStatusViews();
        show(emptyView);
    }

    public void showError(View.OnClickListener clickListener) {
        addStatusViews();
        errorView.setOnClickListener(clickListener);
        show(errorView);
    }

    private void addStatusViews() {
        if (loadingView != null) {
            return;
        }
        loadingView = new ProgressBar(getContext());
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = statusText("暂无数据");
        errorView = statusText("加载失败，点击重试");
    }

    private TextView statusText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Shows the given status view, or the content when it is null. */
    private void show(View statusView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStatus = child == loadingView || child == emptyView || child == errorView;
            boolean visible = statusView == null ? !isStatus : child == statusView;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
