/*
 * Callbacks delivering a KNXEditModel, either alone or together with its list position.
 */
package com.privelor.auramaster.Interface;

import com.privelor.auramaster.model.KNXEditModel;

public interface OnDeviceClickInterface {
    void onEventListener(KNXEditModel knxEditModel);
    void onRecyclerViewClick(KNXEditModel knxEditModel, int position);
}
