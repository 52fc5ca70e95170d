/*
 * getHeight reads the activity's display metrics on every call instead of storing a value, so it
 * returns the height current at that moment.
 */
package com.privelor.auramaster.resource.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the activity's screen, in pixels.
 */
public class ScreenUtils {

    private final Activity activity;

    public ScreenUtils(Activity activity) {
        this.activity = activity;
    }

    public int getHeight() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
