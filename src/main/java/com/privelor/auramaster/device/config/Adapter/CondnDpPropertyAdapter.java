/*
 * Shows the selectable values of one condition data point and lets the user pick one, marked with
 * a tick. The model's type decides where rows come from: for "enum" in any case they come from the
 * value list, otherwise from the keys of the model's array map, by index. A single checkedPosition
 * decides which row shows the tick on bind. A tap moves it and passes the picked value text to the
 * OnConditionDpListener.
 */
package com.privelor.auramaster.device.config.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.Scenes.ConditionDpValesModel;
import com.privelor.auramaster.device.config.callbacks.OnConditionDpListener;

public class CondnDpPropertyAdapter extends RecyclerView.Adapter<CondnDpPropertyAdapter.MyViewHolder> {
    Context context;
    private static final String TAG =  CondnDpPropertyAdapter.class.getSimpleName();
    /**
     * Index of the ticked row; -1 means nothing has been picked yet, so every row binds with its
     * tick hidden.
     */
    private int checkedPosition = -1;
    ConditionDpValesModel sceneCondition;
    OnConditionDpListener clickListener;

    public CondnDpPropertyAdapter(Context applicationContext, ConditionDpValesModel conditionDpValesModel, OnConditionDpListener onConditionDpListener) {
        this.context = applicationContext;
        this.sceneCondition = conditionDpValesModel;
        this.clickListener = onConditionDpListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder: ");
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enum_list, parent, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // The check ignores case; any type other than "enum", such as "bool", is read from the
        // array map by index, so the map's order decides the row order.
        if (this.sceneCondition.getType().equalsIgnoreCase("enum")) {
            holder.value.setText(this.sceneCondition.getValue().get(position));
        } else {
            Log.i(TAG, "onBindViewHolder: type bool");
            holder.value.setText(this.sceneCondition.getArrayMap().keyAt(position));
        }

        // Visibility is set on every bind because holders are recycled; without the else branches
        // a reused row could keep the tick of an earlier row.
        if (checkedPosition == -1) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            if (checkedPosition == holder.getAdapterPosition()) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count must follow the same enum/map split as onBindViewHolder, or binding would
        // index past its source; an empty list or map gives no rows.
        if (this.sceneCondition.getType().equalsIgnoreCase("enum")) {
            return sceneCondition.getValue().size();
        } else {
            return sceneCondition.getArrayMap().size();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView value;
        ImageView imageView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            value = (TextView) itemView.findViewById(R.id.enum_value);
            imageView = itemView.findViewById(R.id.checkItem);
            // A tap on a new row refreshes the previously checked position so its rebind hides the
            // tick. A tap on the checked row keeps it checked. In both cases the tapped row's
            // tick is then made visible.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Check to see if item is already selected or not.
                    if (checkedPosition != getAdapterPosition()) {
                        //If item is not selected, Remove old selected image and update the selected item index.
                        notifyItemChanged(checkedPosition);
                        checkedPosition = getAdapterPosition();
                    }
                    //Set selected image to ImageView
                    imageView.setVisibility(View.VISIBLE);

                    // The listener gets the shown text rather than an index: the enum string, or
                    // for other types the map key, e.g. a tap on row 0 sends keyAt(0).
                    if (clickListener != null) {
                        if (sceneCondition.getType().equalsIgnoreCase("enum")) {
                            Log.i(TAG, "MyViewHolder: enum type  "+sceneCondition.getValue().get(getAdapterPosition()));
                            clickListener.OnItemClick(sceneCondition.getValue().get(getAdapterPosition()));
                        } else {
                            Log.i(TAG, "MyViewHolder: bool ");
                            clickListener.OnItemClick(sceneCondition.getArrayMap().keyAt(getAdapterPosition()));
                        }
                    }
                }
            });
        }
    }
}
