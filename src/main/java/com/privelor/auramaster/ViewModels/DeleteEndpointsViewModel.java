package com.privelor.auramaster.ViewModels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the result string of an endpoint delete for observers.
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
