/*
 * Lets the user build one device condition for a scene and hands it to the scene summary screen.
 * onCreate reads a ConditionItemDetail and a device id from the intent, then, depending on the
 * data point's type, shows either an operator row with a seek bar (value) or a list backed by
 * CondnDpPropertyAdapter (enum, bool). Taps on the operator labels set value_selected, releasing
 * the seek bar writes the number into the text field, and list taps arrive through OnItemClick
 * into entityValueSelected. onResume loads the DeviceBean that the done action needs. That action
 * turns these shared fields into one SceneConditionModel, serialises it with Gson and starts
 * SceneSummaryActivity.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.Adapter.CondnDpPropertyAdapter;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.callbacks.OnConditionDpListener;
import com.google.gson.Gson;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.scene.model.condition.ConditionItemDetail;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own seek bar, click and list listener, so all input lands in the fields below and is
 * read only when the done menu item is chosen.
 */
public class SelectConditionActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnConditionDpListener {
    private static final String TAG = SelectConditionActivity.class.getSimpleName();
    /**
     * Index of the chosen comparison: 0 for the min label, 1 for equal, 2 for max. It starts at 0,
     * so a value condition saved without tapping a label uses "<".
     */
    int value_selected = 0;
    SeekBar seekBar;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ConstraintLayout valueLayout;
    TextView min, equal, max;
    EditText selectedValue;

