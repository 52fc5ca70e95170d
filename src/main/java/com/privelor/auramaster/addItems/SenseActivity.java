/*
 * On each resume the local scene.json is listed first, if present, and then
 * EditSenseActivity.syncDocScenes asks the controller, whose response is listed in its place. Both
 * paths go through load, which rebuilds the two string lists that the adapters wrap. Every row and
 * button opens its screen without extra data.
 */
package com.privelor.auramaster.addItems;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.R;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.ui.Activity.AuraSense.AddSenseActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.EditSenseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Entry of the automations (Settings, "Aura Sense"). Lists the senses and schedules kept in
 * scene.json ({"scenes": {"sense": {"current": {key: entry}}, "schedules": {"current": ...}}},
 * each entry with name, location and active), then those of the controller's "scenes" document,
 * asked for on each resume as EditSenseActivity does. Opens AddSenseActivity (for a sense, and for
 * a schedule, whose action is then "Schedule") or EditSenseActivity, where they are switched on or
 * off and deleted.
 */
public class SenseActivity extends AppCompatActivity {
    private static final String TAG = "SenseActivity";
    private final String scene_file = "scene.json";
    private final ArrayList<String> senses = new ArrayList<>();
    private final ArrayList<String> schedules = new ArrayList<>();
    /**
     * Each adapter wraps its list object directly, so load only edits the lists and then notifies.
     */
    private ArrayAdapter<String> senseAdapter, scheduleAdapter;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sense);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Aura Sense");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        empty = findViewById(R.id.sense_empty);
        ListView senseList = findViewById(R.id.sense_list);
        ListView scheduleList = findViewById(R.id.schedule_list);
        senseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, senses);
        scheduleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, schedules);
        senseList.setAdapter(senseAdapter);
        scheduleList.setAdapter(scheduleAdapter);
        // The tapped position is not passed on, so every row opens the same edit screen.
        senseList.setOnItemClickListener((parent, view, position, id) -> open(EditSenseActivity.class));
        scheduleList.setOnItemClickListener((parent, view, position, id) -> open(EditSenseActivity.class));
        findViewById(R.id.add_sense).setOnClickListener(v -> open(AddSenseActivity.class));
        findViewById(R.id.add_schedule).setOnClickListener(v -> open(AddSenseActivity.class));
        findViewById(R.id.edit_sense).setOnClickListener(v -> open(EditSenseActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The file is read on the main thread before the request starts. A missing file passes
        // null, which keeps the lists but still refreshes the empty label.
        load(new ReadWrite().isFilePresent(this, scene_file) ? ReadWrite.read(this, scene_file) : null);
        // The controller address comes from the mqtt_ip preference and is handed over as it is,
        // null included.
        String ip = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).getString("mqtt_ip", null);
        EditSenseActivity.syncDocScenes(this, ip, new VolleyResponseWithTag() {
            @Override
            public void onErrorWithTag(String tagName, VolleyError error) {
                // A failed request is only logged, so whatever the file listed stays on screen.
                Log.e(TAG, "sync: " + error);
            }

            @Override
            public void onResponseWithTag(String tagName, String response) {
                // A readable response replaces the file's entries.
                load(response);
            }
        });
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    /** Lists the senses and schedules of a scenes document; one that can't be read leaves the lists as they are. */
    private void load(String json) {
        if (json != null) {
            try {
                // The lists are cleared only after the "scenes" object is found, so a malformed
                // document, or one without that object, leaves the earlier rows in place.
                JSONObject scenes = new JSONObject(json).getJSONObject("scenes");
                senses.clear();
                schedules.clear();
                add(scenes, "sense", senses);
                add(scenes, "schedules", schedules);
            } catch (JSONException e) {
                Log.e(TAG, "load: " + e);
            }
        }
        // The notify and empty-label steps run even for null input, so a first resume without a
        // file shows the empty label.
        senseAdapter.notifyDataSetChanged();
        scheduleAdapter.notifyDataSetChanged();
        empty.setVisibility(senses.isEmpty() && schedules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void add(JSONObject scenes, String group, ArrayList<String> into) throws JSONException {
        // A missing group, or a group without "current", adds no rows.
        JSONObject current = scenes.optJSONObject(group) == null ? null : scenes.getJSONObject(group).optJSONObject("current");
        if (current == null) return;
        for (Iterator<String> keys = current.keys(); keys.hasNext(); ) {
            JSONObject entry = current.optJSONObject(keys.next());
            if (entry == null) continue;
            // optString turns a boolean true into "true", so both a boolean and a string are
            // accepted; anything else, including a missing key, reads "off". For example
            // {"name":"Night","location":"Hall","active":true} becomes "Night (Hall) - on".
            String state = "true".equalsIgnoreCase(entry.optString("active")) ? "on" : "off";
            into.add(entry.optString("name") + " (" + entry.optString("location") + ") - " + state);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back.
        onBackPressed();
        return true;
    }
}
