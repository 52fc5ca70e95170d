/*
 * One process-wide instance holds the preferences file "device_config"; its SharedPreferences
 * stays null until initSp runs.
 */
package com.privelor.auramaster.device.config.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device-pairing area's preferences ("device_config"), opened once by the application
 * through initSp.
 */
public class SpUtils {

    private static final String SP_NAME = "device_config";
    private static final SpUtils INSTANCE = new SpUtils();
    private SharedPreferences sharedPreferences;

    private SpUtils() {
    }

    public static SpUtils getInstance() {
        return INSTANCE;
    }

    public void initSp(Context context) {
        // The application context is used because the static instance lives as long as the
        // process.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
