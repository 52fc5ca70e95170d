package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.AddEndpointsFragment;
import com.privelor.auramaster.model.Devices;

import java.util.List;

/**
 * The kinds of device that can be added, each with its picture and name; a tap hands the kind to
 * the listener.
 */
public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {

    private final List<Devices> devices;
    private final Context context;
    private final AddEndpointsFragment.OnListFragmentInteractionListener listener;

    public DevicesAdapter(List<Devices> devices, Context context, AddEndpointsFragment.OnListFragmentInteractionListener listener) {
        this.devices = devices;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_kind, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Devices item = devices.get(position);
        holder.name.setText(item.getName());
        holder.image.setImageResource(item.getImage());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onListFragmentInteraction(item);
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.device_kind_image);
            name = itemView.findViewById(R.id.device_kind_name);
        }
    }
}
