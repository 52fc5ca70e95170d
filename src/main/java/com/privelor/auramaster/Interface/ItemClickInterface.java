/*
 * Single click callback carrying a position and a viewAllAdapter holder.
 */
package com.privelor.auramaster.Interface;

import com.privelor.auramaster.Adapter.viewAllAdapter;

public interface ItemClickInterface {
    void itemviewOnClick(int pos, viewAllAdapter.ViewHolder viewHolder);
}
