/*
 * Fetches device lists from the Tuya scene device service and exposes them as LiveData. The action
 * and condition getters share one deviceList field. The first getter call creates it and starts
 * that getter's fetch, and every later call returns the same LiveData whatever id or getter is
 * used. For example, calling getActionDeviceDetails(5) and then getConditionDeviceDetails(7)
 * returns the action list for 5, with no condition fetch.
 */
package com.privelor.auramaster.device.config.ViewModel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.scene.api.IResultCallback;
import com.tuya.smart.scene.model.device.ActionDeviceGroup;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class DevicesListViewModel extends AndroidViewModel {

    private MutableLiveData<List<DeviceBean>> deviceList;
    private static final String TAG = "DevicesListViewModel";

    public DevicesListViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<DeviceBean>> getActionDeviceDetails(long device) {
        if (deviceList == null) {
            deviceList = new MutableLiveData<>();
            loadActionDeviceAll(device);
        }
        return deviceList;
    }

    /**
     * Requires deviceList to exist, so a getter must run first. Calling it again refetches and
     * replaces the current value.
     */
    public void loadActionDeviceAll(long ids) {

        TuyaHomeSdk.getSceneServiceInstance().deviceService().getActionDeviceAll(ids, new IResultCallback<ActionDeviceGroup>() {
            @Override
            public void onSuccess(ActionDeviceGroup actionDeviceGroup) {
                deviceList.setValue(actionDeviceGroup.getDevices());
            }

            @Override
            public void onError(String s, String s1) {
                // A failure is only logged, so the LiveData keeps its previous value, or stays
                // unset, and observers are not notified.
                Log.i(TAG, "onError: "+s+" , "+s1);
            }
        });
    }

    public LiveData<List<DeviceBean>> getConditionDeviceDetails(long device) {
        if (deviceList == null) {
            deviceList = new MutableLiveData<>();
            loadConditionDeviceAll(device);
        }
        return deviceList;
    }

    /**
     * Same precondition and error handling as the action load, but the SDK returns the list
     * directly rather than inside a group.
     */
    public void loadConditionDeviceAll(long id) {

        TuyaHomeSdk.getSceneServiceInstance().deviceService().getConditionDeviceAll(id, new IResultCallback<List<DeviceBean>>() {
            @Override
            public void onSuccess(List<DeviceBean> Devices) {
                Log.i(TAG, "onSuccess: condition "+Devices.size());
                deviceList.setValue(Devices);
            }

            @Override
            public void onError(String s, String s1) {
                Log.i(TAG, "onError: condition "+s+"  ,  "+s1);
            }
        });
    }
}
