/*
 * Callback handing a CustomAdpater view holder and its position via onViewBound.
 */
package com.privelor.auramaster.Interface;

import com.privelor.auramaster.Adapter.CustomAdpater;

public interface OnBindCallback {
    void onViewBound(CustomAdpater.ViewHolder viewHolder, int position);
}
