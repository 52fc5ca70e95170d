// Stand-in for StateProgressBar (com.kofigyan.stateprogressbar, not served here): a view drawing numbered
// states joined by a line, the states up to the current one (or all) filled, with a description under each.
// Only the members that the app calls.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {
    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }
    }

    private static final int DONE = 0xFF4CAF50;
    private static final int TODO = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] descriptions = new String[0];
    private int current = 1;
    private boolean allCompleted;

    public StateProgressBar(Context context) {
        super(context);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateDescriptionData(String[] data) {
        descriptions = data == null ? new String[0] : data.clone();
        requestLayout();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber state) {
        current = state.value;
        invalidate();
    }

    public void setAllStatesCompleted(boolean completed) {
        allCompleted = completed;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        int h = (int) (64 * dp) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The number of states drawn is the larger of the descriptions' count and the current
        // state; for example, 3 descriptions with state FIVE draw 5 circles. The library instead
        // takes the count from setMaxStateNumber, which this stub does not have.
        int n = Math.max(descriptions.length, current);
        if (n == 0) return;
        float dp = getResources().getDisplayMetrics().density;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float step = w / n;
        float cy = getPaddingTop() + 18 * dp;
        float r = 12 * dp;
        paint.setStrokeWidth(3 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + step * (i + 0.5f);
            boolean done = allCompleted || i + 1 <= current;
            if (i > 0) {
                paint.setColor(done ? DONE : TODO);
                canvas.drawLine(cx - step + r, cy, cx - r, cy, paint);
            }
            paint.setColor(done ? DONE : TODO);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(12 * dp);
            canvas.drawText(String.valueOf(i + 1), cx, cy + 4 * dp, paint);
            if (i < descriptions.length && descriptions[i] != null) {
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(11 * dp);
                canvas.drawText(descriptions[i], cx, cy + r + 16 * dp, paint);
            }
        }
    }
}
