package com.privelor.auramaster.Interface;

import com.privelor.auramaster.model.KNXEditModel;

import java.util.ArrayList;

/**
 * Passes a room's devices, its floor (boxed, so it may be null), the room's name and its position.
 */
public interface OnClickInterface {
    void recyclerviewOnClick(ArrayList<KNXEditModel> list, Integer floor, String roomName, int pos);

}
