// Stand-in for XUI's SlideBack (com.github.xuexiangjys:XUI, not served by any registry): register() puts a thin
// transparent view over the left edge of the activity's content; dragging it right past a quarter of the screen
// width calls the callback. unregister(Activity) removes it. haveScroll is accepted and ignored.
package com.xuexiang.xui.widget.slideback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack;

public class SlideBack {

    private static final String TAG = "SlideBack.edge";

    private final Activity activity;
    private SlideBackCallBack callBack;

    private SlideBack(Activity activity) {
        this.activity = activity;
    }

    public static SlideBack with(Activity activity) {
        return new SlideBack(activity);
    }

    public SlideBack haveScroll(boolean haveScroll) {
        return this;
    }

    public SlideBack callBack(SlideBackCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void register() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final View edge = new View(activity);
        edge.setTag(TAG);
        final float density = activity.getResources().getDisplayMetrics().density;
        final float threshold = activity.getResources().getDisplayMetrics().widthPixels / 4f;
        final SlideBackCallBack target = callBack;
        edge.setOnTouchListener(new View.OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() - downX > threshold && target != null) {
                        target.onSlideBack();
                    }
                }
                return true;
            }
        });
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) (16 * density), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
        if (content.getChildCount() > 0) {
            content.addView(edge, lp);
        } else {
            // setContentView has not run yet and would clear the content: add the edge after it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    content.addView(edge, lp);
                }
            });
        }
    }

    public static void unregister(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View edge = content.findViewWithTag(TAG);
        if (edge != null) {
            content.removeView(edge);
        }
    }
}
