/*
 * Callback pair taking a row position and a MyItemRecyclerViewAdapter view holder; the tap also
 * carries an Endpoints value and a string array.
 */
package com.privelor.auramaster.Interface;

import com.privelor.auramaster.Adapter.MyItemRecyclerViewAdapter;
import com.privelor.auramaster.newModel.Endpoints;

public interface ClickEventListener
{
    void onClickListner(int position, MyItemRecyclerViewAdapter.ViewHolder holder, Endpoints endpoints, String[] array);
    void onLongClick(int position, MyItemRecyclerViewAdapter.ViewHolder holder);
}
