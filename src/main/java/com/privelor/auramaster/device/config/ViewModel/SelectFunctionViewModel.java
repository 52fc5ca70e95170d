/*
 * Loads, for one device id, the action data points and the condition item details from the Tuya
 * scene device service. Each list has its own LiveData field. The first getter call creates it and
 * starts a single fetch, and later calls return the cached LiveData even for a different devId.
 * For example, getFunctionAll("a") followed by getFunctionAll("b") still yields the results for
 * "a". Failures are only logged.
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
import com.tuya.smart.scene.model.condition.ConditionItemDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointList;

import java.util.List;

public class SelectFunctionViewModel extends AndroidViewModel {

    /**
     * Package-private fields, written by the load methods and handed out by the getters; each is
     * null until its getter first runs.
     */
    MutableLiveData<List<ActionDeviceDataPointList>> deviceDataPointLists;
    MutableLiveData<List<ConditionItemDetail>> conditionDetails;
    private static final String TAG = "SelectFunctionViewModel";

    public SelectFunctionViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<ActionDeviceDataPointList>> getFunctionAll(String devId) {
        if (deviceDataPointLists == null) {
            deviceDataPointLists = new MutableLiveData<>();
            loadFunctions(devId);

        }
        return deviceDataPointLists;


    }

    /**
     * Needs deviceDataPointLists to exist already. A repeat call refetches and replaces the
     * observed value.
     */
    void loadFunctions(String devId) {
        TuyaHomeSdk.getSceneServiceInstance().deviceService()
                .getActionDeviceDpAll(devId, new IResultCallback<List<ActionDeviceDataPointList>>() {
                    @Override
                    public void onSuccess(List<ActionDeviceDataPointList> actionDeviceDataPoints) {
                        Log.i(TAG, "onSuccess: " + actionDeviceDataPoints.size());
                        deviceDataPointLists.setValue(actionDeviceDataPoints);
                    }

                    @Override
                    public void onError(String code, String error) {
                        // On error nothing is set, so observers of a new LiveData never receive a
                        // value.
                        Log.i(TAG, "onError: " + code + " , " + error);
                    }
                });
    }


    public LiveData<List<ConditionItemDetail>> getConditionFunction(String devId) {
        if (conditionDetails == null) {
            conditionDetails = new MutableLiveData<>();
            loadConditionFunctions(devId);

        }
        return conditionDetails;
    }

    /**
     * Needs conditionDetails to exist already. It mirrors loadFunctions, but for the condition
     * data points.
     */
    void loadConditionFunctions(String devId) {
        TuyaHomeSdk.getSceneServiceInstance().deviceService()
                .getConditionDeviceDpAll(devId, new IResultCallback<List<ConditionItemDetail>>() {
                    @Override
                    public void onSuccess(List<ConditionItemDetail> conditionItemDetails) {
                        Log.i(TAG, "onSuccess: " + conditionItemDetails.size());
                        conditionDetails.setValue(conditionItemDetails);
                    }

                    @Override
                    public void onError(String code, String error) {
                        Log.i(TAG, "onError: " + code + " , " + error);
                    }
                });
    }
}
