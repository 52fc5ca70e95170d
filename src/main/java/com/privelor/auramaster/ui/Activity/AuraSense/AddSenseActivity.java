/*
 * Lets the user pick a device location from a dropdown and type a sense name, then opens
 * SenseSummaryActivity with both values. onCreate fills the dropdown from the "location" field of
 * each object in the "username" array of a globally held JSON string, and picking an entry reveals
 * the name section. When next is pressed, onClick checks both fields, builds a sense id from them
 * and looks it up in scene.json under scenes.sense.current. If the id is already there, a dialog
 * asks before going on; otherwise the summary opens directly.
 */
package com.privelor.auramaster.ui.Activity.AuraSense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.supporting.ReadWrite;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSenseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Dropdown of locations; its current text, not location_data, is what gets validated and sent
     * on.
     */
    AutoCompleteTextView location;
    private String location_data;
    EditText editText;
    Button button;
    LinearLayout linearLayout;
    /**
     * Location names in the order they appear in the JSON array; duplicates are kept, so the same
     * location can appear twice in the dropdown.
     */
    ArrayList<String> device_list = new ArrayList<>();
    /**
     * Name of the file ReadWrite reads to find senses that already exist.
     */
    private String scene_file = "scene.json";
    private String scene_json;
    /**
     * Created only when the global JSON parses, so it stays null when that string is null or
     * malformed.
     */
    ArrayAdapter<String> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sense);

        Toolbar common_toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(common_toolbar);
        //enable back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Add Sense");
        }
        initView();
        initListner();

        // The string must be a JSON object with a "username" array whose entries each carry a
        // "location" string; a null string leaves the dropdown empty, and a missing key throws, is
        // caught below and leaves the dropdown without an adapter.
        String json = ReadGlobalVariable.getInstance().getGlobalVar1();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                for (int i = 0; i < jsonObject.getJSONArray("username").length(); i++) {
                    // This local String shadows the location view field only inside the loop; the
                    // lines after the loop reach the view again.
                    String location = jsonObject.getJSONArray("username").getJSONObject(i).getString("location");
                    Log.i("TAG", "run: " + location);
                    device_list.add(location);
                }

                arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, device_list);
                location.setAdapter(arrayAdapter);
                location.requestFocus();
                // With touch focus turned off, tapping the field does not start text editing but
                // reaches onClick, which opens the dropdown.
                location.setFocusableInTouchMode(false);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The name section stays hidden until an entry is picked; i is the position in the
        // adapter, which matches device_list.
        location.setOnItemClickListener((adapterView, view, i, l) -> {
            location_data = arrayAdapter.getItem(i);
            linearLayout.setVisibility(View.VISIBLE);
        });
    }

        /**
         * The location field and the next button share onClick, which tells them apart by view id.
         */
        private void initListner () {
            location.setOnClickListener(this);
            button.setOnClickListener(this);
        }

        private void initView () {
            linearLayout = findViewById(R.id.sense_layout);
            button = findViewById(R.id.next);
            location = findViewById(R.id.select_device_loc);
            editText = findViewById(R.id.edit_sense_name);

        }

        @Override
        public void onBackPressed () {
            super.onBackPressed();
        }

        @Override
        public boolean onSupportNavigateUp () {
            onBackPressed();
            return super.onSupportNavigateUp();

        }

        @Override
        protected void onResume () {
            super.onResume();
        }

        @Override
        public void onClick (View view){
            if (view.getId() == R.id.select_device_loc)
                location.showDropDown();
            else if (view.getId() == R.id.next) {
                // Checks run in order and stop at the first empty field, so only one error shows
                // at a time.
                if (TextUtils.isEmpty(location.getText().toString())) {
                    location.setError("Location Field is empty");
                } else if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setError("Sense name field is empty");
                } else {
                    // Only the name part is normalized: " Night Mode " becomes "nightmode", and
                    // with location "Hall" the id is "sed-Hall-nightmode"; the location keeps its
                    // case and spaces.
                    String sensenamePrefix = editText.getText().toString().trim().replaceAll("\\s", "").toLowerCase();//SensePrefix
                    String concatinate = "sed-" + location.getText().toString() + "-" + sensenamePrefix;//sed-[location]-[sensenamePrefix]

                    Log.i("TAG", "onClick: concatinate" + concatinate);
                    Log.i("TAG", "onClick:///" + sensenamePrefix + "///");//just to Debug

                    //go to the summary page directly unless scene.json already has a current sense with this id;
                    //in that case ask before replacing it
                    scene_json = ReadWrite.read(getApplicationContext(), scene_file);

                    // A null read means there is no stored scene data to compare against, so the
                    // summary opens at once.
                    if (scene_json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(scene_json);
                            // The id is looked up at scenes.sense.current.<id>. If "scenes" or
                            // "current" is missing, a JSONException is thrown and caught, and the
                            // summary opens as when there is nothing to compare against.
                            if (jsonObject.getJSONObject("scenes").has("sense")) {
                                if (jsonObject.getJSONObject("scenes").getJSONObject("sense").getJSONObject("current").has(concatinate)) {
                                    // The dialog can't be dismissed by tapping outside it; Next
                                    // sends the same extras as the direct path, while Cancel only
                                    // asks for a new name and stays on this screen.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme1);
                                    alertDialog.setTitle("Add Sense");
                                    alertDialog.setMessage("The sense name entered already exists." +
                                            "To edit, please go back to Edit Sense option or press next to replace the existing sense!");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setPositiveButton("Next", (dialogInterface, i) -> {
                                        Intent intent = new Intent(this, SenseSummaryActivity.class);
                                        // The extras carry the raw typed name and the location
                                        // text, not the built id, so the summary works from what
                                        // the user entered.
                                        intent.putExtra("location_sense", location.getText().toString());
                                        intent.putExtra("sense_name", editText.getText().toString());
                                        startActivity(intent);
                                    });
                                    alertDialog.setNegativeButton("Cancel", (dialogInterface, i) -> {
                                        Toast.makeText(this, "Please change the sense name!", Toast.LENGTH_SHORT).show();
                                        dialogInterface.cancel();
                                    });
                                    AlertDialog alertDialog1 = alertDialog.create();
                                    alertDialog1.show();
                                } else {
                                    Intent intent = new Intent(this, SenseSummaryActivity.class);
                                    intent.putExtra("location_sense", location.getText().toString());
                                    intent.putExtra("sense_name", editText.getText().toString());
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(this, SenseSummaryActivity.class);
                                intent.putExtra("location_sense", location.getText().toString());
                                intent.putExtra("sense_name", editText.getText().toString());
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(this, SenseSummaryActivity.class);
                            intent.putExtra("location_sense", location.getText().toString());
                            intent.putExtra("sense_name", editText.getText().toString());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(this, SenseSummaryActivity.class);
                        intent.putExtra("location_sense", location.getText().toString());
                        intent.putExtra("sense_name", editText.getText().toString());
                        startActivity(intent);
                    }
                }
            }
        }
    }
