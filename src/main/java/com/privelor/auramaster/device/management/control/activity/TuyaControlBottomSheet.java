/*
 * A bottom sheet that lists a device's data points as control rows in a grid. onCreateDialog
 * builds the view, adapter, status observable and device listener, then calls loadData. loadData
 * fetches the current home and, on success, registers the listener and calls loadUI. loadUI
 * rebuilds arrayList, which the adapter draws, and rest_list from the SDK's cached schema and data
 * point values, then SetRecyclerViewAdapter swaps the shimmer for the list. Data point reports
 * re-run loadUI, and online changes pass through MyObservable to update(), which sets the toolbar
 * subtitle. onDestroy removes the device and MQTT listeners.
 */
package com.privelor.auramaster.device.management.control.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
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
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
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

public class TuyaControlBottomSheet extends BottomSheetDialogFragment implements Observer , RecyclerViewClickListener {
    private static final String TAG = TuyaControlBottomSheet.class.getSimpleName();
    private Toolbar toolbar;
    private ShimmerFrameLayout shimmerFrameLayout;

    private ControlMgtAdapter controlMgtAdapter;
    /**
     * Set only by the one-argument constructor. loadData, the adapter's device instance and loadUI
     * all read it.
     */
    public String deviceId;
    /**
     * Handed to the adapter in onCreateDialog. loadUI clears and refills this same list object, so
     * the adapter keeps its reference.
     */
    ArrayList<ControlModel> arrayList= new ArrayList<>();
    /**
     * Receives the rows of non-mesh devices whose codes match none of the known control prefixes.
     * It is cleared together with arrayList on every loadUI.
     */
    ArrayList<ControlModel> rest_list= new ArrayList<>();
    private RecyclerView recyclerView;

    MyObservable myObservable;
    RecyclerViewClickListener recyclerViewClickListener;
    private ITuyaDevice mDevice;
    private ITuyaMqttInterceptListener mqttListener;
    /**
     * Becomes true in SetRecyclerViewAdapter and is never reset.
     */
    private boolean listShown;
    IDevListener iDevListener;
    TuyaEndpointsViewModel tuyaEndpointsViewModel;
    public TuyaControlBottomSheet(){

    }

    public TuyaControlBottomSheet(String deviceId){
        this.deviceId = deviceId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sheet is asked to open in its expanded state.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog((requireContext()),R.style.BottomSheetDialog);
        bottomSheetDialog.setTitle("Control");
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.rest_bottom_sheet_control, null);
        bottomSheetDialog.setContentView(view);


        shimmerFrameLayout = view.findViewById(R.id.shimmer);
        recyclerView = view.findViewById(R.id.rest_recyview);

