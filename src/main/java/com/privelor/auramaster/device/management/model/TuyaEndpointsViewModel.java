/*
 * Lifecycle-scoped holder that shares the selected Tuya device and its list of ControlModel
 * entries through LiveData. The setters use setValue, so they must run on the main thread. The
 * getters return the MutableLiveData itself, so callers can observe it or set values on it
 * directly.
 */
package com.privelor.auramaster.device.management.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.privelor.auramaster.device.management.list.tag.ControlModel;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;

public class TuyaEndpointsViewModel extends ViewModel {
    private MutableLiveData<ITuyaDevice> mDevice = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ControlModel>> rest = new MutableLiveData<>();

    public MutableLiveData<ITuyaDevice> getmDevice() {
        return mDevice;
    }

    public void setmDevice(ITuyaDevice mDevice) {
        this.mDevice.setValue(mDevice);
    }

    public MutableLiveData<ArrayList<ControlModel>> getRest() {
        return rest;
    }

    public void setRest(ArrayList<ControlModel> rest) {
        this.rest.setValue(rest);
    }
}
