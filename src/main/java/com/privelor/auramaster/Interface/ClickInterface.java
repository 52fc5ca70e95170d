/*
 * One contract shared by three adapters. An implementer must provide all seven methods.
 * recyclerviewOnClick is overloaded by holder type (FavouruteDeviceAdapter, LocalScenesAdapter or
 * ApplianceAdapter), and the compiler picks the overload from the holder's static type. Long
 * presses pass the row's data object, and control and toggle calls pass an endpoint with a
 * boolean.
 */
package com.privelor.auramaster.Interface;

import com.privelor.auramaster.Adapter.ApplianceAdapter;
import com.privelor.auramaster.Adapter.FavouruteDeviceAdapter;
import com.privelor.auramaster.Adapter.LocalScenesAdapter;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.ViewAllData;

public interface ClickInterface {
    void recyclerviewOnClick(int pos, FavouruteDeviceAdapter.MyView myView);

    void recyclerviewOnClick(int pos, LocalScenesAdapter.MyView myView);

    void onLongClicked(ViewAllData allData, FavouruteDeviceAdapter.MyView myView);

    void onLongClicked(Endpoints endpoints, ApplianceAdapter.MyView myView);

    void recyclerviewOnClick(int pos, ApplianceAdapter.MyView myView);

    void onControlClick(Endpoints endpoints, boolean status);

    void onToggleSwitchClicked(Endpoints endpoints, boolean b);
}
