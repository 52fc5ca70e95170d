// Stand-in for ColorWheel (com.github.antonpopoff.colorwheel, not served here): a round hue/saturation wheel.
// Touching it (down, move or up) puts the thumb there and picks that colour (hue from the angle, saturation from the
// distance to the centre, full brightness); getRgb reports it and setRgb moves the thumb to a colour.
// Only the members that the app calls.
package com.github.antonpopoff.colorwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorWheel extends View {
    private final Paint wheel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The picked colour as hue (0-360) and saturation (0-1), at full brightness. */
    private float hue;
    private float saturation;

    public ColorWheel(Context context) {
        super(context);
    }

    public ColorWheel(Context context, AttributeSet attrs) {
        // Here attrs is only handed on to View, so attributes set on the wheel in XML have no
        // effect, unlike ColorWheel, which reads its own styled attributes.
        super(context, attrs);
    }

    public int getRgb() {
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    public void setRgb(int r, int g, int b) {
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        invalidate();
    }

    private float radius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(1f, Math.min(w, h) / 2f);
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - centerX();
                float dy = event.getY() - centerY();
                float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                hue = angle < 0 ? angle + 360f : angle;
                saturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = centerX(), cy = centerY();
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{(i * 30) % 360, 1f, 1f});
        Shader sweep = new SweepGradient(cx, cy, hues, null);
        Shader radial = new RadialGradient(cx, cy, radius(), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheel.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = centerX(), cy = centerY(), r = radius();
        canvas.drawCircle(cx, cy, r, wheel);
        double a = Math.toRadians(hue);
        float tx = cx + (float) Math.cos(a) * saturation * r;
        float ty = cy + (float) Math.sin(a) * saturation * r;
        float tr = Math.max(6f, r / 12f);
        thumb.setStyle(Paint.Style.FILL);
        thumb.setColor(getRgb());
        canvas.drawCircle(tx, ty, tr, thumb);
        thumb.setStyle(Paint.Style.STROKE);
        thumb.setStrokeWidth(tr / 3f);
        thumb.setColor(Color.WHITE);
        canvas.drawCircle(tx, ty, tr, thumb);
    }
}
