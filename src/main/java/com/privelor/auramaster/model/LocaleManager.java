package com.privelor.auramaster.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.privelor.auramaster.R;

import java.util.Locale;

/**
 * The app's language. setNewLocale keeps the chosen language code (e.g. "en") in the app's
 * preferences under "language" and applies it; setLocale applies the kept one (the device's
 * language until one is chosen). Both update the context's resources and return a context made
 * for that language, for attachBaseContext.
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language";

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        prefs(context).edit().putString(LANGUAGE_KEY, language).apply();
        return updateResources(context, language);
    }

    private static String getLanguage(Context context) {
        return prefs(context).getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
