// Stand-in for the AWS SDK's com.amazonaws.mobile.auth.core.internal.util.ThreadUtils (the AWS SDK is replaced
// here): runs a task on the main thread (at once when already there).
package com.amazonaws.mobile.auth.core.internal.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
