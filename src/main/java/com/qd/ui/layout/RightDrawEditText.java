package com.qd.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input field drawn with an icon on its right (set in the layout as drawableRight / drawableEnd).
 */
public class RightDrawEditText extends EditText {

    /**
     * Adds no behaviour of its own; the three constructors pass straight to EditText so layout
     * inflation can build it.
     */
    public RightDrawEditText(Context context) {
        super(context);
    }

    public RightDrawEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightDrawEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
