/*
 * Observable that pushes a boolean state to its observers through chnageMe.
 */
package com.privelor.auramaster.device.management.model;

import java.util.Observable;

public class MyObservable extends Observable {

    public void chnageMe(boolean state){
        // setChanged must come first, because notifyObservers does nothing unless the changed flag
        // is set.
        setChanged();
        notifyObservers(state);
    }
}
