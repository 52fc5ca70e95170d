/*
 * The knob's left edge is offset, in pixels from 0 to maxOffset, which is the track width minus
 * one knob. onDraw draws the track, the centred label and the knob from it. A drag starts only on
 * the knob and moves it with the finger. On release, offset is checked against the unlock
 * threshold before slideBack animates it to 0.
 */
package com.privelor.auramaster.supporting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privelor.auramaster.Interface.UnlockSlide;
import com.privelor.auramaster.R;

/**
 * Slide to unlock: a rounded track with a knob that the user drags from the left end. Let go past
 * nine tenths of the way and the listener's unlock() runs; the knob then (or on any shorter slide)
 * goes back to the start.
 */
public class LockSlider extends View {

    private static final float UNLOCK_FRACTION = 0.9f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float offset;
    /**
     * Where on the knob the finger went down, so that spot stays under the finger while it moves.
     */
    private float touchStart;
    private boolean dragging;
    private UnlockSlide unlockSlide;

    public LockSlider(Context context) {
        this(context, null);
    }

    public LockSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.LTGRAY);
        knobPaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    public void setUnlockSlide(UnlockSlide unlockSlide) {
        this.unlockSlide = unlockSlide;
    }

    /**
     * The knob is a square as tall as the view.
     */
    private float knobSize() {
        return getHeight();
    }

    private float maxOffset() {
        // Zero when the view is no wider than it is tall, and then no slide can unlock.
        return Math.max(0, getWidth() - knobSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(rect, h / 2, h / 2, trackPaint);
        // Subtracting half of descent plus ascent (ascent is negative) puts the text's vertical
        // middle on the view's middle line.
        canvas.drawText(getContext().getString(R.string.classes_slide_to_unlock), getWidth() / 2f, h / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        rect.set(offset, 0, offset + knobSize(), h);
        canvas.drawRoundRect(rect, h / 2, h / 2, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches off the knob return false, so the view gets no more events of that
                // gesture.
                dragging = event.getX() >= offset && event.getX() <= offset + knobSize();
                touchStart = event.getX() - offset;
                if (dragging && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // E.g. width 300 and height 60 give maxOffset 240, so the knob stays between 0
                    // and 240 whatever the finger does.
                    offset = Math.max(0, Math.min(maxOffset(), event.getX() - touchStart));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // With maxOffset 240 the knob must be at 216 or more on release; CANCEL never
                    // unlocks.
                    boolean unlocked = event.getActionMasked() == MotionEvent.ACTION_UP
                            && maxOffset() > 0 && offset >= maxOffset() * UNLOCK_FRACTION;
                    if (unlocked) {
                        performClick();
                        if (unlockSlide != null) unlockSlide.unlock();
                    }
                    // Returns the knob to 0 over 200 ms after every drag, unlocked or not.
                    slideBack();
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

    private void slideBack() {
        ValueAnimator animator = ValueAnimator.ofFloat(offset, 0);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }
}
