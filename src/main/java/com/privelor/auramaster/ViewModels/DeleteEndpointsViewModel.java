package com.privelor.auramaster.ViewModels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds ManageDevicesFrag's count of devices selected for deletion, as a decimal string, for
 * observers (the action bar's title).
 */
public class DeleteEndpointsViewModel extends ViewModel {
    MutableLiveData<String> mutableLiveData;
    public DeleteEndpointsViewModel(){
        mutableLiveData=new MutableLiveData<>();
    }
    /**
     * Uses setValue, so callers must be on the main thread.
     */
    public void setMutableLiveData(String result){
        mutableLiveData.setValue(result);
    }
    public MutableLiveData<String> getMutableLiveData() {
        return mutableLiveData;
    }
}
