/*
 * Lists the possible values of a scene function data point so the user can pick one, and marks the
 * chosen row with a tick. The function model's type decides the rows: "value" or "Integer" shows
 * plain numbers counting up from 0, "bool" shows the keys of its array map, and any other type
 * shows its value list. A single checkedPosition drives the tick on bind. A tap moves it and
 * reports the choice to the OnSaveClickListener as a value, the row index and a label.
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
import com.privelor.auramaster.device.config.Scenes.TuyaSceneFunctionModel;
import com.privelor.auramaster.device.config.callbacks.OnSaveClickListener;

import java.util.ArrayList;

public class DPPropertyTypeAdapter extends RecyclerView.Adapter<DPPropertyTypeAdapter.MyViewHolder> {
    Context context;
    TuyaSceneFunctionModel tuyaSceneFunctionModel;
    OnSaveClickListener saveClickListener;
    ArrayList<String> dpValues;
    private static final String TAG = DPPropertyTypeAdapter.class.getSimpleName();
    /**
     * Stays -1 until a row is tapped; while it is -1 every bound row hides its tick.
     */
    private int checkedPosition = -1;
    String type;

    public DPPropertyTypeAdapter(Context context, TuyaSceneFunctionModel tuyaSceneFunctionModel, OnSaveClickListener saveClickListener) {
        this.context = context;
        this.tuyaSceneFunctionModel = tuyaSceneFunctionModel;
        this.saveClickListener = saveClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Log.i(TAG, "onCreateViewHolder: " + tuyaSceneFunctionModel.getType());
        View convertView = inflater.inflate(R.layout.item_enum_list, parent, false);
        MyViewHolder holder = new MyViewHolder(convertView);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // The row index is stored as the text view's tag.
        holder.enum_value.setTag(position);
        // For numeric types the row index is itself the value: row 0 shows "0" and row 7 shows
        // "7".
        if (tuyaSceneFunctionModel.getType().equalsIgnoreCase("value") || tuyaSceneFunctionModel.getType().equalsIgnoreCase("Integer")) {
            holder.enum_value.setText(String.valueOf(position));
        } else if (tuyaSceneFunctionModel.getType().equalsIgnoreCase("bool")) {
            // For "bool" the text is only set when the model has an array map.
            if(tuyaSceneFunctionModel.getArrayMap()!=null) {
                holder.enum_value.setText(tuyaSceneFunctionModel.getArrayMap().keyAt(position));
                Log.i(TAG, "onBindViewHolder: key  " + tuyaSceneFunctionModel.getArrayMap().keySet());
                Log.i(TAG, "onBindViewHolder: val " + tuyaSceneFunctionModel.getArrayMap().values());
            }
        } else {
            holder.enum_value.setText(tuyaSceneFunctionModel.getValue().get(position));
        }
        // Set on every bind since holders are recycled; without it a reused row could show another
        // row's tick.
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
        if (tuyaSceneFunctionModel.getType().equalsIgnoreCase("value") || tuyaSceneFunctionModel.getType().equalsIgnoreCase("Integer")) {
            // For numeric types the row count is the integer parsed from the first value entry:
            // "100" gives 100 rows, 0 through 99. A first entry that isn't an integer makes
            // parseInt throw NumberFormatException.
            int min = Integer.parseInt(tuyaSceneFunctionModel.getValue().get(0));
            return min;

        } else if (tuyaSceneFunctionModel.getType().equalsIgnoreCase("bool")) {
            // For "bool" there is one row per map entry, in the map's index order.
            return tuyaSceneFunctionModel.getArrayMap().size();
        } else {
            // Other types get one row per value string.
            return tuyaSceneFunctionModel.getValue().size();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView enum_value;
        ImageView imageView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            enum_value = (TextView) itemView.findViewById(R.id.enum_value);
            imageView = itemView.findViewById(R.id.checkItem);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new row refreshes the old checked row; a repeat tap keeps the row
                    // checked, as the sheet keeps its value. Either way the tapped row's tick is
                    // then shown.
                    if (checkedPosition != getAdapterPosition()) {
                        notifyItemChanged(checkedPosition);
                        checkedPosition = getAdapterPosition();
                    }
                    imageView.setVisibility(View.VISIBLE);


                    if (saveClickListener != null) {
                        // Arguments are value, index and label. For numeric types all three come
                        // from the index, so row 5 sends "5", 5, "5". For "bool" the map's value
                        // at the row is sent as the value and its key as the label. Other types
                        // send the same list string as both value and label.
                        if (tuyaSceneFunctionModel.getType().equalsIgnoreCase("value") || tuyaSceneFunctionModel.getType().equalsIgnoreCase("Integer")) {
                            saveClickListener.selectedValues(String.valueOf(getAdapterPosition()), getAdapterPosition(), String.valueOf(getAdapterPosition()));
                        } else if (tuyaSceneFunctionModel.getType().equalsIgnoreCase("bool")) {
                            saveClickListener.selectedValues(tuyaSceneFunctionModel.getArrayMap().valueAt(getAdapterPosition()),
                                    getAdapterPosition(), tuyaSceneFunctionModel.getArrayMap().keyAt(getAdapterPosition()));
                        } else {
                            saveClickListener.selectedValues(tuyaSceneFunctionModel.getValue().get(getAdapterPosition()), getAdapterPosition(), tuyaSceneFunctionModel.getValue().get(getAdapterPosition()));
                        }
                    }

                }
            });
        }
    }
}
