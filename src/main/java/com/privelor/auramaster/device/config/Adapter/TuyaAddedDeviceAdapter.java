/*
 * Shows the devices already added, one device_list_tuya row each with the device name, a remote
 * icon and an edit icon. The adapter hands its LongPressedInterface to every holder it creates,
 * and each holder listens for both taps and long presses on its row. Both gestures call the same
 * longPressedClicked method with the current adapter position, and events at NO_POSITION are
 * dropped.
 */
package com.privelor.auramaster.device.config.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.resource.callbacks.LongPressedInterface;
import com.squareup.picasso.Picasso;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Objects;

public class TuyaAddedDeviceAdapter extends RecyclerView.Adapter<TuyaAddedDeviceAdapter.DeviceViewHolder> {


    private final ArrayList<DeviceBean> deviceBeans;
    private final Context context;
    /**
     * Callback of this adapter; handed to each holder it creates.
     */
    private final LongPressedInterface mlongPressedInterface;

    public TuyaAddedDeviceAdapter(Context context,
                                  ArrayList<DeviceBean> deviceBeans,
                                  LongPressedInterface mlongPressedInterface) {
        this.deviceBeans = deviceBeans;
        this.context = context;
        this.mlongPressedInterface = mlongPressedInterface;

    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This local context from the parent shadows the context field; it is used for inflation
        // and for the edit drawable.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View deviceListView = inflater.inflate(R.layout.device_list_tuya, parent, false);

        DeviceViewHolder deviceViewHolder = new DeviceViewHolder(deviceListView);
        // The callback is set here rather than in the holder constructor, so the holder has it
        // before any event can reach it.
        deviceViewHolder.mlongPressedInterface = mlongPressedInterface;
        // The edit icon is set once per holder and not on each bind, because it is the same for
        // every row.
        deviceViewHolder.edit_icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_baseline_edit_24));
        return deviceViewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        // Uses the holder's current adapter position in place of the argument, unless it is
        // NO_POSITION (-1) while updates are pending.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION) position = adapterPosition;
        if (deviceBeans != null) {
            if (deviceBeans.size() > 0) {
                holder.textView.setText(deviceBeans.get(position).name);

                // Same image setup as the other rows: the search drawable while loading,
                // error_circle on failure, scaled to 42 by 42 pixels. requireNonNull throws if a
                // drawable cannot be loaded.
                Picasso.get()
                        .load(deviceBeans.get(position).getIconUrl())
                        .placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(context, R.drawable.search))) // optional
                        .error(Objects.requireNonNull(AppCompatResources.getDrawable(context, R.drawable.error_circle))) // optional
                        .resize(42, 42)
                        .into(holder.icon_imageView);

            }
        }
    }

    @Override
    public int getItemCount() {
        return deviceBeans.size();
    }

    /**
     * Implements both listener interfaces itself, so one object handles both gestures on its row.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        ImageView icon_imageView;
        TextView textView;
        ImageView edit_icon;
        private LongPressedInterface mlongPressedInterface;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            icon_imageView = itemView.findViewById(R.id.device_image);
            textView = itemView.findViewById(R.id.added_device_name);
            edit_icon = itemView.findViewById(R.id.edit_icon);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true even at NO_POSITION still consumes the long press, so no click
            // follows it.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            mlongPressedInterface.longPressedClicked(getAdapterPosition());
            // Returning true consumes the long press, so the ordinary click does not also fire.
            return true;
        }

        @Override
        public void onClick(View view) {
            // A tap during a pending layout change is ignored, so the callback never receives -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            mlongPressedInterface.longPressedClicked(getAdapterPosition());
        }
    }


}