        toolbar = view.findViewById(R.id.no_home_bar);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.action_close) {
                //perform action
                dismiss();
                return true;
            }

            return false;
        });

        // The adapter gets its own device instance for deviceId, separate from mDevice, which
        // loadData creates later.
        controlMgtAdapter = new ControlMgtAdapter(arrayList,requireContext(), TuyaHomeSdk.newDeviceInstance(deviceId),recyclerViewClickListener);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(),2);
        // Large and bigger screens keep two columns. Other screens get one, replacing the 2 passed
        // to the constructor.
        if(isTablet(requireContext())) {
            layoutManager.setSpanCount(2);
        } else {
            layoutManager.setSpanCount(1);
        }

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 0, 1 and 2 are the bool, value and enum rows built in loadUI. Each
                // takes one span, so a two-column tablet fits two rows side by side.
                int viewType= controlMgtAdapter.getItemViewType(position);
                switch (viewType)  {
                    case 0:
                    case 1:
                    case 2:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(controlMgtAdapter);
        recyclerView.requestLayout();



        // The sheet observes its own MyObservable, so a status change from the device listener
        // reaches update() and the toolbar.
        myObservable = new MyObservable();
        myObservable.addObserver(this);

        iDevListener = new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
                // Any data point report rebuilds the whole list from the SDK cache rather than
                // changing one row.
                if (deviceId!=null){
                    loadUI(deviceId);
                }
            }

            @Override
            public void onRemoved(String devId) {

            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                if (myObservable != null) {
                    myObservable.chnageMe(online);
                } else {
                    myObservable = new MyObservable();
                }
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {

            }

            @Override
            public void onDevInfoUpdate(String devId) {

            }
        };

        // Runs after the listener exists, because loadData registers it on success.
        loadData(deviceId);
        return bottomSheetDialog;

    }


    private void loadData(String deviceId){
        // The home detail is fetched first. The device listener and the first loadUI run only on
        // success. A failure is only logged and leaves the shimmer running.
        TuyaHomeSdk.newHomeInstance(HomeModel.getCurrentHome(requireContext())).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
                mDevice.registerDevListener(iDevListener);
                loadUI(deviceId);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

                Log.d(TAG, "onError: "+errorMsg);
            }
        });
    }
    @Override
    public void onDestroy() {
        // mDevice is set only after a successful home fetch, so it can still be null here.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (mqttListener != null) {
            TuyaHomeSdk.getMqttChannelInstance().unRegisterMqttRetainChannelListener(mqttListener);
        }
        super.onDestroy();
    }


    /**
     * Masks the screen layout size bits and counts SCREENLAYOUT_SIZE_LARGE and above as a tablet,
     * so both large and xlarge screens qualify.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void loadUI(String deviceId){
        Log.i(TAG, "loadUI: ");
        // Both lists are rebuilt from scratch on each call, so no rows from an earlier call
        // remain.
        arrayList.clear();
        rest_list.clear();
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);

        // The title and online text come from the cached bean. The toolbar is null until
        // onCreateDialog has run.
        if (toolbar!=null && deviceBean!=null) {
            toolbar.setTitle(deviceBean.name);
            toolbar.setSubtitle(deviceBean.getIsOnline()?"Online":"Offline");
        }


        if (deviceBean==null || TuyaHomeSdk.getDataInstance().getSchema(deviceId)==null){
            return;
        }
        Collection<SchemaBean> tuyaList = TuyaHomeSdk.getDataInstance().getSchema(deviceId).values();
        for (SchemaBean bean : tuyaList) {
            // The current value of this point, looked up in the bean's dps map by the schema id.
            // It is null when the map has no entry for that id.
            Object dp = deviceBean.getDps().get(bean.getId());
                Log.d("TAG", "onCreate bean: "+bean.code);
                Log.d("TAG", "onCreate bean: "+bean.getMode());
                Log.d("TAG", "onCreate bean: "+bean.getSchemaType());
                Log.d("TAG", "onCreate bean: "+bean.getType());
            Log.d(TAG, "loadUI: "+dp);
                // The first loadUI call for a door contact code registers one MQTT retain
                // listener, removed in onDestroy. The listener returns true from the intercept and
                // only logs received data.
                if (mqttListener == null && bean.code.toLowerCase().startsWith("doorcontact_state")) {
                    mqttListener = new ITuyaMqttInterceptListener() {
                        @Override
                        public boolean onMessageIntercept(MqttMessageBean mqttMessageBean) {
                            return true;
                        }

                        @Override
                        public void onMessageReceived(MqttMessageBean mqttMessageBean) {
                            Log.i(TAG, "onMessageReceived: " + mqttMessageBean.getData());
                        }
                    };
                    TuyaHomeSdk.getMqttChannelInstance().registerMqttRetainChannelListener(mqttListener);
                }
                    // known control codes always go to the main list
                    if (bean.code.toLowerCase().startsWith("switch")
                            || bean.code.toLowerCase().startsWith("fan") || bean.code.toLowerCase().startsWith("dimmer") || bean.code.toLowerCase().startsWith("bright") || bean.code.toLowerCase().startsWith("temp") || bean.code.toLowerCase().startsWith("control") || bean.code.toLowerCase().startsWith("fan") || bean.code.toLowerCase().startsWith("doorcontact_state") || bean.code.toLowerCase().startsWith("pir")) {
                    // Only OBJ typed points become rows, and bool, value and enum map to view
                    // types 0, 1 and 2. For example, code "switch_1" with schema type bool becomes
                    // a type 0 row in arrayList.
                    if (bean.type.equals(DataTypeEnum.OBJ.getType())) {
                        switch (bean.getSchemaType()) {
                            case "bool":
                                Log.d("TAG", "onCreate bean: getting inside bool");
                                arrayList.add(new ControlModel(0, bean.name, dp,bean));
                                break;
                            case "value":
                                arrayList.add(new ControlModel(1, bean.name, dp,bean));
                                break;
                            case "enum":
                                arrayList.add(new ControlModel(2, bean.name, dp,bean));
                                break;
                            case "string":
                                if (deviceBean.isSigMesh()) {

                                }else {

                                }

                                break;
                            case "bitmap":

                                break;
                        }
                    } else if (bean.type.equals(DataTypeEnum.RAW.getType())) {

                    }
                }else {
                    // Other codes reach arrayList only on mesh devices. On other devices the same
                    // type 0, 1 and 2 rows go to rest_list. For example, a non-mesh point
                    // "countdown_1" of type value lands in rest_list as type 1.
                    if (bean.type.equals(DataTypeEnum.OBJ.getType())) {
                        switch (bean.getSchemaType()) {
                            case "bool":
                                Log.d("TAG", "onCreate bean: getting inside bool");
                                if (deviceBean.isSigMesh()) {
                                    arrayList.add(new ControlModel(0, bean.name, dp,bean));
                                }else {
                                    rest_list.add(new ControlModel(0, bean.name, dp,bean));
                                }
                                break;
                            case "value":
                                if (deviceBean.isSigMesh()) {
                                    arrayList.add(new ControlModel(1, bean.name, dp,bean));
                                }else {
                                    rest_list.add(new ControlModel(1, bean.name, dp,bean));
                                }
                                break;
                            case "enum":
                                if (deviceBean.isSigMesh()) {
                                    arrayList.add(new ControlModel(2, bean.name, dp,bean));
                                }else {
                                    rest_list.add(new ControlModel(2, bean.name, dp,bean));
                                }
                                break;
                            case "string":
                                if (deviceBean.isSigMesh()) {

                                }else {

                                }

                                break;
                            case "bitmap":

                                break;
                        }
                    } else if (bean.type.equals(DataTypeEnum.RAW.getType())) {

                    }
                }


        }

        // Runs once per rebuild, after both lists are filled.
        SetRecyclerViewAdapter();
    }

    /**
     * Hides the shimmer, shows the list and redraws every row, because loadUI replaces the whole
     * contents of arrayList.
     */
    public void SetRecyclerViewAdapter() {
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.hideShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        listShown = true;
        recyclerView.setVisibility(View.VISIBLE);
        controlMgtAdapter.notifyDataSetChanged();
        recyclerView.requestLayout();
    }



    @Override
    public void onResume() {
        // The shimmer restarts on resume until the list has first been shown by loadUI.
        if (!listShown) {
            shimmerFrameLayout.setVisibility(View.VISIBLE);
            shimmerFrameLayout.startShimmer();
        }
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }


    @Override
    public void onPause() {
        // Pausing stops the shimmer animation but does not hide it.
        shimmerFrameLayout.stopShimmer();
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * MyObservable calls this with the device's online flag. The cast relies on the Boolean that
     * onStatusChanged passes through.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (toolbar!=null)
        toolbar.setSubtitle((boolean) o ? "Online" : "Offline");
    }

    @Override
    public void onClickListner(int position, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onLongClick(int position, RecyclerView.ViewHolder holder) {

    }

}
