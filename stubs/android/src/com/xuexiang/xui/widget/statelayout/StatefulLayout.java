// Stand-in for XUI's StatefulLayout (com.github.xuexiangjys:XUI, not served by any registry): shows the content,
// a loading view, an empty view ("暂无数据") or an error view whose tap calls the listener given to showError.
package com.xuexiang.xui.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class StatefulLayout extends StatusLayout {

    private TextView emptyView;
    private TextView errorView;

    public StatefulLayout(Context context) {
        super(context, null);
    }

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void addTextViews() {
        emptyView = statusText("暂无数据");
        errorView = statusText("加载失败，点击重试");
    }

    public void showLoading() {
        addStatusViews();
        show(loadingView);
    }

    public void showContent() {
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
}
