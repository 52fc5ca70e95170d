package com.privelor.auramaster.resource.viewModel;

import java.util.Observable;

public class DataViewModel extends Observable {


    /**
     * setChanged must come first, or notifyObservers sends nothing.
     */
    public void timeUpdate(String time){
        //tell the system that object is changed
        setChanged();

        //notify all observers about data change
        notifyObservers(time);
    }
}
