/*
 * Binds each DeviceBean to a row with its name, its online state and an icon loaded from its URL.
 * The click listener is set once per holder and reads the adapter position at tap time, so a
 * rebound or moved row reports its current position.
 */
package com.privelor.auramaster.device.config.zigbee.adapter;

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
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.squareup.picasso.Picasso;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The home's Zigbee gateways, one device_list_tuya row each, for choosing the gateway that a
 * sub-device joins. A tap reports the row to the listener.
 */
public class ZigBeeGatewayListAdapter extends RecyclerView.Adapter<ZigBeeGatewayListAdapter.ViewHolder> {
    private final ArrayList<DeviceBean> deviceBeans;
    private final Context mContext;
    private final RecyclerViewClickListener mCallbackListener;

    public ZigBeeGatewayListAdapter(ArrayList<DeviceBean> deviceBeans, Context mContext, RecyclerViewClickListener mCallbackListener) {
        // The caller's list is kept, not copied, so the caller changes it and must notify the
        // adapter.
        this.deviceBeans = deviceBeans;
        this.mContext = mContext;
        this.mCallbackListener = mCallbackListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.device_list_tuya, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // NO_POSITION means the row is being removed or is not yet laid out, so no tap is
            // reported.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mCallbackListener.onClickListner(position, holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceBean deviceBean = deviceBeans.get(position);
        holder.name.setText(deviceBean.getName());
        // The second text view shows the connection state, not the gateway type.
        holder.type.setText(deviceBean.getIsOnline() ? "Online" : "Offline");
        // Picasso loads the icon off the main thread, showing the search drawable while loading
        // and error_circle on failure, resized to 42×42 pixels. requireNonNull throws if either
        // drawable can't be loaded.
        Picasso.get()
                .load(deviceBean.getIconUrl())
                .placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(mContext, R.drawable.search)))
                .error(Objects.requireNonNull(AppCompatResources.getDrawable(mContext, R.drawable.error_circle)))
                .resize(42, 42)
                .into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return deviceBeans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, type;

        /**
         * The views are looked up once per holder and reused on each bind.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.device_image);
            name = itemView.findViewById(R.id.added_device_name);
            type = itemView.findViewById(R.id.gateway_type);
        }
    }
}
