package com.privelor.auramaster.supporting;

import android.content.Context;
import android.os.PowerManager;

import com.privelor.auramaster.MainActivity;

public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    /**
     * Replaces any held lock with a fresh one.
     */
    public static void acquire(Context context) {
        // a timed lock may already have expired; releasing it again would throw
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                MainActivity.APP_TAG);

        // The timeout is in milliseconds: the lock is held for the call for up to 30 s, unless a
        // release comes first.
        wakeLock.acquire(30 * 1000L);
    }

    /**
     * Clears the field even when the lock has already timed out.
     */
    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = null;
    }
}
