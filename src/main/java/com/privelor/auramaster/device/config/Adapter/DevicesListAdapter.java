/*
 * Lists devices for selection, each row with an icon, a name and an online state, and reports a
 * tapped row to an OnDeviceClickListener. The listener gets the row's index and the device id.
 * Binding and clicks both read the caller's device list by position, so the caller must notify the
 * adapter whenever that list changes.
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
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.callbacks.OnDeviceClickListener;
import com.squareup.picasso.Picasso;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;
import java.util.Objects;

public class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.MyViewHolder> {

    private static final String TAG = DevicesListAdapter.class.getSimpleName();
    /**
     * Public and read at tap time, so it can be replaced after construction; when it is null, taps
     * only log.
     */
    public OnDeviceClickListener listener;
    List<DeviceBean> deviceBeans;
    Context mContext;

    public DevicesListAdapter(Context context, OnDeviceClickListener onDeviceClickListener, List<DeviceBean> deviceBeans) {
        this.mContext = context;
        this.listener = onDeviceClickListener;
        this.deviceBeans = deviceBeans;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_list, parent, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        DeviceBean deviceBean = this.deviceBeans.get(position);
        // A null entry skips the bind and leaves a recycled row with its previous contents.
        if (deviceBeans.size() > 0 && deviceBean != null) {
            // The icon loads with the search drawable as placeholder and error_circle on failure,
            // scaled to 42x42; requireNonNull throws if a drawable can't be resolved.
            Picasso.get()
                    .load(deviceBean.getIconUrl())
                    .placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(mContext, R.drawable.search)))
                    .error(Objects.requireNonNull(AppCompatResources.getDrawable(mContext, R.drawable.error_circle)))
                    .resize(42, 42).into(holder.imageView);
            holder.name.setText(deviceBean.getName());
            holder.status.setText(deviceBean.getIsOnline() ? "Online" : "Offline");
        }
    }

    @Override
    public int getItemCount() {

        return this.deviceBeans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, status;
        ImageView imageView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvDeviceName);
            status = (TextView) itemView.findViewById(R.id.tvDeviceStatus);
            imageView = itemView.findViewById(R.id.icon_device);

            itemView.setOnClickListener(v -> {
                Log.i(TAG, "MyViewHolder: on click");
                if (listener != null) {
                    // The position is read on tap rather than captured at bind, so it stays
                    // correct after items move; taps during removal or before layout give
                    // NO_POSITION and are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Example: tapping the third row sends index 2 and the id of
                        // deviceBeans.get(2).
                        listener.onItemClick(position,deviceBeans.get(position).getDevId());
                    }
                }
            });
        }
    }



}
