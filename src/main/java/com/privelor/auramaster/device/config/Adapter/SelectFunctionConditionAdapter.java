/*
 * Lists condition items for choosing a scene condition, one item_functions_list row per entry,
 * showing the entity name. The status map starts empty and the constructor does not set it, so a
 * row shows status text only for positions added to the map. A tap passes the row position and its
 * ConditionItemDetail to the OnFunctionClickListener's condition callback.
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
import com.tuya.smart.scene.model.condition.ConditionItemDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFunctionConditionAdapter extends RecyclerView.Adapter<SelectFunctionConditionAdapter.MyViewHolder> {

    Context mContext;
    public OnFunctionClickListener listener;
    private static final String TAG = "SelectFunctionConditionAdapter";
    List<ConditionItemDetail> conditionItemDetails ;
    /**
     * Keyed by adapter position. It is package-private, so only code in this package can fill it.
     */
    Map<Integer, String> status = new HashMap<>();

    public SelectFunctionConditionAdapter(Context mContext, OnFunctionClickListener listener, List<ConditionItemDetail> conditionItemDetails) {
        this.mContext = mContext;
        this.listener = listener;
        this.conditionItemDetails = conditionItemDetails;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView function_name, status;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            function_name = itemView.findViewById(R.id.tvFunction);
            status = itemView.findViewById(R.id.tvStatus);
            status.setTag(getAdapterPosition());
            // The position is read at tap time and NO_POSITION is skipped, so the index into
            // conditionItemDetails matches the row shown.
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Log.i(TAG, "onClick: " + position);
                        listener.onItemConditionClick(position, conditionItemDetails.get(position));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public SelectFunctionConditionAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_functions_list,parent,false);
        return new SelectFunctionConditionAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectFunctionConditionAdapter.MyViewHolder holder, int position) {
            // The size check guards get(position) when the list is empty.
            if(conditionItemDetails.size() > 0) {
                holder.function_name.setText(conditionItemDetails.get(position).getEntityName());
                if (status != null && status.containsKey(position)) {
                    holder.status.setText(status.get(position));
                }
            }

    }

    @Override
    public int getItemCount() {
        return conditionItemDetails.size();
    }
}
