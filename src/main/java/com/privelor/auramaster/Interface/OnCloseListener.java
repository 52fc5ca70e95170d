/*
 * Callback giving a CustomAdpater view holder and position on onCloseTapped.
 */
package com.privelor.auramaster.Interface;

import com.privelor.auramaster.Adapter.CustomAdpater;

public interface OnCloseListener {
    void onCloseTapped(CustomAdpater.ViewHolder viewHolder, int position);
}
