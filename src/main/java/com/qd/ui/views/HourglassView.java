package com.qd.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.qd.jhcustomer.R;

/**
 * An hourglass whose sand runs from the top glass to the bottom one over {@code duration} seconds.
 */
public class HourglassView extends View {

    private final Paint glassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /** Running time in seconds. */
    private int duration;
    /** Share of the sand still in the top glass: 1 full, 0 empty. */
    private float level = 1f;
    private ValueAnimator animator;

    public HourglassView(Context context) {
        this(context, null);
    }

    public HourglassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourglassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        glassPaint.setStyle(Paint.Style.STROKE);
        glassPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        glassPaint.setColor(getResources().getColor(R.color.default_blue));
        sandPaint.setStyle(Paint.Style.FILL);
        sandPaint.setColor(getResources().getColor(R.color.jh_orange));
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Fills the top glass and lets it run empty over duration seconds. */
    public void start() {
        stopAnimator();
        // A zero or negative duration skips the animation and shows the finished state at once.
        if (duration <= 0) {
            end();
            return;
        }
        animator = ValueAnimator.ofFloat(1f, 0f);
        // Seconds become milliseconds in a long, so a large int duration cannot overflow: 90 gives
        // 90000 ms.
        animator.setDuration(duration * 1000L);
        animator.setInterpolator(new LinearInterpolator());
        // Each frame stores the new level and redraws. The interpolator is linear, so the level
        // falls evenly with time.
        animator.addUpdateListener(a -> {
            level = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Stops and shows all the sand in the bottom glass. */
    public void end() {
        stopAnimator();
        level = 0f;
        invalidate();
    }

    private void stopAnimator() {
        if (animator != null) {
            // cancel stops further updates, so an old animator cannot go on writing level after a
            // restart or end.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation once the view leaves the window, so frames stop updating and
        // redrawing a view that is no longer shown.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the stroke width so the outline stays inside the padded bounds.
        float inset = glassPaint.getStrokeWidth();
        float left = getPaddingLeft() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float top = getPaddingTop() + inset;
        float bottom = getHeight() - getPaddingBottom() - inset;
        // Padding and stroke leave no room, so nothing is drawn.
        if (right <= left || bottom <= top) {
            return;
        }
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float halfW = (right - left) / 2;
        float halfH = (bottom - top) / 2;
        // A sand volume v fills a triangle scaled by sqrt(v) at the neck.
        float s = (float) Math.sqrt(level);

        // sand left in the top glass
        path.reset();
        // Top sand is the top triangle scaled by s about the neck. Level 0.25 gives s 0.5: half
        // the width and height, a quarter of the area.
        path.moveTo(cx - halfW * s, cy - halfH * s);
        path.lineTo(cx + halfW * s, cy - halfH * s);
        path.lineTo(cx, cy);
        path.close();
        canvas.drawPath(path, sandPaint);

        // sand fallen into the bottom glass
        path.reset();
        // Bottom sand is the whole bottom triangle less a neck triangle scaled by s, so its area
        // is 1 - level of a glass and both glasses always add up to one.
        path.moveTo(left, bottom);
        path.lineTo(right, bottom);
        path.lineTo(cx + halfW * s, cy + halfH * s);
        path.lineTo(cx - halfW * s, cy + halfH * s);
        path.close();
        canvas.drawPath(path, sandPaint);

        // the two glasses
        path.reset();
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(cx, cy);
        path.close();
        // Both triangles go into one path so a single drawPath draws the outline.
        path.moveTo(left, bottom);
        path.lineTo(right, bottom);
        path.lineTo(cx, cy);
        path.close();
        // The outline is drawn last so it lies over the sand.
        canvas.drawPath(path, glassPaint);
    }
}
