package com.privelor.auramaster.ui.Activity.Scene;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.SceneSummaryAdapter;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.Interface.OnConfirmListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.AcBottomFragment;
import com.privelor.auramaster.fragment.CurtainBottomFragment;
import com.privelor.auramaster.fragment.FancontrolFragment;
import com.privelor.auramaster.fragment.LampBottomFragment;
import com.privelor.auramaster.fragment.RGBBottomFragment;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.resource.utils.SuccessAnimFragment;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.TvActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary of a local or global scene: the devices with the state each one is set to, and a timer
 * per device. AddScene opens it for a new scene, EditSceneActivity for a stored one (the devices in
 * "RETURN_List11"). Devices come back from SceneDevicesTypeActivity (request 123, "RETURN_List"),
 * from TvActivity ("add_tv", "edit_tv") and EditIRActivity ("Add_MORE_BTN", "Edit_MORE_BTN")
 * through onNewIntent, and from the control dialogs through confirmClick. Save sends "add-scene" to
 * the controller in the mqtt_ip preference and keeps the scene in scene.json, where AddScene and
 * EditSceneActivity read it.
 */
public class SceneSummaryActivity extends AppCompatActivity implements View.OnClickListener, SceneSummaryAdapter.OnItemClickListener, OnConfirmListener {
    private static final String TAG = "SceneSummaryActivity";
    private static final int REQUEST_DEVICES = 123;
    private final String scene_file = "scene.json";
    private final String port = ":9980";

