/*
 * Builds a horizontal bar of three white text views in code: a back label that finishes the given
 * activity, a centred title that takes the free width, and an apply label. BaseActivity creates
 * one on each setContentView(int) call.
 */
package com.qd.ui.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The bar above each screen: a back step (hidden until showLastStep), the title and the right-hand apply slot (empty here). */
public class TitleBar extends LinearLayout {
    private final TextView back;
    private final TextView title;
    private final TextView apply;

    public TitleBar(final Activity activity) {
        super(activity);
        // 12 dp converted to pixels: with a density of 2.0 this gives 24 px of padding on every
        // side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setBackgroundColor(0xFF1E88E5);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad, pad, pad, pad);
        back = text("‹ 上一步", 15);
        // GONE rather than INVISIBLE, so the hidden back label takes no space until showLastStep.
        back.setVisibility(GONE);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity the bar was built for, which closes that screen.
                activity.finish();
            }
        });
        title = text("", 18);
        title.setGravity(Gravity.CENTER);
        apply = text("", 15);
        addView(back);
        // Width 0 with weight 1 lets the title fill the space between back and apply.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(apply);
    }

    private TextView text(String s, int sp) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        // setTextSize with one argument takes scaled pixels, so the text sizes follow the user's
        // font scale.
        tv.setTextSize(sp);
        tv.setTextColor(Color.WHITE);
        return tv;
    }

    public void setTitleName(String name) {
        title.setText(name);
    }

    public void setHideApply() {
        apply.setVisibility(GONE);
    }

    public void showLastStep() {
        back.setVisibility(VISIBLE);
    }
}
