// Stand-in for org.videolan.libvlc.util.VLCVideoLayout (org.videolan.android:libvlc-all), whose native
// libraries can't load under Robolectric: a plain black frame where the video would be drawn.
package org.videolan.libvlc.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        this(context, null);
    }

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }
}
