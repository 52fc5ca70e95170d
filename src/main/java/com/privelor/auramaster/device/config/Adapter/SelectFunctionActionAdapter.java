/*
 * Lists a device's function data points for choosing a scene action, one item_functions_list row
 * per entry with the function name and a status text. The status map, keyed by row position, comes
 * from the caller and replaces the default empty map, so it may be null. A tap passes the row
 * position and that entry's data points to the OnFunctionClickListener.
 */
package com.privelor.auramaster.device.config.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.callbacks.OnFunctionClickListener;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFunctionActionAdapter extends RecyclerView.Adapter<SelectFunctionActionAdapter.MyViewHolder> {

    Context mContext;
    public OnFunctionClickListener listener;
    private static final String TAG = "SelectFunctionActionAdapter";
    List<ActionDeviceDataPointList> actionDeviceDataPointLists ;
    /**
     * Keyed by adapter position, not by data point id. For example, an entry for key 2 labels the
     * third row.
     */
    Map<Integer, String> status = new HashMap<>();

    public SelectFunctionActionAdapter(Context mContext, Map<Integer, String> status, OnFunctionClickListener listener, List<ActionDeviceDataPointList> actionDeviceDataPointLists) {
        this.mContext = mContext;
        this.listener = listener;
        this.status = status;
        this.actionDeviceDataPointLists = actionDeviceDataPointLists;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView function_name, status;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            function_name = itemView.findViewById(R.id.tvFunction);
            status = itemView.findViewById(R.id.tvStatus);
            status.setTag(getAdapterPosition());
            // Reads the position at tap time so the callback gets the row shown now, and skips
            // NO_POSITION during layout changes.
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Log.i(TAG, "onClick: " + position);
                        listener.onItemClick(position, actionDeviceDataPointLists.get(position).getDataPoints());
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public SelectFunctionActionAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_functions_list,parent,false);
        return new SelectFunctionActionAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectFunctionActionAdapter.MyViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: ");
            // Both branches set the status text, so every bind overwrites text that a recycled
            // holder kept from another row.
            if(actionDeviceDataPointLists.size() > 0) {
                holder.function_name.setText(actionDeviceDataPointLists.get(position).getFunctionName());
                // Rows without a status entry show the layout's "Status" text.
                if (status != null && status.containsKey(position)) {
                    holder.status.setText(status.get(position));
                } else {
                    holder.status.setText(R.string.rt_tvstatus);
                }
            }

    }

    @Override
    public int getItemCount() {
        return actionDeviceDataPointLists.size();
    }
}