    /**
     * Read from the property in onCreate; both stay 0 when no condition detail arrived.
     */
    int max_val, min_val;
    /**
     * type picks the branch in both onCreate and the done action, and entityValueSelected holds
     * the last list choice for enum and bool.
     */
    String operations, type, dev_id, id_2, entityId, entity_name, sceneName, sceneType, entityValueSelected, entitySubId;
    /**
     * The done action adds at most one model and then finishes, so the JSON sent holds one
     * condition, or none if type matches none of the three branches.
     */
    ArrayList<SceneConditionModel> sceneConditionModel = new ArrayList<>();
    ConditionDpValesModel conditionDpValesModel;
    int entityType;
    ConditionItemDetail conditionItemDetail;
    CondnDpPropertyAdapter adapter;
    /**
     * Set to this in initView; the adapters are built with it, so initView has to run before they
     * are created.
     */
    OnConditionDpListener listener;
    private ITuyaDevice mDevice;
    private DeviceBean deviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_condition);

        // Both extras are optional here. Without condition_details nothing below sets up the value
        // or list views, and without device_id onResume loads no DeviceBean, which the done action
        // reads.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            conditionItemDetail = (ConditionItemDetail) bundle.getSerializable("condition_details");
            dev_id = bundle.getString("device_id");
        }
        sceneName = getIntent().getStringExtra("scene_name");
        sceneType = getIntent().getStringExtra("scene_type");

        Log.i(TAG, "onCreate: " + sceneType + " , " + sceneName);
        // Runs before the type branches because they use the views and the listener it binds.
        initView();
        if (conditionItemDetail != null) {

            Log.i(TAG, "onItemConditionClick: getEntityName " + conditionItemDetail.getEntityName());
            Log.i(TAG, "onItemConditionClick: getId " + conditionItemDetail.getId());
            Log.i(TAG, "onItemConditionClick: getEntityId " + conditionItemDetail.getEntityId());
            Log.i(TAG, "onCreate: dev id " + dev_id);
            Log.i(TAG, "onItemConditionClick: getEntitySubId " + conditionItemDetail.getEntitySubId());
            Log.i(TAG, "onItemConditionClick: getOperators " + conditionItemDetail.getOperators());
            Log.i(TAG, "onItemConditionClick: getValueRangeDisplay " + conditionItemDetail.getValueRangeDisplay());
            Log.i(TAG, "onItemConditionClick: entity type  " + conditionItemDetail.getEntityType());
            Log.i(TAG, "onItemConditionClick: getProperty name " + conditionItemDetail.getProperty().getName());
            Log.i(TAG, "onItemConditionClick: getProperty prop type " + conditionItemDetail.getProperty().getProperty().getType());
            Log.i(TAG, "onItemConditionClick: getProperty prop max " + conditionItemDetail.getProperty().getProperty().getMax());
            Log.i(TAG, "onItemConditionClick: getProperty prop min " + conditionItemDetail.getProperty().getProperty().getMin());
            Log.i(TAG, "onItemConditionClick: getProperty prop range " + conditionItemDetail.getProperty().getProperty().getRange());

            entity_name = conditionItemDetail.getEntityName();
            entityId = conditionItemDetail.getEntityId();
            id_2 = conditionItemDetail.getProperty().getId();
            entityType = conditionItemDetail.getEntityType();
            entitySubId = conditionItemDetail.getEntitySubId();

            type = conditionItemDetail.getProperty().getProperty().getType();
            operations = conditionItemDetail.getOperators();
            max_val = conditionItemDetail.getProperty().getProperty().getMax();
            min_val = conditionItemDetail.getProperty().getProperty().getMin();


            // Only "value", "enum" and "bool", in any case, set up an input; any other type leaves
            // valueLayout and the list as the layout inflated them.
            if (type.equalsIgnoreCase("value")) {
                Log.i(TAG, "onCreate: value ");
                valueLayout.setVisibility(View.VISIBLE);
                // Example: min 10 and max 40 give 30 steps, so progress 0 stands for 10 and
                // progress 30 for 40.
                seekBar.setMax(max_val - min_val);
                Log.i(TAG, "onCreate: " + operations);
                try {
                    // The operators string is parsed as a JSON array whose entries 0, 1 and 2
                    // become the min, equal and max label texts. With fewer than three entries a
                    // JSONException is caught below, and only the labels set before the failing
                    // index keep their new text.
                    JSONArray jsonArray = new JSONArray(operations);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        min.setText(jsonArray.getString(0));
                        equal.setText(jsonArray.getString(1));
                        max.setText(jsonArray.getString(2));
                        Log.i(TAG, "onCreate:min " + min + " eq " + equal + " max " + max);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (type.equalsIgnoreCase("enum")) {
                Log.i(TAG, "onCreate: enum ");
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    Log.i(TAG, "onCreate: set visible");
                    recyclerView.setVisibility(View.VISIBLE);
                }
                try {
                    // get(0) throws on an empty range; the broad catch below then leaves the list
                    // without an adapter.
                    Log.i(TAG, "onCreate: " + conditionItemDetail.getProperty().getProperty().getRange().get(0));
                    conditionDpValesModel = new ConditionDpValesModel(conditionItemDetail.getProperty().getProperty().getRange(), "enum");
                    adapter = new CondnDpPropertyAdapter(this, conditionDpValesModel, listener);
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (type.equalsIgnoreCase("bool")) {
                Log.i(TAG, "onCreate: bool ");
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    Log.i(TAG, "onCreate: set visible");
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Each entry of the value range is a list whose element 1, converted with
                // toString, becomes the map key, and the whole entry becomes the value. A later
                // entry with the same key replaces an earlier one.
                List<List> valueRangeList = new ArrayList<>(conditionItemDetail.getValueRangeJson());
                ArrayMap<String, List> valueRange = new ArrayMap<>();
                for (int i = 0; i < valueRangeList.size(); i++) {
                    Log.i(TAG, "onCreate: pos 0 " + valueRangeList.get(i).get(0));
                    Log.i(TAG, "onCreate: pos 1 " + valueRangeList.get(i).get(1));
                    valueRange.put(valueRangeList.get(i).get(1).toString(), valueRangeList.get(i));
                }
                conditionDpValesModel = new ConditionDpValesModel("bool", valueRange);
                adapter = new CondnDpPropertyAdapter(this, conditionDpValesModel, listener);
                recyclerView.setAdapter(adapter);
            }

        }


        // The title is the entity name, or null when no condition detail came in.
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(entity_name);
        }

    }

    /**
     * Binds the views and registers this activity as the listener for the three operator labels,
     * the seek bar and the list adapters.
     */
    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        valueLayout = findViewById(R.id.valueLayout);
        min = findViewById(R.id.min);
        equal = findViewById(R.id.equal);
        max = findViewById(R.id.max);
        selectedValue = findViewById(R.id.selected_value);
//        The selected operator is tracked through the views' selected state

        min.setOnClickListener(this);
        max.setOnClickListener(this);
        equal.setOnClickListener(this);
        seekBar = findViewById(R.id.fan_slider);
        seekBar.setOnSeekBarChangeListener(this);

        listener = this;
    }


    /**
     * Left empty, so dragging changes nothing; the field is written only in onStopTrackingTouch,
     * when the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Writes progress + min_val into the field for the current operator and leaves that operator's
     * label as the only one selected.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar covers max_val - min_val steps, and its progress is offset by min_val.
        seekBar.setMax(max_val - min_val);
        // min is marked selected first, so branch 0 passes whenever value_selected is 0. Branches
        // 1 and 2 still need their own label selected, and they clear min again. Example: after
        // tapping max, value_selected is 2 and max is still selected, so the third branch writes
        // the value and deselects min.
        min.setSelected(true);
        if (value_selected == 0 && min.isSelected()) {
            Log.i(TAG, "onStopTrackingTouch: min selected " + selectedValue.getText().toString());

            // Example: min_val 10 and progress 5 give the text "15".
            String text = Integer.toString(seekBar.getProgress() + min_val);
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new RelativeSizeSpan(1.1f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The value (progress + min_val) is written as plain integer text; saving reads this
            // text back as the condition value.
            selectedValue.setText(text);

            min.setSelected(true);
            if (max.isSelected() || equal.isSelected()) {
                max.setSelected(false);
                equal.setSelected(false);
            }
        } else if (value_selected == 1 && equal.isSelected()) {
            Log.i(TAG, "onStopTrackingTouch: equal ");

            String text = Integer.toString(seekBar.getProgress() + min_val);
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new RelativeSizeSpan(1.1f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectedValue.setText(text);
            equal.setSelected(true);
            if (max.isSelected() || min.isSelected()) {
                max.setSelected(false);
                min.setSelected(false);
            }
        } else if (value_selected == 2 && max.isSelected()) {
            Log.i(TAG, "onStopTrackingTouch: > ");

            String text = Integer.toString(seekBar.getProgress() + min_val);
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new RelativeSizeSpan(1.1f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectedValue.setText(text);

            max.setSelected(true);
            if (min.isSelected() || equal.isSelected()) {
                min.setSelected(false);
                equal.setSelected(false);
            }
        }
    }

    /**
     * Keeps exactly one of the three labels selected and records its index in value_selected,
     * which the done action maps to "<", "==" or ">".
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.min) {
            min.setSelected(true);
            value_selected = 0;
            if (max.isSelected() || equal.isSelected()) {
                max.setSelected(false);
                equal.setSelected(false);
            }
        } else if (viewId == R.id.equal) {
            equal.setSelected(true);
            value_selected = 1;
            if (max.isSelected() || min.isSelected()) {
                max.setSelected(false);
                min.setSelected(false);
            }
        } else if (viewId == R.id.max) {
            max.setSelected(true);
            value_selected = 2;
            if (min.isSelected() || equal.isSelected()) {
                min.setSelected(false);
                equal.setSelected(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the done item; its id action_do starts the save path in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds one expression, ["$dp" + entitySubId, operator, value], wrapped in an outer list.
        // For entitySubId "3", equal and 25 this gives [["$dp3", "==", "25"]]. A missing choice
        // returns true and keeps the screen open.
        if (item.getItemId() == R.id.action_do) {
            List<List> full_express = new ArrayList<>();
            List<Object> full_exppression = new ArrayList<>();
            List<Object> sub_dic = new ArrayList<>();

            if (type.equalsIgnoreCase("enum")) {
                Log.i(TAG, "onOptionsItemSelected: enum " + entityValueSelected);
                if (entityValueSelected == null) {
                    return true;
                }
                sub_dic.add(0, "$dp" + entitySubId);
                sub_dic.add(1, "==");
                // entityValueSelected is whatever the list last reported through OnItemClick; the
                // check above returns when nothing was tapped.
                sub_dic.add(2, entityValueSelected);
                full_exppression.add(sub_dic);
                // The device fields come from deviceBean, loaded in onResume, and the online flag
                // is turned into the text Online or Offline.
                sceneConditionModel.add(new SceneConditionModel(deviceBean.iconUrl, id_2, entitySubId, entityType, entityId, full_exppression, entity_name, deviceBean.getIsOnline() ? "Online" : "Offline", deviceBean.productId, deviceBean.getName(), deviceBean.getIconUrl(), entityValueSelected));

            } else if (type.equalsIgnoreCase("value")) {
                // An empty field keeps the screen open so a value can still be set.
                if (selectedValue.getText().toString().isEmpty()) {
                    return true;
                } else {
                    Log.i(TAG, "onOptionsItemSelected: not null eT");
                    // Any index other than 0 or 1 falls through to the last branch and is saved as
                    // ">".
                    if (value_selected == 0) {
                        Log.i(TAG, "onOptionsItemSelected: value < " + selectedValue);
                        sub_dic.add(0, "$dp" + entitySubId);
                        sub_dic.add(1, "<");
                        // The text is not empty here: it was set by releasing the seek bar or typed
                        // into the field.
                        sub_dic.add(2, selectedValue.getText().toString());
                        full_exppression.add(sub_dic);
                    } else if (value_selected == 1) {
                        Log.i(TAG, "onOptionsItemSelected: val = " + selectedValue);
                        sub_dic.add(0, "$dp" + entitySubId);
                        sub_dic.add(1, "==");
                        sub_dic.add(2, selectedValue.getText().toString());
                        full_exppression.add(sub_dic);
                    } else {
                        Log.i(TAG, "onOptionsItemSelected: value > " + selectedValue);
                        sub_dic.add(0, "$dp" + entitySubId);
                        sub_dic.add(1, ">");
                        sub_dic.add(2, selectedValue.getText().toString());
                        full_exppression.add(sub_dic);
                    }
                    // The entered text is stored twice: as the expression's third element and as
                    // the model's last argument.
                    sceneConditionModel.add(new SceneConditionModel(deviceBean.iconUrl, id_2, entitySubId, entityType, entityId, full_exppression, entity_name, deviceBean.getIsOnline() ? "Online" : "Offline", deviceBean.productId, deviceBean.getName(), deviceBean.getIconUrl(), selectedValue.getText().toString()));

                }

            } else if (type.equalsIgnoreCase("bool")) {
                Log.i(TAG, "onOptionsItemSelected: bool ");
                if (entityValueSelected == null) {
                    return true;
                }
                sub_dic.add(0, "$dp" + entitySubId);
                sub_dic.add(1, "==");
                // Only a choice equal to ON, ignoring case, is saved as "true"; any other choice,
                // such as OFF, is saved as "false". The model still gets the original choice as
                // its last argument.
                if (entityValueSelected.equalsIgnoreCase("ON")) {
                    sub_dic.add(2, "true");
                } else {
                    sub_dic.add(2, "false");
                }
                full_exppression.add(sub_dic);
                sceneConditionModel.add(new SceneConditionModel(deviceBean.iconUrl, id_2, entitySubId, entityType, entityId, full_exppression, entity_name, deviceBean.getIsOnline() ? "Online" : "Offline", deviceBean.productId, deviceBean.getName(), deviceBean.getIconUrl(), entityValueSelected));
            }
            // The summary receives the condition list as JSON under "scene_condition" and the
            // scene name and type passed into this screen, and this screen is closed. A summary
            // already open (a further condition) is brought back to the top and gets it in
            // onNewIntent; otherwise a new one is created.
            Intent intent1 = new Intent(this, SceneSummaryActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            // Gson serialises the whole list, so the summary receives a JSON array string rather
            // than a single object.
            bundle.putString("scene_condition", new Gson().toJson(sceneConditionModel));
            intent1.putExtras(bundle);
            intent1.putExtra("scene_name", sceneName);
            intent1.putExtra("scene_type", sceneType);
            startActivity(intent1);
            // Finishing right after starting the summary means back from the summary does not
            // return to this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through onBackPressed, which closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without building a condition, so nothing is sent to the summary.
        finish();
        super.onBackPressed();
    }

    /**
     * Receives list choices through OnConditionDpListener. Each call overwrites the previous
     * value, so only the latest choice is saved.
     */
    @Override
    public void OnItemClick(String s) {
        Log.i(TAG, "OnItemClick: " + s);
        entityValueSelected = s;
    }

    @Override
    protected void onResume() {
        // Reloads the device on every resume, so the DeviceBean read by the done action reflects
        // the SDK's current data for dev_id. With no device_id extra, both fields stay null.
        if (dev_id != null) {
            mDevice = TuyaHomeSdk.newDeviceInstance(dev_id);
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(dev_id);
        }
        super.onResume();
    }
}
