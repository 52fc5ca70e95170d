/*
 * Supplies the device list and the scene list of one Tuya home as LiveData. Each list has its own
 * field, created on its getter's first call, which also starts the fetch. Later calls return the
 * same LiveData even with a different home_id. Devices come from the home detail request and are
 * delivered with postValue. Scenes come from the scene base service and are delivered with
 * setValue. Errors are only logged.
 */
package com.privelor.auramaster.device.config.ViewModel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.scene.api.IResultCallback;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class TuyaHomeViewModel extends AndroidViewModel {

    private MutableLiveData<List<DeviceBean>> deviceList;
    private MutableLiveData<List<NormalScene>> scenesList;
    private static final String TAG = "TuyaHomeViewModel";

    public TuyaHomeViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<DeviceBean>> getDeviceDetails(long home_id) {
        if (deviceList == null) {
            deviceList = new MutableLiveData<>();
            loadDeviceAll(home_id);

        }
        return deviceList;
    }

    public void loadDeviceAll(long home_id) {
        // A home_id of zero or less sends no request, so deviceList stays without a value and its
        // observers never fire.
        if (home_id > 0) {
            TuyaHomeSdk.newHomeInstance(home_id)
                    .getHomeDetail(new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            Log.i(TAG, "onSuccess: " + bean.getDeviceList());
                            // postValue hands the list to the main thread, so it works from any
                            // callback thread. If it is posted twice before the main thread runs,
                            // only the last list is delivered.
                            deviceList.postValue(bean.getDeviceList());
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            Log.i(TAG, "onError: " + errorCode + " , " + errorMsg);
                        }
                    });
        }
    }

    public LiveData<List<NormalScene>> getSceneDetails(long home_id) {
        if (scenesList == null) {
            scenesList = new MutableLiveData<>();
            loadSceneAll(home_id);

        }
        return scenesList;
    }

    /**
     * Unlike loadDeviceAll, it sends the request for any home_id without checking it, and it needs
     * scenesList to exist already.
     */
    public void loadSceneAll(long home_id) {

        TuyaHomeSdk.getSceneServiceInstance().baseService().getSimpleSceneAll(home_id, new IResultCallback<List<NormalScene>>() {
            @Override
            public void onSuccess(List<NormalScene> normalScenes) {
                // setValue must be called on the main thread, unlike the postValue used for
                // devices.
                scenesList.setValue(normalScenes);
            }

            @Override
            public void onError(String s, String s1) {
                Log.i(TAG, "onError: " + s + " , " + s1);
            }
        });
    }
}
