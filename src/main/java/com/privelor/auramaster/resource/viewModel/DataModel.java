/*
 * Holds four LiveData values: a time string, a dynamic text, a progress-bar step and a list of
 * Tuya device beans. They outlive configuration changes because the class extends ViewModel.
 */
package com.privelor.auramaster.resource.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;

public class DataModel extends ViewModel {

    private MutableLiveData<String> time = new MutableLiveData<>();
    private MutableLiveData<String> dynamic_text = new MutableLiveData<>();
    private MutableLiveData<StateProgressBar.StateNumber> state_number =new MutableLiveData<>();

    private MutableLiveData<ArrayList<DeviceBean>> deviceBean =new MutableLiveData<>();

    /**
     * Each setter uses setValue, which LiveData accepts only on the main thread, and active
     * observers are notified before it returns.
     */
    public void setTime(String time) {
        this.time.setValue(time);
    }

    /**
     * Getters hand out the MutableLiveData itself, so callers can both observe it and write to it
     * directly.
     */
    public MutableLiveData<String> getTime() {
        return time;
    }


    public void setDynamic_text(String dynamic_text) { this.dynamic_text.setValue(dynamic_text);}

    public MutableLiveData<String> getDynamic_text() {
        return dynamic_text;
    }

    public void setState_number(StateProgressBar.StateNumber state_number) { this.state_number.setValue(state_number);}

    public MutableLiveData<StateProgressBar.StateNumber> getState_number() {
        return state_number;
    }

    public void setDeviceBean(ArrayList<DeviceBean> deviceBeans) { this.deviceBean.setValue(deviceBeans);}

    public MutableLiveData<ArrayList<DeviceBean>> getDeviceBean() {
        return deviceBean;
    }

}
