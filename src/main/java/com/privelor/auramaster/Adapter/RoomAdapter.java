/*
 * Lists the rooms of one floor from an ArrayMap keyed by room name, with each room's KNXEditModel
 * devices as the value. Rows follow the map's index order through keyAt and valueAt and show the
 * room name and a device count. A tap sends that room's device list, the floor number, the room
 * name and the position to the OnClickInterface.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Interface.OnClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.KNXEditModel;

import java.util.ArrayList;

public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.MyViewHolder> {
    private static final String TAG = "RoomAdapter";
    ArrayMap<String, ArrayList<KNXEditModel>> roomMap;
    int floor;
    Context context;
    OnClickInterface clickInterface;


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder: ");
        View view = LayoutInflater.from(context).inflate(R.layout.item_rooms_list_layout, parent, false);
        return new MyViewHolder(view);
    }

    public RoomAdapter(Context context, Integer floorNumber, ArrayMap<String, ArrayList<KNXEditModel>> roomMap, OnClickInterface clickInterface) {
        this.context = context;
        this.roomMap = roomMap;
        // The Integer argument is unboxed into the int field, so a null floorNumber throws a
        // NullPointerException here.
        this.floor = floorNumber;
        this.clickInterface = clickInterface;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: ");
        // Rows follow ArrayMap index order, which is not tied to the order in which rooms were put
        // in.
        holder.room_name.setText(roomMap.keyAt(position));
        Log.i(TAG, "onBindViewHolder: sizes  " + roomMap.valueAt(position).size());
        int size = roomMap.valueAt(position).size();
        // A room with three devices shows "Devices : 3".
        holder.device_name.setText("Devices : " + size);

    }

    @Override
    public int getItemCount() {
        return roomMap.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView room_name, device_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            room_name = itemView.findViewById(R.id.room_name);
            device_name = itemView.findViewById(R.id.knx_device);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens; the device list is fetched by
                    // the room name at that index, so it is the same list valueAt would give.
                    clickInterface.recyclerviewOnClick(roomMap.get(roomMap.keyAt(getBindingAdapterPosition())), floor, roomMap.keyAt(getBindingAdapterPosition()), getBindingAdapterPosition());
                }
            });
        }
    }
}
