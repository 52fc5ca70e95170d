/*
 * Callbacks for item taps and long presses, each given the position and its ViewHolder.
 */
package com.privelor.auramaster.resource.callbacks;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerViewClickListener {
    void onClickListner(int position, RecyclerView.ViewHolder viewHolder);
    void onLongClick(int position, RecyclerView.ViewHolder viewHolder);
}
