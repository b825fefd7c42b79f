package com.qd.ui.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A spinner made of an AutoCompleteTextView: it cannot be typed in, a click opens the drop-down
 * with all its entries (and runs the click listener set on it), picking an entry sets the text.
 */
public class QdBetterSpinner extends AutoCompleteTextView {

    public QdBetterSpinner(Context context) {
        super(context);
        init();
    }

    public QdBetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QdBetterSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // TYPE_NULL with no key listener keeps the soft keyboard away and stops the text being
        // typed.
        setInputType(InputType.TYPE_NULL);
        setKeyListener(null);
        // Not focusable, so every tap is a click (no keyboard, no focus-only first tap).
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // With no adapter there is nothing to show, but the click listener still runs.
        if (getAdapter() != null) {
            showDropDown();
        }
        return super.performClick();
    }

    /** Filtering never narrows the list: the drop-down always holds every entry. */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering("", keyCode);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
