/*
 * Shows the current Tuya home's name and its scenes and devices in two-column grids. A tap on a
 * scene runs it, and a long press deletes it. onResume drives the loading: it reads the current
 * home id from HomeModel and closes the screen when no Tuya user is logged in. Otherwise it
 * fetches the home name and, for a positive id, asks TuyaHomeViewModel to load devices and
 * observes its scene list. The homeId field read there is shared by scene deletion and the scene
 * reload. The sync menu item posts a fixed JSON request to a controller address kept in HomeModel
 * and only logs the reply.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.privelor.auramaster.device.config.Adapter.DevicesAdapter;
import com.privelor.auramaster.device.config.Adapter.ScenesListAdapter;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.ViewModel.TuyaHomeViewModel;
import com.privelor.auramaster.device.config.callbacks.OnSceneItemClickListener;
import com.privelor.auramaster.home.list.HomeListActivity;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.utils.MessageDialog;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the spinner item listener and the scene item listener itself, so onItemSelected,
 * onSceneClick and onSceneLongPress are all callbacks on this activity.
 */
public class TuyaHomeActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, OnSceneItemClickListener {

    Spinner spinner;

    ImageView sync;

    String [] addition = {"","Add Devices","Create Scene"};

    ScenesListAdapter scenesListAdapter;

    RecyclerView scenes_recyclerview,devices_recyclerview;

    TuyaHomeViewModel viewModel;

    DevicesAdapter devicesAdapter;

    private static final String TAG = TuyaHomeActivity.class.getSimpleName();

    RelativeLayout select_home;

    OnSceneItemClickListener sceneItemClick;

    ProgressDialog progressDialog ;

    TextView scenes_tv,devices_tv;

    TextView cuurent_home;

    MessageDialog messageDialog;

    /**
     * Request body sent by getDevices: it names the module tuya with an empty get-devices payload,
     * and it is parsed into jsonObject again on every sync.
     */
    public static final String  JSON_STRING = "{\n" +
            "            \"config\": {\n" +
            "            \"module-name\": \"tuya\",\n" +
            "                    \"payload\": {\n" +
            "                \"get-devices\": {}\n" +
            "            }\n" +
            "        }\n" +
            "        }";

    private JSONObject jsonObject;

    /**
     * Set from HomeModel on every onResume and left at its default 0 until then; scene deletion
     * and the scene reload both read this value rather than asking HomeModel again.
     */
    private long homeId;

    /**
     * Receives every non-empty device list the observer gets, appended in arrival order, while the
     * adapter itself is given only the latest list.
     */
    private List<DeviceBean> deviceBeanList = new ArrayList<>();

