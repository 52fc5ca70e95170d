// Stand-in for RealtimeBlurView (com.github.mmin18.widget, not served here): a view laid over content that
// frosts it with a translucent overlay whose strength follows the blur radius (no real blur here).
// Only the members that the app calls.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    private float blurRadius = 10;

    public RealtimeBlurView(Context context) {
        super(context);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurRadius(float radius) {
        blurRadius = Math.max(0, radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int alpha = (int) Math.min(200, blurRadius * 8);
        canvas.drawColor(alpha << 24 | 0xFFFFFF);
    }
}
