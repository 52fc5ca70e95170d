package com.privelor.auramaster.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.EndpointsDetails;

import java.util.ArrayList;

/**
 * Lists endpoints: name, then floor and room.
 */
public class EndpointsDetailsAdapter extends RecyclerView.Adapter<EndpointsDetailsAdapter.ViewHolder> {

    private final ArrayList<EndpointsDetails> endpoints;

    public EndpointsDetailsAdapter(ArrayList<EndpointsDetails> endpoints) {
        this.endpoints = endpoints;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_endpoint_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EndpointsDetails item = endpoints.get(position);
        holder.name.setText(item.getName());
        holder.floor.setText("Floor : " + item.getFloor());
        holder.room.setText("Room : " + item.getRoomname());
    }

    @Override
    public int getItemCount() {
        return endpoints.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView floor;
        final TextView room;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.endpoint_name);
            floor = itemView.findViewById(R.id.endpoint_floor);
            room = itemView.findViewById(R.id.endpoint_room);
        }
    }
}