    private ActivityResultLauncher<Intent> activityResultLauncher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya_home);

        // Scoped to this activity, so the same view model instance and its LiveData outlive
        // configuration changes and are reused by each observer attached below.
        viewModel = new ViewModelProvider(this).get(TuyaHomeViewModel.class);

        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("HOME");
        }

        // Must run before anything else touches the views, dialogs or recycler views, because
        // every later method reads the fields it fills.
        initView();

        // Handed to each new ScenesListAdapter so taps and long presses on a scene come back to
        // onSceneClick and onSceneLongPress.
        sceneItemClick = this;


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tuya_home_menu, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.tuya_user) {
            Intent intent = new Intent(this, UserManagementActivity.class);
            // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to
            // UserManagementActivity, so a result it sets goes to whoever started this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            return true;
        }

        if (item.getItemId() == R.id.tuya_Add) {
            startActivity(new Intent(this, AddTuyaDevicesActivity.class));
            return true;
        }

        if (item.getItemId() == R.id.tuya_scene) {
            startActivity(new Intent(this, CreateSceneActivity.class));
            return true;
        }

        if (item.getItemId() == R.id.tuya_sync) {
            // getDevices hides this progress on every outcome: no stored controller, a response, a
            // network error or a JSON parse failure.
            progressDialog.showProgress(TuyaHomeActivity.this);
            getDevices();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getScenesList(long homeId){


        // Each call attaches a further observer bound to this activity's lifecycle; every list it
        // delivers replaces the scenes adapter as a whole.
        viewModel.getSceneDetails(homeId).observe(this, new Observer<List<NormalScene>>() {
            @Override
            public void onChanged(List<NormalScene> normalScenes) {

                // An empty list leaves the heading unchanged; the grid shows it (a deleted last
                // scene leaves it).
                if(normalScenes.size()>0) {
                    scenes_tv.setText("Scenes");
                }
                scenesListAdapter = new ScenesListAdapter(TuyaHomeActivity.this, normalScenes,sceneItemClick);
                scenes_recyclerview.setAdapter(scenesListAdapter);

            }
        });

    }

    private void getDevicesList(long homeId){
        // A null or empty device list is ignored, so the devices grid and heading keep whatever
        // they showed before.
        viewModel.getDeviceDetails(homeId).observe(this, new Observer<List<DeviceBean>>() {
            @Override
            public void onChanged(List<DeviceBean> deviceBeans) {

                if (deviceBeans != null && deviceBeans.size() > 0){
                    Log.i(TAG, "onChanged: methods returns value");
                    devices_tv.setText("Devices");
                    deviceBeanList.addAll(deviceBeans);
                    // A new adapter is built from each delivered list instead of updating the
                    // previous one.
                    devicesAdapter = new DevicesAdapter(TuyaHomeActivity.this,deviceBeans);
                    devices_recyclerview.setAdapter(devicesAdapter);
                    devicesAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    private void initView(){
        messageDialog = new MessageDialog(this);
        progressDialog = new ProgressDialog();

        scenes_tv = findViewById(R.id.scenesTv);
        devices_tv = findViewById(R.id.devicesTv);

        scenes_recyclerview = findViewById(R.id.scenes_rv);
        devices_recyclerview = findViewById(R.id.devices_rv);

        // Two managers are needed because a LayoutManager can belong to only one RecyclerView;
        // both lay items out in two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(TuyaHomeActivity.this,2);
        GridLayoutManager devicesGridLayout = new GridLayoutManager(TuyaHomeActivity.this,2);

        scenes_recyclerview.setLayoutManager(gridLayoutManager);
        devices_recyclerview.setLayoutManager(devicesGridLayout);

        cuurent_home = findViewById(R.id.select_home);

        select_home = findViewById(R.id.relative);
        // Opens the home list with type 0, the same extra refresh sends when no home is chosen;
        // the pick takes effect when onResume reads the current home again.
        select_home.setOnClickListener(v -> {
            Intent intent = new Intent(TuyaHomeActivity.this, HomeListActivity.class);
            intent.putExtra("type",0);
            startActivity(intent);
        });

        // Runs from onCreate, before onResume has read the current home, so homeId still holds its
        // default 0 at this point.
        getDevicesList(homeId);

    }

    private void getDevices(){

        // Called on every sync before posting, because the networking library needs a context
        // before it can send a request.
        AndroidNetworking.initialize(getApplicationContext());

        String url = "";
        String auraTuyaController = HomeModel.getAuraTuyaController(getApplicationContext());

        // Without a stored controller address no request can be built, so the progress shown by
        // the sync item is hidden before returning.
        if(TextUtils.isEmpty(auraTuyaController)) {
            Log.d(TAG, "getDevices: controller ip is null");
            progressDialog.hideProgress();
            return;
        }else{
            url = "http://"+auraTuyaController+":9980/api/0000/auc";
        }

        try {

            // Parsing the constant can throw JSONException, in which case the catch below hides
            // the progress and no request is sent.
            jsonObject = new JSONObject(JSON_STRING);

            AndroidNetworking.post(url)
                    .addJSONObjectBody(jsonObject)
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The reply is only logged; neither grid nor any stored value is
                            // updated from it.
                            progressDialog.hideProgress();
                            Log.i(TAG, "onResponse: "+response);

                        }
                        @Override
                        public void onError(ANError error) {
                            progressDialog.hideProgress();
                            Log.e(TAG, "onError: ", error);
                        }
                    });
        } catch (JSONException e) {
            progressDialog.hideProgress();
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        // Read again on each resume, so a home picked in HomeListActivity takes effect as soon as
        // the user comes back here.
        homeId = HomeModel.getCurrentHome(TuyaHomeActivity.this);
        Log.i(TAG, "onResume: "+homeId);

        // Without a logged-in Tuya user the screen closes instead of loading anything.
        if (TuyaHomeSdk.getUserInstance().isLogin()){
            refresh();
            // refresh runs for any id, but devices and scenes are requested only when the id is
            // positive.
            if (homeId>0){
                Log.i(TAG, "onResume: calling new list");
                viewModel.loadDeviceAll(homeId);
                getScenesList(homeId);
            }
        }else {
            finish();
        }

        super.onResume();
    }

    private void registerDeviceListener(){
        //Register Device Listener for Devices
        TuyaHomeSdk.newHomeInstance(homeId).registerHomeStatusListener(new ITuyaHomeStatusListener() {
            @Override
            public void onDeviceAdded(String devId) {
                Log.i(TAG, "onDeviceAdded: "+devId);
            }

            @Override
            public void onDeviceRemoved(String devId) {
                Log.i(TAG, "onDeviceRemoved: "+devId);
            }

            @Override
            public void onGroupAdded(long groupId) {

            }

            @Override
            public void onGroupRemoved(long groupId) {

            }

            @Override
            public void onMeshAdded(String meshId) {

            }
        });
    }

    /**
     * Fetches the current home's details; on success it shows the name and stores it in HomeModel,
     * while an error is only logged and leaves the previous name on screen.
     */
    public void refresh(){
        //current Tuya Home
        long currentHomeId = HomeModel.getCurrentHome(this);
        if(currentHomeId != 0) {
            TuyaHomeSdk.newHomeInstance(currentHomeId)
                    .getHomeDetail(new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean homeBean) {
                            cuurent_home.setText(homeBean.getName());
                            HomeModel.INSTANCE.setCurrentTuyaHome(TuyaHomeActivity.this, homeBean.getName());
                        }

                        @Override
                        public void onError(String s, String s1) {
                            Log.i(TAG, "onError: " + s1);
                        }
                    });
        } else {
            // An id of 0 means no home is chosen, so the home list opens for the user to pick one
            // instead of fetching details.
            Intent intent = new Intent(TuyaHomeActivity.this, HomeListActivity.class);
            intent.putExtra("type",0);
            startActivity(intent);
        }
    }


    /**
     * Chooses the screen from the selected entry's text, compared ignoring case against the
     * add-devices string and the literal "Create Scene"; any other text, such as the empty entry,
     * starts nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        String selectItem = parent.getItemAtPosition(position).toString();
        Log.i(TAG, "onItemSelected: "+selectItem);

        if (selectItem.equalsIgnoreCase(getString(R.string.add_devices))){
            Log.i(TAG, "onItemSelected: add devices");
            startActivity(new Intent(TuyaHomeActivity.this, AddTuyaDevicesActivity.class));
        }else if (selectItem.equalsIgnoreCase("Create Scene")){
            Log.i(TAG, "onItemSelected: add scenes");
            startActivity(new Intent(TuyaHomeActivity.this,CreateSceneActivity.class));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.i(TAG, "onNothingSelected: ");
    }

    /**
     * Runs the tapped scene through the Tuya scene service. The progress is hidden on both
     * outcomes, but only success shows a message; a failure is just logged.
     */
    @Override
    public void onSceneClick(int pos, NormalScene scene) {

        progressDialog.showProgress(this,"Activating Scene..");

        TuyaHomeSdk.getSceneServiceInstance().executeService()
                .executeScene
                        (scene, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                progressDialog.hideProgress();
                                Log.i(TAG, "onError: "+ error);
                            }

                            @Override
                            public void onSuccess() {
                                progressDialog.hideProgress();
                                messageDialog.showMessage(TuyaHomeActivity.this," Scene Activation ","Scene executed successfully!");
                                Log.i(TAG, "onSuccess: ");
                            }
                        });

    }

    @Override
    public void onSceneLongPress(int pos, String SceneId, String SceneName) {

        Log.i(TAG, "onSceneLongPress: ");

        // The dialog is not cancelable, so outside taps and back do not close it; only Yes or
        // Cancel do.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder( this, R.style.MyDialogTheme1);

        alertDialog.setTitle("Delete Sense");
        alertDialog.setMessage("Do you want to delete "+SceneName+" scene?");
        alertDialog.setCancelable(false);

        // Deletion uses the homeId read in the last onResume. The scene grid is reloaded once the
        // scene is deleted.
        alertDialog.setPositiveButton("Yes", (DialogInterface.OnClickListener) (dialog, which) -> {
            //call remove scene
            deleteScene(SceneId);
        });

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> {

            //dismiss dialog
            dialog.cancel();
        });

        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Deletes the scene from the home held in homeId. Success shows a message, an error is only
     * logged, and the progress is hidden in both cases.
     */
    private void deleteScene(String sceneId) {

        progressDialog.showProgress(this,"Deleting scene..");

        Log.i(TAG, "deleteScene: ");

        TuyaHomeSdk.getSceneServiceInstance().baseService().
                deleteSceneWithHomeId(homeId,sceneId, new com.tuya.smart.scene.api.IResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {

                        Log.i(TAG, "onSuccess: deleted success");
                        progressDialog.hideProgress();
                        messageDialog.showMessage(TuyaHomeActivity.this," Remove Scene","Scene deleted successfully!");
                        // getScenesList's LiveData is loaded once; this loads it again for its observer
                        viewModel.loadSceneAll(homeId);

                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {

                        Log.i(TAG, "onError: "+errorCode +" , "+errorMsg );
                        progressDialog.hideProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Hides any progress still showing for a request that has not answered before the activity
        // is destroyed.
        if(progressDialog != null)
            progressDialog.hideProgress();
        super.onDestroy();
    }
}
