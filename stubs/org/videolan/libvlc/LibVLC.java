// Stand-in for org.videolan.libvlc.LibVLC (org.videolan.android:libvlc-all), whose native libraries can't
// load under Robolectric: a renderer, so this stand-in keeps the options it is given and plays nothing. Holds only what the app calls.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final Context context;
    private final List<String> options;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context.getApplicationContext();
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    public void release() {
        released = true;
    }
}
