package com.privelor.auramaster.Interface;

import com.privelor.auramaster.model.KNXEditModel;

import java.util.ArrayList;

/**
 * Passes the whole list plus an index, and pos is boxed, so it may be null.
 */
public interface OnClickInterface {
    void recyclerviewOnClick(ArrayList<KNXEditModel> arrayList, Integer pos, String status, int isOnline);

}
