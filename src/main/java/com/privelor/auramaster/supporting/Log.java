package com.privelor.auramaster.supporting;

/**
 * The app's log: hands each line to android.util.Log under the given tag (a null message is
 * logged as "null", where android.util.Log would throw).
 */
public class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