    private String location, scene_name, sceneType, floor, roomname, className, ip;
    private ArrayList<Endpoints> endpointsArrayList;
    private SceneSummaryAdapter adapter;
    private RecyclerView recyclerView;
    private TextView devicesTv;
    private AlertDialog alertDialog;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_summary);
        Intent i = getIntent();
        location = i.getStringExtra("location");
        scene_name = i.getStringExtra("scene_name");
        sceneType = i.getStringExtra("sceneType");
        floor = i.getStringExtra("floor");
        roomname = i.getStringExtra("roomname");
        className = i.getStringExtra("className");

        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        ip = sharedPreferences.getString("mqtt_ip", null);

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(scene_name);
        }
        TextView name = findViewById(R.id.scene_summary_name);
        name.setText(scene_name + " (" + location + (floor != null ? ", floor " + floor + ", " + roomname : "") + ")");
        devicesTv = findViewById(R.id.scene_summary_devices);
        TextView addDevices = findViewById(R.id.scene_summary_add);
        addDevices.setOnClickListener(this);

        endpointsArrayList = new ArrayList<>();
        ArrayList<Endpoints> stored = i.getParcelableArrayListExtra("RETURN_List11");
        if (stored != null) endpointsArrayList.addAll(stored);
        recyclerView = findViewById(R.id.scene_summary_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SceneSummaryAdapter(this, endpointsArrayList);
        adapter.setClickListener(this);
        adapter.setTimerListener(this);
        recyclerView.setAdapter(adapter);
        // A swipe removes the device from the scene.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
                endpointsArrayList.remove(holder.getBindingAdapterPosition());
                adapter.notifyDataSetChanged();
                showCount();
            }
        }).attachToRecyclerView(recyclerView);
        showCount();
    }

    private void showCount() {
        devicesTv.setText(endpointsArrayList.size() + " device(s) in " + scene_name + " scene");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scene_summary_add) {
            Intent intent = new Intent(this, SceneDevicesTypeActivity.class);
            intent.putExtra("location_name", location);
            intent.putExtra("sceneType", sceneType);
            if (floor != null) {
                intent.putExtra("floor", floor);
                intent.putExtra("roomname", roomname);
            }
            startActivityForResult(intent, REQUEST_DEVICES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEVICES && data != null) {
            ArrayList<Endpoints> list = data.getParcelableArrayListExtra("RETURN_List");
            if (list != null) {
                endpointsArrayList.addAll(list);
                adapter.notifyDataSetChanged();
                showCount();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        int pos = data.getIntExtra("position", 0);
        ArrayList<Endpoints> add = data.getParcelableArrayListExtra("add_tv");
        if (add == null) add = data.getParcelableArrayListExtra("Add_MORE_BTN");
        if (add != null) endpointsArrayList.addAll(add);
        ArrayList<Endpoints> edit = data.getParcelableArrayListExtra("edit_tv");
        if (edit == null) edit = data.getParcelableArrayListExtra("Edit_MORE_BTN");
        if (edit != null) {
            if (pos < endpointsArrayList.size()) endpointsArrayList.remove(pos);
            endpointsArrayList.addAll(Math.min(pos, endpointsArrayList.size()), edit);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    /** A tap on a device opens its control in "scene add" mode; the new state comes to confirmClick. */
    @Override
    public void OnItemClick(int position) {
        Endpoints model = endpointsArrayList.get(position);
        String type = model.getType();
        if (type.equalsIgnoreCase("Switch_scene")) {
            LampBottomFragment.newInstance(model, "scene add", position).show(getSupportFragmentManager(), "LampFragment");
        } else if (type.equalsIgnoreCase("light")) {
            if (model.getCapabilities() != null && Arrays.asList(model.getCapabilities()).contains("rgbw")) {
                RGBBottomFragment.newInstance(model, "scene add", position).show(getSupportFragmentManager(), "RGBWFragment");
            } else {
                LampBottomFragment.newInstance(model, "scene add", position).show(getSupportFragmentManager(), "LampFragment");
            }
        } else if (type.equalsIgnoreCase("fan")) {
            FancontrolFragment.newInstance(model, "scene add", position).show(getSupportFragmentManager(), "FanFragment");
        } else if (type.equalsIgnoreCase("ac")) {
            AcBottomFragment.newInstance(model, "scene add", position).show(getSupportFragmentManager(), "AcFragment");
        } else if (type.equalsIgnoreCase("curtain")) {
            CurtainBottomFragment.newInstance(model, "scene add", position).show(getSupportFragmentManager(), "CurtainFragment");
        } else if (type.equalsIgnoreCase("tv")) {
            Intent intent = new Intent(this, TvActivity.class);
            intent.putExtra("id", model);
            intent.putExtra("mParm2", "scene edit");
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    @Override
    public void confirmClick(ArrayList<Endpoints> endpoints, int position) {
        if (position < endpointsArrayList.size()) {
            endpointsArrayList.remove(position);
            endpointsArrayList.addAll(position, endpoints);
            adapter.notifyDataSetChanged();
        }
    }

    /** Asks for a delay in seconds before the device's command runs. */
    @Override
    public void onTimerClick(Endpoints endpoints, int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.custom_dialog_edittext, null));
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button ok = alertDialog.findViewById(R.id.btn_ok);
        Button cancel = alertDialog.findViewById(R.id.btn_cancel);
        TextView time = alertDialog.findViewById(R.id.time_seconds);
        cancel.setOnClickListener(v -> alertDialog.dismiss());
        ok.setOnClickListener(v -> {
            String text = time.getText().toString().trim();
            if (!text.isEmpty()) {
                long seconds = (long) Double.parseDouble(text);
                long hours = TimeUnit.SECONDS.toHours(seconds);
                long minutes = TimeUnit.SECONDS.toMinutes(seconds) - hours * 60;
                long secs = seconds - TimeUnit.SECONDS.toMinutes(seconds) * 60;
                String t = hours + "hr " + minutes + "min " + secs + "sec ";
                endpointsArrayList.set(pos, new Endpoints(endpoints.getId(), endpoints.getMaster(), endpoints.getCapabilities(), endpoints.getMacid(), endpoints.getName(), endpoints.getType(), endpoints.getRoomname(), endpoints.getFloor(), endpoints.getFunction(), endpoints.getValue(), t, String.valueOf(seconds)));
                adapter.notifyItemChanged(pos);
            }
            alertDialog.dismiss();
        });
    }

    /** The delay in seconds; after a trip through an Intent only the "Xhr Ymin Zsec" label is left. */
    private static String timerSeconds(Endpoints e) {
        if (e.getTimer_in_sec() != null) return e.getTimer_in_sec();
        if (e.getTimer() == null) return "";
        Matcher m = Pattern.compile("(\\d+)hr (\\d+)min (\\d+)sec").matcher(e.getTimer());
        if (!m.find()) return "";
        return String.valueOf(Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3)));
    }

    /** The id AddScene checks for a duplicate: "sid-" + location + the name without spaces, lower-cased. */
    private String sceneId() {
        return "sid-" + location + "-" + scene_name.trim().replaceAll("\\s", "").toLowerCase();
    }

    private JSONObject sceneJson() throws JSONException {
        JSONObject scene = new JSONObject();
        scene.put("id", sceneId());
        scene.put("name", scene_name);
        scene.put("location", location);
        if ("local".equalsIgnoreCase(sceneType) && floor != null) {
            scene.put("floor", Integer.parseInt(floor));
            scene.put("roomname", roomname);
        }
        JSONArray commands = new JSONArray();
        for (Endpoints model : endpointsArrayList) {
            JSONObject value = new JSONObject();
            value.put("function", model.getFunction());
            value.put("value", model.getValue());
            value.put("timer", timerSeconds(model));
            commands.put(new JSONObject().put(model.getId(), value));
        }
        scene.put("control-commands", commands);
        return scene;
    }

    private void saveScene() {
        if (endpointsArrayList.isEmpty()) {
            Toast.makeText(this, "Add at least one device to save the scene", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject scene = sceneJson();
            JSONObject payload = new JSONObject().put("add-scene", scene);
            JSONObject config = new JSONObject().put("module-name", "scene").put("payload", payload);
            JSONObject main = new JSONObject().put("config", config);
            ProgressDialog dialog = new ProgressDialog();
            dialog.showProgress(this, "Processing request...");
            String url = "http://" + ip + port + "/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(this, 3000, Request.Method.POST, url, main.toString(), "add_scene", new VolleyResponseWithTag() {
                @Override
                public void onResponseWithTag(String tag, String response) {
                    dialog.hideProgress();
                    try {
                        if (new JSONObject(response).getBoolean("success")) {
                            storeScene(scene);
                            SuccessAnimFragment.newInstance(("EditScene".equals(className) ? "Edited" : "Added") + " scene successfully!", "").show(getSupportFragmentManager(), TAG);
                            recyclerView.postDelayed(SceneSummaryActivity.this::finish, 1000);
                        } else {
                            Toast.makeText(SceneSummaryActivity.this, "Could not save scene!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorWithTag(String tag, VolleyError error) {
                    Log.e(TAG, "onErrorWithTag: ", error);
                    dialog.hideProgress();
                    Toast.makeText(SceneSummaryActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Puts the saved scene in scene.json under scenes.scenes.current, replacing one of the same id. */
    private void storeScene(JSONObject scene) throws JSONException {
        String old = ReadWrite.read(getApplicationContext(), scene_file);
        JSONObject root = old != null && old.trim().length() > 0 ? new JSONObject(old) : new JSONObject();
        JSONObject scenes = root.optJSONObject("scenes");
        if (scenes == null) root.put("scenes", scenes = new JSONObject());
        // A file made here has no controller timestamp yet, so the next scenes document replaces it.
        if (!scenes.has("timestamp")) scenes.put("timestamp", "0");
        JSONObject inner = scenes.optJSONObject("scenes");
        if (inner == null) scenes.put("scenes", inner = new JSONObject());
        JSONObject current = inner.optJSONObject("current");
        if (current == null) inner.put("current", current = new JSONObject());
        current.put(scene.getString("id"), scene);
        ReadWrite readWrite = new ReadWrite();
        File file = readWrite.getFilename(getApplicationContext(), scene_file);
        readWrite.writeJsonFile(file, root.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            saveScene();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
