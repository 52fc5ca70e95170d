/*
 * Saves and reads small home, token and controller values in two private SharedPreferences files,
 * "HomeModel" and "controller", chosen per method rather than per concept. Writes go through
 * instance methods on the single INSTANCE, while reads are static, so callers write with
 * HomeModel.INSTANCE.setX(...) and read with HomeModel.getX(...). Every write uses apply(), which
 * updates the in-memory copy at once and saves to disk in the background, so a later read in the
 * same process sees the new value. Missing keys fall back to 0 for the home id, "0" for the token,
 * and empty strings elsewhere.
 */
package com.privelor.auramaster.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public enum HomeModel {

    INSTANCE;

    /**
     * Stored as a long in the "HomeModel" file; checkHomeId treats 0 as no home, so passing 0 acts
     * like clearing it.
     */
    public final void setCurrentHome(Context context, long home) {
        SharedPreferences pref = context.getSharedPreferences("HomeModel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(CURRENT_HOME_ID, home);
        editor.apply();
    }

    public static long getCurrentHome(Context context) {
        SharedPreferences pref = context.getSharedPreferences("HomeModel", Context.MODE_PRIVATE);
        return pref.getLong(CURRENT_HOME_ID, 0);
    }

    public final void setCurrentFCM(Context context, String fcm) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FCM_TOKEN, fcm);
        editor.apply();
    }

    /**
     * Returns the text "0", not an empty string, when no token is saved or after clearToken.
     */
    public static String getCurrentFCM(Context context) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        return pref.getString(FCM_TOKEN, "0");
    }

    /**
     * True for any stored id other than 0, including negative ids.
     */
    public final boolean checkHomeId(Context context) {
        return getCurrentHome(context) != 0L;
    }

    /**
     * Checks the string home from setCurrentTuyaHome, not the numeric id; an empty or missing
     * value gives false.
     */
    public final boolean checkHome(Context context) {
        return !TextUtils.isEmpty(getCurrentTuyaHome(context));
    }

    public final void setCurrentTuyaHome(Context context, String home) {
        SharedPreferences pref = context.getSharedPreferences("HomeModel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CURRENT_HOME, home);
        editor.apply();
    }

    public static String getCurrentTuyaHome(Context context) {
        SharedPreferences pref = context.getSharedPreferences("HomeModel", Context.MODE_PRIVATE);
        return pref.getString(CURRENT_HOME, "");
    }

    /**
     * Removes only currentHomeId from the "HomeModel" file; the currentHome string is kept, so
     * checkHome can still return true.
     */
    public final void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences("HomeModel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(CURRENT_HOME_ID);
        editor.apply();
    }

    public final void clearToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(FCM_TOKEN);
        editor.apply();
    }

    /**
     * Reads from the "controller" file under its own key, so it is independent of the id kept by
     * setCurrentHome.
     */
    public static String getAuraHome(Context context) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        return pref.getString(AURA_CURRENT_HOME_ID, "");
    }

    public static String getAuraTuyaController(Context context) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        return pref.getString(AURA_TUYA_CONTROLLER_ID, "");
    }

    public static String getAuraTuyaMac(Context context) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        return pref.getString(AURA_TUYA_CONTROLLER_MAC, "");
    }

    /**
     * Under SharedPreferences rules a null mac acts as a removal, so getAuraTuyaMac then returns
     * an empty string.
     */
    public final void setAuraTuyaMac(Context context, String mac) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(AURA_TUYA_CONTROLLER_MAC, mac);
        editor.apply();
    }

    public final void setAuraTuyaController(Context context, String home) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(AURA_TUYA_CONTROLLER_ID, home);
        editor.apply();
    }

    public final void setAuraTuyaAccess(Context context, String access) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(AURA_TUYA_ACCESS, access);
        editor.apply();
    }

    public final void setAuraTuyaRefresh(Context context, String refresh) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(AURA_TUYA_REFRESH, refresh);
        editor.apply();
    }

    /**
     * String.valueOf turns a null argument into the text "null", so unlike the other setters this
     * key is not removed by passing null; getAuraTuyaExpiration would then return "null".
     */
    public final void setAuraTuyaExpiration(Context context, String expiration) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(AURA_TUYA_EXPIRATION, String.valueOf(expiration));
        editor.apply();
    }

    public static String getAuraTuyaAccess(Context context) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        return pref.getString(AURA_TUYA_ACCESS, "");
    }

    public static String getAuraTuyaRefresh(Context context) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        return pref.getString(AURA_TUYA_REFRESH, "");
    }

    public static String getAuraTuyaExpiration(Context context) {
        SharedPreferences pref = context.getSharedPreferences("controller", Context.MODE_PRIVATE);
        return pref.getString(AURA_TUYA_EXPIRATION, "");
    }

    /**
     * Key names are shared by the writers and readers above; renaming one leaves values already
     * saved under the old name unread.
     */
    public static final String CURRENT_HOME_ID = "currentHomeId";
    public static final String CURRENT_HOME = "currentHome";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String AURA_CURRENT_HOME_ID = "location_postion";
    public static final String AURA_TUYA_CONTROLLER_ID = "tuya_controller_ip";
    public static final String AURA_TUYA_CONTROLLER_MAC = "tuya_mac_id";
    public static final String AURA_TUYA_ACCESS = "access_token";
    public static final String AURA_TUYA_REFRESH = "refresh_token";
    public static final String AURA_TUYA_EXPIRATION = "expiration";
}
