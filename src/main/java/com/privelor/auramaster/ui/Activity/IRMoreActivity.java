/*
 * Lets the user create named custom buttons for an IR device by recording a remote's signal, and
 * lists the saved names. The device id and IP come from an intent string list, and the appliance
 * type comes from a separate extra. The add menu item opens a two-step dialog. Confirming it sends
 * a "record" command to the controller through VolleyUtils. On success, the name is added to the
 * list, the whole list is saved to shared preferences as a string set, and a test dialog opens.
 * From that dialog the recorded function can be fired again with a "control" command. isAttach
 * stops response handlers from touching the UI while the activity is paused.
 */
package com.privelor.auramaster.ui.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.SendToControllerApi;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IRMoreActivity extends AppCompatActivity {
    private static final String TAG = IRMoreActivity.class.getSimpleName();
    private SendToControllerApi sendToControllerApi;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    /**
     * id, ip and mac_id are taken from positions 0, 1 and 2 of the "data1" list, and type from the
     * "type" extra. All stay null if that list is missing or empty.
     */
    private String id, ip, mac_id, type;
    private ListView custom_list;
    /**
     * Set true in onResume and false in onPause. Network callbacks check it before dismissing
     * dialogs or updating the list.
     */
    private boolean isAttach;
    private EditText taskEditText;
    /**
     * The same list object backs the ListView adapter and is the source for the saved string set.
     * Names added here appear in the list after notifyDataSetChanged.
     */
    private ArrayList<String> custom_list_array = new ArrayList<>();
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Holds the currently shown record dialog. The callbacks of both execute methods and onDestroy
     * dismiss whatever this field points at.
     */
    private AlertDialog dialog = null;
    private ArrayList<String> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_r_more);
        Log.i(TAG, "onCreate: ");

        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Create new Button");
        }
        sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        Intent intent = getIntent();
        if (intent != null) {
            // If the list is non-empty, it must have at least three entries, or reading indexes 1
            // and 2 throws IndexOutOfBoundsException.
            data = intent.getStringArrayListExtra("data1");
            if (data != null && data.size() > 0) {
                id = data.get(0);
                ip = data.get(1);
                mac_id = data.get(2);
            }
            type = intent.getStringExtra("type");
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAttach = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAttach = false;
    }

    private void initView() {
        sendToControllerApi = new SendToControllerApi(getApplicationContext());
        custom_list = (ListView) findViewById(R.id.custom_list);
        // Saved names are stored as a Set under "key", so they come back in the set's iteration
        // order, not the order they were created.
        Set<String> set = sharedPref.getStringSet("key", null);
        if (set != null) {
            custom_list_array.addAll(set);
        }
        arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_text, R.id.tv, custom_list_array);
        custom_list.setAdapter(arrayAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_menu_add) {

            Toast.makeText(this, "clicked", Toast.LENGTH_SHORT).show();
            // The toast and dialog appear for every press. Each press builds a fresh dialog and
            // EditText, replacing the previous ones held in the fields.
            showDialog();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDialog() {

        taskEditText = new EditText(this);

        taskEditText.setTextColor(getColor(R.color.text_color));
        // AllCaps upper-cases the typed name, so every stored button name is in capitals.
        taskEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The positive button is given a null listener here and the real one is set in the show
        // listener. This stops AlertDialog from closing itself on the first press, so the dialog
        // can change into its second step.
        dialog = new AlertDialog.Builder(this)
                .setView(taskEditText)
                .setTitle("CUSTOM BUTTON")
                .setMessage("Enter Button Name")
                .setPositiveButton("Record", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.setOnShowListener(dialogInterface -> {
            Button buttonok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttoncancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonok.setOnClickListener(view -> {

                // The button label decides the step. On the first press it still reads "Record",
                // so the name field is hidden and the label becomes OK. On the second press the
                // label is OK, which does not match, so recording is requested.
                if (buttonok.getText().toString().equalsIgnoreCase("record")) {
                    taskEditText.setVisibility(View.GONE);
                    dialog.setTitle("Record");
                    dialog.setMessage("Record will start after you press " +
                            "ok! Please point the " +
                            "new remote to our IR device and " +
                            "press the appropriate button");
                    // Cancel is hidden during the confirm step and shown again once recording
                    // starts. Because the dialog is not cancelable, Cancel is then the only way to
                    // close it.
                    buttoncancel.setVisibility(View.INVISIBLE);
                    buttonok.setText(android.R.string.ok);
                } else {
                    dialog.setTitle("Record Started");
                    dialog.setMessage("Please point the " +
                            "new remote to our IR device and " +
                            "press the appropriate button");
                    buttoncancel.setVisibility(View.VISIBLE);
                    buttonok.setVisibility(View.GONE);

                    // The first argument is not read by executeMethod. The id from the intent
                    // becomes the appliance-id, and the typed name becomes the value.
                    executeMethod("RECORD", id, taskEditText.getText().toString());
                }
            });

        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showTestDialog(String getvalue) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);

        FrameLayout container = new FrameLayout(this);
        builder.setView(container);

        AlertDialog alertDialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        // Passing the container as root attaches the inflated layout to it, so dialogLayout is the
        // container holding the test layout.
        final View dialogLayout = inflater.inflate(R.layout.testir, container);

        ImageButton record_button = (ImageButton) dialogLayout.findViewById(R.id.record_button);
        Button succes_test = (Button) dialogLayout.findViewById(R.id.succes_test);

        record_button.setOnClickListener(v -> {

            // Each press fires the recorded function again under the same name, using the id from
            // the intent.
            executeMethodTest("test", id, getvalue);

        });
        succes_test.setOnClickListener(v -> {

            alertDialog.dismiss();

        });

        alertDialog.show();
    }

    /**
     * Builds {"control":{<value>:{"function":<getvalue>,"value":"1"}}} and sends it to the address
     * returned by returnIP(ip). For example, with value "12" and getvalue "FAN", the body is
     * {"control":{"12":{"function":"FAN","value":"1"}}}.
     */
    public void executeMethodTest(String type, String value, String getvalue) {
        final JSONObject controlrequest = new JSONObject();
        JSONObject control_request_data = new JSONObject();
        JSONObject control_request_app_id = new JSONObject();
        JSONObject control_request_command = new JSONObject();
        try {
            controlrequest.put("control", control_request_data);
            control_request_data.put(value, control_request_app_id);
            control_request_app_id.put("function", getvalue);
            control_request_app_id.put("value", "1");

            com.privelor.auramaster.supporting.Log.d("TAG", "controlJson: " + controlrequest.toString());
            String controlJson = controlrequest.toString();
            VolleyUtils.getInstance().makeJsonObjectRequest(
                    getApplicationContext(),
                    1,
                    sendToControllerApi.returnIP(ip),
                    controlJson,
                    new VolleyResponseListener() {
                        @Override
                        public void onError(VolleyError volleyError) {
                            // The record dialog field is dismissed here, not the test dialog. When
                            // paused, nothing is dismissed.
                            if (isAttach) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (isAttach) {
                                dialog.dismiss();

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getBoolean throws JSONException when "success" is absent or
                                    // not a boolean. The exception is caught below, and no toast
                                    // appears.
                                    boolean success = jsonObject.getBoolean("success");

                                    if (success) {
                                        Log.i("TAG", "onResponse: success");
                                        Toast.makeText(IRMoreActivity.this, "send successfully", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "controlJson: ", e);
        }
    }

    /**
     * Builds
     * {"advanced-commands":{"target":<type>,"record":{"appliance-id":<value>,"value":<getvalue>}}}
     * and posts it to the controller at returnIP(ip). UI changes happen only if the activity is
     * resumed when the answer arrives.
     */
    public void executeMethod(String type, String value, String getvalue) {
        final JSONObject controlrequest = new JSONObject();
        JSONObject control_request_data = new JSONObject();
        JSONObject control_request_app_id = new JSONObject();
        JSONObject control_request_command = new JSONObject();
        try {
            controlrequest.put("advanced-commands", control_request_data);
            // the target is the appliance type passed to this activity, not the command argument
            control_request_data.put("target", this.type);
            control_request_data.put("record", control_request_app_id);
            control_request_app_id.put("appliance-id", value);
            control_request_app_id.put("value", getvalue);

            com.privelor.auramaster.supporting.Log.d("TAG", "controlJson: " + controlrequest.toString());
            String controlJson = controlrequest.toString();
            VolleyUtils.getInstance().makeJsonObjectRequest(
                    getApplicationContext(),
                    1,
                    sendToControllerApi.returnIP(ip),
                    controlJson,
                    new VolleyResponseListener() {
                        @Override
                        public void onError(VolleyError volleyError) {
                            if (isAttach) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (isAttach) {
                                dialog.dismiss();

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean success = jsonObject.getBoolean("success");

                                    if (success) {
                                        Log.i("TAG", "onResponse: success");

                                        // The name is read from the dialog's EditText when the
                                        // response arrives, not when the request was sent.
                                        custom_list_array.add(taskEditText.getText().toString());
                                        editor = sharedPref.edit();
                                        // The whole in-memory list is rewritten as a new set on
                                        // each success. Duplicate names collapse into one saved
                                        // entry, but they stay duplicated in the visible list
                                        // until the next restart.
                                        Set<String> set = new HashSet<String>(custom_list_array);
                                        editor.putStringSet("key", set);
                                        editor.apply();
                                        arrayAdapter.notifyDataSetChanged();
                                        // The test dialog receives the same name that was
                                        // recorded, so its button can fire it through
                                        // executeMethodTest.
                                        showTestDialog(getvalue);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "controlJson: ", e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back key, and returning true marks the event handled.
        onBackPressed();
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing any dialog still open avoids leaking its window after the activity is
        // destroyed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
