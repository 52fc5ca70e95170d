/*
 * Lists one row per floor of a floor to room to KNX model map, each row holding a vertical nested
 * list built by a new RoomAdapter for that floor's rooms. The click interface is handed down
 * unchanged to every RoomAdapter, so room clicks on any floor reach the same handler.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Interface.OnClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.KNXEditModel;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Set;

public class FloorRoomSummaryAdapter extends RecyclerView.Adapter<FloorRoomSummaryAdapter.MyViewHolder> {

    private static final String TAG = "FloorRoomSummaryAdapter";
    Context context;
    OnClickInterface clickInterface;
    /**
     * Rows follow ArrayMap key order, which is sorted by key hash; for Integer keys that is
     * ascending floor number, so floors put in as 2, 0, 1 show as 0, 1, 2.
     */
    ArrayMap<Integer,ArrayMap<String, ArrayList<KNXEditModel>>> floorMap;


    private final RecyclerView.RecycledViewPool viewPool
            = new RecyclerView.RecycledViewPool();


    public FloorRoomSummaryAdapter(Context context, ArrayMap<Integer , ArrayMap<String,ArrayList<KNXEditModel>>> floorMap, OnClickInterface clickInterface){
        this.context = context;
        this.floorMap = floorMap;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @NotNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder: ");
        View view = LayoutInflater.from(context).inflate(R.layout.all_room_floor_list_layout_s, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull FloorRoomSummaryAdapter.MyViewHolder holder, int position) {


        Log.i(TAG, "onBindViewHolder: "+floorMap.size());
        if(floorMap.size() > 0) {

            // keyAt maps the row position to a floor number, which then keys the inner room map.
            int floor = floorMap.keyAt(position);

            holder.floor_name.setText("Floor : " +floor);

            Set<String> roomKeys = floorMap.get(floor).keySet();

            Log.i(TAG, "onBindViewHolder: room size  " + floorMap.get(floor).size() );
            for(String room : roomKeys)
                Log.i(TAG, "onBindViewHolder: " + room);

            final LinearLayoutManager layoutManager =
                    new LinearLayoutManager(holder.roomRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false);


            // Lets the nested list lay out as many room rows as this floor has when the outer row
            // is prefetched, for example 4 for a floor with 4 rooms.
            layoutManager.setInitialPrefetchItemCount(roomKeys.size());


            // A fresh layout manager and adapter are set on every bind, so a recycled row never
            // keeps the rooms of the floor it showed before.
            final RoomAdapter roomAdapter = new RoomAdapter( context , floor ,floorMap.get(floor) ,clickInterface );

            holder.roomRecyclerView.setLayoutManager(layoutManager);

            holder.roomRecyclerView.setAdapter(roomAdapter);


        }


    }

    @Override
    public int getItemCount() {
        // One row per floor key; an empty map gives no rows.
        return floorMap.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView floor_name, device_name, room_name;
        RecyclerView roomRecyclerView;
        public MyViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            floor_name = itemView.findViewById(R.id.floor_name);
            roomRecyclerView = itemView.findViewById(R.id.room_recyclerView);
        }
    }


}
