/*
 * Shows the three supported languages as a single-choice list and checks the one that matches the
 * current default locale. A tap stores the picked code through LocaleManager, then starts the home
 * screen in a fresh task and closes this one, so every screen is built again with the new
 * language.
 */
package com.privelor.auramaster.addItems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.LocaleManager;

import java.util.Locale;

/**
 * Lets the user choose the app's language (Settings, "Language"). The choice is kept by
 * LocaleManager and the home screen is started again in it.
 */
public class LanguageActivity extends AppCompatActivity {
    /**
     * NAMES and CODES are parallel arrays, because the tapped list position indexes CODES; both
     * must keep the same order and length, e.g. position 1 shows "हिन्दी" and saves "hi".
     */
    private static final String[] NAMES = {"English", "हिन्दी", "العربية"};
    private static final String[] CODES = {"en", "hi", "ar"};

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through LocaleManager.setLocale before any resource is read, so
        // the locale it applies also holds for this screen.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Language");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView listView = findViewById(R.id.language_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, NAMES));
        // Only the language part of the default locale is compared; when it matches none of the
        // three codes, no row starts checked.
        String current = Locale.getDefault().getLanguage();
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(current)) listView.setItemChecked(i, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LocaleManager.setNewLocale(getApplicationContext(), CODES[position]);
            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK drops every activity of the current task, so no
            // screen built in the old language stays on the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back and returns true to mark the navigation as handled.
        onBackPressed();
        return true;
    }
}
