/*
 * Keeps one progress value in 0..max and maps it both ways between numbers and angles. The
 * constructor reads the layout values and sets up the paints, onSizeChanged fits a square box for
 * the ring, and onDraw turns progress into a sweep and a pointer position in that box. Touches go
 * through onTouchEvent to track, which turns the touch angle back into progress. The private
 * setProgress is the one place progress changes: it clamps, redraws and notifies the listener.
 */
package com.privelor.auramaster.supporting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round slider: a 270° ring, open at the bottom, filled from its start up to the progress, with
 * a pointer the user drags along it. Progress runs from 0 to max (android:max in the layout,
 * 100 when absent; android:progress sets the first value). The listener hears, like a SeekBar's,
 * the start of a drag, every change (fromUser false when set from code) and the end of a drag.
 */
public class CircularSlider extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSlider circularSlider, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSlider circularSlider);

        void onStopTrackingTouch(CircularSlider circularSlider);
    }

    /**
     * Canvas angles run clockwise from three o'clock, so 135 is lower left; sweeping 270 ends at
     * 45, lower right, leaving a 90° gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final float density;

    private int max = 100;
    private int progress;
    /**
     * True from ACTION_DOWN until UP or CANCEL; only then do moves change progress.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSlider(Context context) {
        this(context, null);
    }

    public CircularSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            // max is read before progress so clamp bounds progress by the new max; keeping max at
            // least 1 stops onDraw from dividing by zero.
            max = Math.max(1, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100));
            progress = clamp(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progress", 0));
        }
        float stroke = 8 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.BLUE);
        pointerPaint.setColor(Color.BLUE);
        haloPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        invalidate();
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(max, value));
    }

    private void setProgress(int value, boolean fromUser) {
        value = clamp(value);
        // A drag landing on the current value is not reported again, but a call from code redraws
        // and notifies even when the value is unchanged.
        if (value == progress && fromUser) return;
        progress = value;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The 14 dp inset leaves room for the 12 dp halo drawn on the ring line; e.g. w=300, h=200
        // at density 1 gives a 172-pixel square from (64,14) to (236,186).
        float inset = 14 * density;
        float size = Math.min(w, h);
        float left = (w - size) / 2f + inset;
        float top = (h - size) / 2f + inset;
        arc.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // E.g. max 100, progress 50: sweep 135 and pointer angle 270°, which with y pointing down
        // is straight above the centre.
        float sweep = SWEEP_ANGLE * progress / max;
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, ringPaint);
        canvas.drawArc(arc, START_ANGLE, sweep, false, progressPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float r = arc.width() / 2f;
        float x = arc.centerX() + (float) (r * Math.cos(angle));
        float y = arc.centerY() + (float) (r * Math.sin(angle));
        canvas.drawCircle(x, y, 12 * density, haloPaint);
        canvas.drawCircle(x, y, 8 * density, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                // A touch anywhere in the view starts a drag and jumps to that angle; the parent
                // is told not to intercept so a scrolling container can't take the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                track(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) track(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    // Only UP takes the last point and counts as a click; CANCEL just ends the
                    // drag.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) track(event.getX(), event.getY());
                    tracking = false;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                    if (listener != null) listener.onStopTrackingTouch(this);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Turns a touch point into progress along the ring; touches in the gap go to the nearer end. */
    private void track(float x, float y) {
        double deg = Math.toDegrees(Math.atan2(y - arc.centerY(), x - arc.centerX()));
        // Adding 720 keeps the value positive before %, which in Java keeps the sign; e.g. a touch
        // straight above gives deg -90 and (-90-135+720)%360 = 135, so progress 50 of 100.
        double fromStart = (deg - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // The gap is split at its middle: at 60° fromStart is 285, 15 past the end, so it
            // snaps to max; straight down it is 315, 45 past and not under 45, so it snaps to 0.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        setProgress((int) Math.round(fromStart / SWEEP_ANGLE * max), true);
    }
}
