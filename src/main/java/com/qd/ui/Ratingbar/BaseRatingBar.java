/*
 * Extends RatingBar without changing its behaviour; the three constructors forward to RatingBar so
 * the view can be built in code, inflated from XML, or inflated with a default style attribute.
 */
package com.qd.ui.Ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The star rating bar of the comment screen.
 */
public class BaseRatingBar extends RatingBar {

    public BaseRatingBar(Context context) {
        super(context);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
