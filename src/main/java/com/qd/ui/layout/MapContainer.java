/*
 * Lets a map inside a NestedScrollView take drags. The scroll view is set from outside. On each
 * touch, this container asks it not to intercept while a finger is down and lets it go again on
 * lift or cancel.
 */
package com.qd.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

/**
 * Holds the map inside a scrolling page: while a finger is on the map the page does not scroll,
 * so the drag moves the map.
 */
public class MapContainer extends FrameLayout {

    private NestedScrollView scrollView;

    public MapContainer(Context context) {
        super(context);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no scroll view set, touches pass on unchanged.
        if (scrollView != null) {
            int action = ev.getActionMasked();
            // Sent again on MOVE, since a ViewGroup clears this flag when a new gesture starts.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                scrollView.requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Released at the end of the gesture so the page can scroll on the next touch
                // outside the map.
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Interception itself is left to FrameLayout, so the events still reach the map child.
        return super.onInterceptTouchEvent(ev);
    }
}
