/*
 * Shows one device's data points as controls in a grid and keeps them in step with the device.
 * onResume fetches the current home's detail. On success it builds the adapter over arrayList,
 * registers iDevListener and calls loadUI. loadUI rebuilds arrayList and rest_list from the cached
 * device bean and schema, and every data point update runs it again. Online changes reach the
 * toolbar subtitle through myObservable and update, and the settings item opens
 * AuraMgtControlBottomSheet over rest_list, the points the grid leaves out.
 */
package com.privelor.auramaster.device.management.control.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.list.adapter.ControlMgtAdapter;
import com.privelor.auramaster.device.management.list.tag.ControlModel;
import com.privelor.auramaster.device.management.model.MyObservable;
import com.privelor.auramaster.device.management.model.TuyaEndpointsViewModel;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.enums.DataTypeEnum;
import com.tuya.smart.android.mqtt.ITuyaMqttInterceptListener;
import com.tuya.smart.android.mqtt.MqttMessageBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

public class AuraMgtControlActivity extends AppCompatActivity implements Observer {

    public static final String TAG = AuraMgtControlActivity.class.getSimpleName();
    /**
     * Data points shown in this activity's grid. The adapter gets this same list object, and
     * loadUI clears and refills it in place.
     */
    ArrayList<ControlModel> arrayList = new ArrayList<>();
    /**
     * Data points kept out of the grid. This same object goes to the view model and to each bottom
     * sheet opened from settings, so an in-place refill by loadUI is seen wherever it is shared.
     */
    ArrayList<ControlModel> rest_list = new ArrayList<>();
    ControlMgtAdapter controlMgtAdapter;
    ProgressBar progressBar;
    TuyaEndpointsViewModel tuyaEndpointsViewModel;
    MyObservable myObservable;
    private RelativeLayout relativeLayout;
    ITuyaDevice mDevice;
    IDevListener iDevListener;
    String deviceId;
    private AuraMgtControlBottomSheet auraMgtControlBottomSheet;
    RecyclerViewClickListener recyclerViewClickListener;
    /**
     * True from onPause until the next onResume. While it is set, onCreateOptionsMenu hides the
     * settings item.
     */
    boolean hideMenu = false;
    /**
     * Registered at most once, by the first loadUI that meets a door contact code, and removed in
     * onDestroy. Null means none is registered.
     */
    private ITuyaMqttInterceptListener mqttRetainListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aura_mgt_control);
        Toolbar topAuraBar = (Toolbar) findViewById(R.id.topAuraBar);
        setSupportActionBar(topAuraBar);
        // Activity-scoped, so the bottom sheet gets this same view model instance through
        // requireActivity() and sees the device and rest list set here.
        tuyaEndpointsViewModel = new ViewModelProvider(this).get(TuyaEndpointsViewModel.class);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        progressBar = findViewById(R.id.control_progress);
        relativeLayout = findViewById(R.id.empty_layout);
        progressBar.setVisibility(View.VISIBLE);
        // The activity observes this object, and update receives what it passes on to set the
        // subtitle.
        myObservable = new MyObservable();
        myObservable.addObserver(this);

        // Created here but registered only after the home detail succeeds, and unregistered in
        // onPause, so it gets events only while the activity is resumed and loaded.
        iDevListener = new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
                // Any data point change rebuilds both lists from the cache, without looking at
                // devId or dpStr. The adapter check matters because loadUI calls
                // notifyDataSetChanged on the adapter, which exists only after the home detail
                // succeeds.
                if (controlMgtAdapter != null) {
                    if (deviceId != null) {
                        loadUI(deviceId);
                    }
                }
            }

            @Override
            public void onRemoved(String devId) {

            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                // The online flag goes to myObservable, whose observer this activity became in
                // onCreate.
                if (myObservable != null)
                    myObservable.chnageMe(online);
                else
                    myObservable = new MyObservable();
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {

            }

            @Override
            public void onDevInfoUpdate(String devId) {

            }
        };


    }


    @Override
    public boolean onSupportNavigateUp() {
        // Back handling finishes the activity, and the returned value comes from the base class.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The isAdded check means dismiss is only called on a sheet that is currently attached to
        // the fragment manager.
        if (auraMgtControlBottomSheet != null && auraMgtControlBottomSheet.isAdded()) {
            auraMgtControlBottomSheet.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here and set in onPause, so the settings item shows only while the activity is
        // resumed. invalidateOptionsMenu below makes onCreateOptionsMenu apply the flag.
        hideMenu = false;

        // A new listener is made on each resume, and the adapter built below takes the one current
        // at that moment. It only logs clicks.
        recyclerViewClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClickListner(int position, RecyclerView.ViewHolder holder) {
                Log.i(TAG, "onClickListner: in activity");
            }

            @Override
            public void onLongClick(int position, RecyclerView.ViewHolder holder) {

            }
        };

        invalidateOptionsMenu();
// All device setup waits for the home detail. Until it succeeds, controlMgtAdapter stays null and
// the progress bar stays visible. On error the progress bar is hidden and a message is shown. Each resume builds a new
// adapter and registers the listener again.
TuyaHomeSdk.newHomeInstance(HomeModel.getCurrentHome(this)).getHomeDetail(new ITuyaHomeResultCallback() {
    @Override
    public void onSuccess(HomeBean bean) {
        // The device id comes from the launching intent's "deviceId" extra. The device and adapter
        // are recreated on every successful resume.
        deviceId = getIntent().getStringExtra("deviceId");
        mDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
        // Publishing the device to the view model lets a bottom sheet created without one pick it
        // up.
        tuyaEndpointsViewModel.setmDevice(mDevice);

        controlMgtAdapter = new ControlMgtAdapter(arrayList, getApplicationContext(), tuyaEndpointsViewModel.getmDevice().getValue(), recyclerViewClickListener);

        RecyclerView control_recyclerview = findViewById(R.id.control_recyclerview);
        final GridLayoutManager layout_Manager = new GridLayoutManager(getApplicationContext(), 2);
        // The span count of 2 from the constructor is always replaced: 3 columns on large or
        // larger screens, 1 otherwise.
        if (isTablet(getApplicationContext())) {
            layout_Manager.setSpanCount(3);
        } else {
            layout_Manager.setSpanCount(1);
        }
        layout_Manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 0, 1 and 2 are the bool, value and enum rows that loadUI creates, and
                // each fills one column.
                switch (controlMgtAdapter.getItemViewType(position)) {
                    case 0:
                    case 1:
                    case 2:
                        return 1;
                    default:
                        break;

                }
                return -1;
            }
        });
        layout_Manager.setOrientation(RecyclerView.VERTICAL);
        control_recyclerview.setLayoutManager(layout_Manager);
        control_recyclerview.setItemAnimator(new DefaultItemAnimator());
        control_recyclerview.setAdapter(controlMgtAdapter);
        // Registration happens on every successful resume, matching the unregister in onPause.
        mDevice.registerDevListener(iDevListener);
        loadUI(deviceId);
    }

    @Override
    public void onError(String s, String s1) {
        Log.d(TAG, "onError: "+s1);
        // The empty layout is shown and the progress bar hidden, so a failed load ends in the same
        // state as a missing device bean in loadUI.
        progressBar.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.VISIBLE);
        Toast.makeText(AuraMgtControlActivity.this, "Failed to load device", Toast.LENGTH_SHORT).show();
    }
});

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.control_next, menu);
        MenuItem action_settings = menu.findItem(R.id.action_settings);
        // The edit item, when the menu has one, is always hidden. The settings item is hidden only
        // while hideMenu is set.
        MenuItem tuya_idit = menu.findItem(R.id.action_edit_tuya);

        if (hideMenu) {
            action_settings.setVisible(false);
        }
        if (tuya_idit != null) {
            tuya_idit.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            // The sheet opens only once loadUI has put at least one point in rest_list. An empty
            // list gives the wait message, and that includes devices whose points all went to the
            // grid.
            if (rest_list != null && rest_list.size() > 0) {
                // Setting the rest list before showing the sheet gives its rest observer the
                // current list as soon as it starts observing.
                tuyaEndpointsViewModel.setRest(rest_list);
                // The sheet receives rest_list itself, not a copy, together with the device held
                // by the view model.
                auraMgtControlBottomSheet = new AuraMgtControlBottomSheet(rest_list, tuyaEndpointsViewModel.getmDevice().getValue());
                auraMgtControlBottomSheet.show(getSupportFragmentManager(), "jj");
            } else {
                Toast.makeText(AuraMgtControlActivity.this, "Please wait for ui to load", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces whatever fills android.R.id.content, the activity's whole content area, with the
     * given fragment. commit schedules the change rather than applying it at once.
     */
    public void loadFragment(Fragment fragment) {
        FragmentManager logs_dir = getSupportFragmentManager();
        FragmentTransaction transaction = logs_dir.beginTransaction();
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Listener removal here pairs with the registration in onResume's home detail callback, so
        // a paused activity gets no data point events.
        hideMenu = true;
        recyclerViewClickListener = null;
        invalidateOptionsMenu();
        if (mDevice != null)
            mDevice.unRegisterDevListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all observers so the observable no longer refers to this activity.
        myObservable.deleteObservers();
        if (mqttRetainListener != null) {
            TuyaHomeSdk.getMqttChannelInstance().unRegisterMqttRetainChannelListener(mqttRetainListener);
            mqttRetainListener = null;
        }
        // mDevice stays null if the home detail never succeeded, hence the check.
        if (mDevice != null)
            mDevice.onDestroy();

    }

    public static boolean isTablet(Context context) {
        // Masks out the screen size bits and compares them. SIZE_LARGE is 3 and SIZE_XLARGE is 4,
        // so both count as tablets, while a normal phone screen (2) does not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Calls notifyDataSetChanged while adding rows, so controlMgtAdapter must already exist. Both
     * lists are cleared first, so each call rebuilds from the SDK's cached device bean and schema
     * rather than merging with earlier results.
     */
    public void loadUI(String devId) {
        arrayList.clear();
        rest_list.clear();
        DeviceBean bean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // A missing bean or action bar shows the empty layout and hides the progress bar. Only a
        // missing bean stops the load below.
        if (getSupportActionBar() != null && bean != null) {
            relativeLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle(bean.name);
            getSupportActionBar().setSubtitle(bean.getIsOnline() ? "Online" : "Offline");
            Log.d("TAG", "onCreate bean: " + bean.isZigBeeSubDev());
            Log.d("TAG", "onCreate bean: " + bean.is433SubDev());
        } else {
            progressBar.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
        }

        if (bean == null) return;
        // The schema lists each data point the device defines. o is that point's current value,
        // looked up by schema id in the bean's dps map, and is null when the map holds no entry
        // for it.
        Collection<SchemaBean> values = TuyaHomeSdk.getDataInstance().getSchema(devId).values();
        for (SchemaBean schemaBean : values) {
            Object o = bean.getDps().get(schemaBean.getId());

            Log.d("TAG", "onCreate bean: " + schemaBean.code);
            Log.d("TAG", "onCreate bean: " + schemaBean.getMode());
            Log.d("TAG", "onCreate bean: " + schemaBean.getSchemaType());
            Log.d("TAG", "onCreate bean: " + schemaBean.getType());
            Log.d(TAG, "loadUI: " + o);

            // The first rebuild that meets a door contact point registers one retained-channel
            // MQTT listener, removed in onDestroy. That listener only logs messages.
            if (schemaBean.code.toLowerCase().startsWith("doorcontact_state") && mqttRetainListener == null) {
                mqttRetainListener = new ITuyaMqttInterceptListener() {
                    @Override
                    public boolean onMessageIntercept(MqttMessageBean messageBean) {
                        return true;
                    }

                    @Override
                    public void onMessageReceived(MqttMessageBean mqttMessageBean) {
                        Log.i(TAG, "onMessageReceived: " + mqttMessageBean.getData());
                    }


                };
                TuyaHomeSdk.getMqttChannelInstance().registerMqttRetainChannelListener(mqttRetainListener);
            }

            // Data points without a known control prefix go to the secondary list unless the device is a SIG mesh device
            if (!(schemaBean.code.toLowerCase().startsWith("switch") || schemaBean.code.toLowerCase().startsWith("fan") ||
                    schemaBean.code.toLowerCase().startsWith("dimmer") || schemaBean.code.toLowerCase().startsWith("bright") ||
                    schemaBean.code.toLowerCase().startsWith("temp") || schemaBean.code.toLowerCase().startsWith("control") ||
                    schemaBean.code.toLowerCase().startsWith("fan") || schemaBean.code.toLowerCase().startsWith("doorcontact_state") || schemaBean.code.toLowerCase().startsWith("pir"))) {

                // Only OBJ points get a row, and RAW and other types add nothing. The schema type
                // picks the view type: bool gives 0, value gives 1 and enum gives 2, while bitmap
                // and string add no row. For example, a bool point coded countdown_1 goes into
                // rest_list as type 0 on a non-mesh device, and into the grid on a SIG mesh
                // device.
                if (schemaBean.type.equals(DataTypeEnum.OBJ.getType())) {

                    switch (schemaBean.getSchemaType()) {
                        case "bool":
                            Log.d("TAG", "onCreate bean: getting inside bool");
                            if (bean.isSigMesh()) {
                                arrayList.add(new ControlModel(0, schemaBean.name, o, schemaBean));
                                controlMgtAdapter.notifyDataSetChanged();
                            } else {
                                rest_list.add(new ControlModel(0, schemaBean.name, o, schemaBean));
                            }
                            break;
                        case "enum":
                            if (bean.isSigMesh()) {
                                arrayList.add(new ControlModel(2, schemaBean.name, o, schemaBean));
                                controlMgtAdapter.notifyDataSetChanged();
                            } else {
                                rest_list.add(new ControlModel(2, schemaBean.name, o, schemaBean));
                            }
                            break;
                        case "value":
                            if (bean.isSigMesh()) {
                                arrayList.add(new ControlModel(1, schemaBean.name, o, schemaBean));
                                controlMgtAdapter.notifyDataSetChanged();
                            } else {
                                rest_list.add(new ControlModel(1, schemaBean.name, o, schemaBean));
                            }
                            break;
                        case "bitmap":

                            break;
                        case "string":
                            if (bean.isSigMesh()) {

                            } else {

                            }
                            break;
                    }
                } else if (schemaBean.type.equals(DataTypeEnum.RAW.getType())) {
                }
            } else {

                // A code starting with a known control prefix, compared in lower case, always goes
                // to the grid with the same type mapping, whatever the mesh kind. For example, a
                // bool point coded Switch_1 becomes a type 0 row.
                if (schemaBean.type.equals(DataTypeEnum.OBJ.getType())) {

                    switch (schemaBean.getSchemaType()) {
                        case "bool":
                            Log.d("TAG", "onCreate bean: getting inside bool");
                            arrayList.add(new ControlModel(0, schemaBean.name, o, schemaBean));
                            controlMgtAdapter.notifyDataSetChanged();
                            break;
                        case "enum":
                            arrayList.add(new ControlModel(2, schemaBean.name, o, schemaBean));
                            controlMgtAdapter.notifyDataSetChanged();
                            break;
                        case "value":
                            arrayList.add(new ControlModel(1, schemaBean.name, o, schemaBean));
                            controlMgtAdapter.notifyDataSetChanged();
                            break;
                        case "bitmap":
                            break;
                        case "string":
                            if (bean.isSigMesh()) {

                            } else {

                            }
                            break;
                    }
                } else if (schemaBean.type.equals(DataTypeEnum.RAW.getType())) {
                }
            }
        }
        // Publishes the same list object a sheet may already hold. The sheet's observer then sees
        // an identical reference and only refreshes its adapter.
        tuyaEndpointsViewModel.setRest(rest_list);
        // Hides the spinner after the first successful load, and later loads find it already gone.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void update(Observable o, Object arg) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(((boolean) arg ? "Online" : "Offline"));
        }
    }
}
