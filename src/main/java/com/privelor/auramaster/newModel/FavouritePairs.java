/*
 * Pairs a ViewAllData with a changeable int value; getE reaches through that ViewAllData to its
 * Endpoints, so it throws NullPointerException if viewData was null.
 */
package com.privelor.auramaster.newModel;

public class FavouritePairs {
    ViewAllData viewData;
    int value;
    public FavouritePairs(ViewAllData viewData, int value){
        this.viewData = viewData;
        this.value = value;

    }

    public Endpoints getE(){
        return viewData.getEndpoints();

    }

    public ViewAllData getData(){
        return viewData;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
