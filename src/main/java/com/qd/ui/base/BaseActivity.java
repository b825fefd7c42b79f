/*
 * Gives each screen the shared RestApi, an HttpWork over it and a title bar, and registers the
 * screen in the XActivityStack whose finishAllActivity HttpWork.showLoginOut calls.
 * setContentView(int) places a TitleBar above the inflated layout. The loading dialog is made on
 * first use and dismissed when the screen is destroyed.
 */
package com.qd.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.qd.api.HttpWork;
import com.qd.api.RestApi;
import com.youth.xframe.common.XActivityStack;
import com.youth.xframe.widget.XLoadingDialog;

/** Base of every screen: the session's API, a title bar above the content, and a loading dialog. */
public class BaseActivity extends FragmentActivity {
    /**
     * Set in onCreate, so it is null in a subclass until super.onCreate has run.
     */
    public RestApi restApi;
    public HttpWork httpWork;
    public BaseActivity contentActivity;
    public Context activityContext;
    /**
     * Null until setContentView(int) runs; the other setContentView overloads are not overridden
     * and leave it null.
     */
    public TitleBar mTitleBar;
    private XLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restApi = RestApi.getInstance(this);
        httpWork = new HttpWork(restApi);
        contentActivity = this;
        activityContext = this;
        XActivityStack.getInstance().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new TitleBar(this);
        root.addView(mTitleBar);
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        // Height 0 with weight 1 makes the content fill whatever height the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    public void showMessage(String message) {
        // Each screen has one dialog, created on the first call and reused with a new message
        // after that.
        if (loadingDialog == null) {
            loadingDialog = new XLoadingDialog(this);
            loadingDialog.setCanceled(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        hideLoadingView();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that no dialog stays showing after its activity is destroyed.
        hideLoadingView();
        XActivityStack.getInstance().finishActivity(this);
        super.onDestroy();
    }
}
