/*
 * Lets the user pick a device function for a scene, either as an action or as a condition,
 * depending on the "additionType" extra. onCreate observes one of two view-model lists and
 * installs the matching adapter, and that adapter reports clicks back through onItemClick or
 * onItemConditionClick. For actions, onItemClick parses each data point's property JSON and opens
 * a bottom sheet, and selectedEnumValue records the picked value. The done menu item then
 * serializes what was collected with Gson and returns it to the caller. For conditions, the chosen
 * detail is forwarded to SelectConditionActivity instead. deviceBean is loaded in onResume and
 * must be set before a selection or the done action reads it.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.Adapter.SelectFunctionActionAdapter;
import com.privelor.auramaster.device.config.Adapter.SelectFunctionConditionAdapter;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.ViewModel.SelectFunctionViewModel;
import com.privelor.auramaster.device.config.callbacks.OnFunctionClickListener;
import com.privelor.auramaster.device.config.callbacks.OnValueClickListener;
import com.google.gson.Gson;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.scene.model.condition.ConditionItemDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointList;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFunctionActivity extends AppCompatActivity implements OnFunctionClickListener, OnValueClickListener {
    private static final String TAG = SelectFunctionActivity.class.getSimpleName();

    String dev_id;
    private SelectFunctionViewModel mViewModel;
    RecyclerView recyclerView;
    SelectFunctionActionAdapter adapter;
    OnFunctionClickListener clickListener;
    private String sceneType, sceneAddn, sceneName;
    SelectFunctionConditionAdapter conditionAdapter;
    TuyaSceneFunctionModel tuyaSceneFunctionModel;
    /**
     * Maps an action row position to the label picked for it; the action adapter holds this same
     * map, so a change here shows once the row is redrawn.
     */
    Map<Integer, String> stringMap = new HashMap<>();
    /**
     * Row position of the last clicked action; selectedEnumValue keys on this rather than on its
     * own position argument.
     */
    int function_position = 0;
    private ITuyaDevice mDevice;
    private DeviceBean deviceBean;
    /**
     * Gets one entry per selectedEnumValue call, so picking twice adds two entries.
     */
    private final ArrayList<SceneActionModel> sceneActionModels = new ArrayList<>();
    /**
     * Keyed by dev_id, so pressing done again replaces this device's entry.
     */
    private ArrayMap<String, SceneActionModel> arrayMap = new ArrayMap<>();
    /**
     * Merges the data point maps from every enum selection; a later value for the same key
     * overwrites the earlier one.
     */
    private final HashMap<String, Object> arrayMap1 = new HashMap<>();
    /**
     * Set from each detail in the clicked row, so it ends as the name of the last one.
     */
    private String function_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_function);
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Select Function");
        }

        // Any of these extras may be null; only additionType decides which list is shown.
        dev_id = getIntent().getStringExtra("device_id");
        sceneType = getIntent().getStringExtra("scene_type");
        sceneAddn = getIntent().getStringExtra("additionType");
        sceneName = getIntent().getStringExtra("scene_name");

        mViewModel = new ViewModelProvider(this).get(SelectFunctionViewModel.class);

        recyclerView = findViewById(R.id.devicesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        clickListener = this;

        Log.i(TAG, "onCreateView: dev id "+dev_id);
        // The condition list appears only for "condition", ignoring case; null or any other value
        // shows actions.
        if (sceneAddn != null) {
            if (sceneAddn.equalsIgnoreCase("condition")) {
                getConditionsFunction(dev_id);
            } else {
                getFunctions(dev_id);
            }
        } else {
            getFunctions(dev_id);
        }
    }

    private void getConditionsFunction(String dev_id) {
        Log.i(TAG, "getConditionsFunction: ");
        // The observer is bound to this activity's lifecycle, and each emission builds a new
        // adapter.
        mViewModel.getConditionFunction(dev_id).observe(SelectFunctionActivity.this, new Observer<List<ConditionItemDetail>>() {
            @Override
            public void onChanged(List<ConditionItemDetail> conditionItemDetails) {
                Log.i(TAG, "onChanged: "+conditionItemDetails.size());
                conditionAdapter = new SelectFunctionConditionAdapter(SelectFunctionActivity.this, clickListener, conditionItemDetails);
                recyclerView.setAdapter(conditionAdapter);
            }
        });
    }

    private void getFunctions(String dev_id) {
        mViewModel.getFunctionAll(dev_id).observe(SelectFunctionActivity.this, new Observer<List<ActionDeviceDataPointList>>() {
            @Override
            public void onChanged(List<ActionDeviceDataPointList> tuyaActionFunctions) {
                Log.i(TAG, "onChanged: "+tuyaActionFunctions.size());
                // stringMap is passed by reference, so values stored later by selectedEnumValue
                // appear when the row is notified.
                adapter = new SelectFunctionActionAdapter(SelectFunctionActivity.this, stringMap, clickListener, tuyaActionFunctions);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If dev_id is null, mDevice and deviceBean stay null.
        if (dev_id != null) {
            mDevice = TuyaHomeSdk.newDeviceInstance(dev_id);
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(dev_id);
        }
    }

    @Override
    public void onItemClick(int position, List<ActionDeviceDataPointDetail> details) {
        // An empty list does nothing; otherwise each detail whose property parses opens its own
        // bottom sheet.
        if (details.size() > 0) {
            ArrayList<String> arrayList_val = new ArrayList<>();
            function_position = position;
            for (ActionDeviceDataPointDetail detail:details){
                function_name = detail.getDpName();

                Log.i(TAG, "onItemClick: dp id "+detail.getDpId());
                Log.i(TAG, "onItemClick: "+detail.getDpCode());
                Log.i(TAG, "onItemClick: "+detail.getValueRangeDisplay());
                Log.i(TAG, "onItemClick: "+detail.getDpProperty());
                String range = detail.getValueRangeJson();
                Log.i(TAG, "onItemClick: val range json " + detail.getValueRangeJson());
                String prop = detail.getDpProperty();

                // The property JSON carries "type", plus "range" for enum or "min"/"max" for
                // value; bool options come from the separate value range JSON.
                if (prop != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(prop);
                        String type = jsonObject.getString("type");
                        Log.i(TAG, "onItemClick: type "+type);
                        // Example: {"type":"enum","range":["low","high"]} yields the option list
                        // ["low","high"].
                        if (type.equalsIgnoreCase("enum")) {
                            JSONArray rangeObject = jsonObject.getJSONArray("range");
                            for (int i = 0; i < rangeObject.length(); i++) {
                                Log.i(TAG, "onItemClick: range " + rangeObject.get(i));
                                arrayList_val.add(String.valueOf(rangeObject.get(i)));
                            }
                            tuyaSceneFunctionModel = new TuyaSceneFunctionModel(arrayList_val, "enum");
                            DPBottomSheetFragment bottomSheetFragment = new DPBottomSheetFragment(tuyaSceneFunctionModel, function_name, function_position, detail.getDpId());
                            bottomSheetFragment.show(getSupportFragmentManager(), "EnumValuesFragment");
                        } else if (type.equalsIgnoreCase("value")) {
                            Log.i(TAG, "onItemClick: provide slider");
                            int min = jsonObject.getInt("min");
                            int max = jsonObject.getInt("max");
                            Log.i(TAG, "onItemClick: min "+min+" , max = "+max);
                            arrayList_val.add(String.valueOf(max));
                            tuyaSceneFunctionModel = new TuyaSceneFunctionModel(arrayList_val, "value");
                            DPBottomSheetFragment bottomSheetFragment = new DPBottomSheetFragment(tuyaSceneFunctionModel, function_name, function_position, detail.getDpId());
                            bottomSheetFragment.show(getSupportFragmentManager(), "EnumValuesFragment");
                        } else if (type.equalsIgnoreCase("bool")) {
                            // A null value range JSON opens no sheet for a bool data point.
                            if (range != null) {
                                // This local map hides the field of the same name.
                                ArrayMap<String, Object> arrayMap = new ArrayMap<>();

                                // Example: [[true,"On"],[false,"Off"]] gives On→true and
                                // Off→false; entries whose length is not 2 are skipped.
                                JSONArray array = new JSONArray(range);
                                arrayList_val.clear();
                                // Each range entry is a [value, label] pair; map label to value
                                for (int i = 0; i < array.length(); i++) {
                                    Log.i(TAG, "onItemClick: 1 " + array.getJSONArray(i).length());
                                    if (array.getJSONArray(i).length() == 2) {
                                        arrayMap.put(array.getJSONArray(i).getString(1), array.getJSONArray(i).get(0));
                                    }
                                }
                                tuyaSceneFunctionModel = new TuyaSceneFunctionModel("bool", arrayMap);
                                DPBottomSheetFragment bottomSheetFragment = new DPBottomSheetFragment(tuyaSceneFunctionModel, function_name, function_position, detail.getDpId());
                                bottomSheetFragment.show(getSupportFragmentManager(), "EnumValuesFragment");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void onItemConditionClick(int position, ConditionItemDetail conditionItemDetail) {
        ArrayList<ConditionItemDetail> arrayList = new ArrayList<>();

        Intent intent = new Intent(SelectFunctionActivity.this, SelectConditionActivity.class);
        arrayList.add(conditionItemDetail);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", dev_id);
        bundle.putSerializable("condition_details", conditionItemDetail);
        intent.putExtras(bundle);
        intent.putExtra("scene_name", sceneName);
        intent.putExtra("scene_type", sceneType);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The done button exists only when additionType is absent, which is the action flow.
        if (sceneAddn == null) {
            getMenuInflater().inflate(R.menu.menu_done, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Builds one model with a null value and the merged arrayMap1, stores it under dev_id, and
        // returns both the action list and this map as JSON strings under "Data" and "arrayMap"
        // through setResult.
        if (itemId == R.id.action_do) {
            SceneActionModel sceneActionModel;
            // Dereferences deviceBean, which onResume loads only when dev_id is non-null.
            arrayMap.put(dev_id, (sceneActionModel = new SceneActionModel(deviceBean.iconUrl, deviceBean.getName(), function_name, null, deviceBean.getIsOnline() ? "Online" : "Offline", deviceBean.devId, deviceBean.productId, arrayMap1)));
            Gson gson = new Gson();
            String list = gson.toJson(sceneActionModels);
            String arrayMapTojson = gson.toJson(arrayMap);
            Intent intent = new Intent(SelectFunctionActivity.this, SceneSummaryActivity.class);
            intent.putExtra("Data", list);
            intent.putExtra("arrayMap", arrayMapTojson);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, which finishes the activity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void selectedEnumValue(String selectedValue, int position, HashMap<String, Object> map) {
        // adapter is the action adapter, which is assigned only in the action branch.
        stringMap.put(function_position, selectedValue);
        adapter.notifyItemChanged(function_position);

        // The merged map is read at done; this model keeps the map from this selection alone.
        arrayMap1.putAll(map);
        SceneActionModel sceneActionModel = new SceneActionModel(deviceBean.iconUrl, deviceBean.getName(), function_name, selectedValue, deviceBean.getIsOnline() ? "Online" : "Offline", deviceBean.devId, deviceBean.productId, map);
        sceneActionModels.add(sceneActionModel);
    }

    /**
     * Range and bool selections are not handled here; only enum selections reach stringMap and the
     * action list.
     */
    @Override
    public void selectedRangeValue(String selectedValue, int position) {

    }

    @Override
    public void selectedBoolValue(String selectedValue, int position) {

    }
}
