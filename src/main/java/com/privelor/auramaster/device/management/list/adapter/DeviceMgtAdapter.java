/*
 * Lists devices with their name, online state and icon, and opens a screen for a device when its
 * row is tapped. setData replaces both the list and a mode number, and the click listener uses
 * that mode to decide which activity to start. It passes the device id under the "deviceId" extra.
 * Binding reads the list by adapter position, and for gateway products it appends a link-type
 * suffix to the status text. Icons are loaded asynchronously with Picasso.
 */
package com.privelor.auramaster.device.management.list.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.control.activity.DeviceMgtControlActivity;
import com.privelor.auramaster.device.management.infrared.InfraredSubDevices;
import com.privelor.auramaster.device.management.list.activity.DeviceSubZigbeeActivity;
import com.squareup.picasso.Picasso;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.ProductBean;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Objects;

public final class DeviceMgtAdapter extends RecyclerView.Adapter<DeviceMgtAdapter.ViewHolder> {
    private static final String TAG = "DeviceMgtAdapter";

    /**
     * Rows read this list by adapter position. setData swaps the reference without notifying the
     * adapter.
     */
    @NotNull
    public ArrayList<DeviceBean> data = new ArrayList();
    /**
     * Click mode set by setData: 1 and 3 pick the screen per device, 2 always opens the sub-device
     * screen, and any other value makes clicks do nothing.
     */
    int type;

    @NotNull
    public final ArrayList<DeviceBean> getData() {
        return this.data;
    }

    public final void setData(@NotNull ArrayList<DeviceBean> data, int type) {
        this.data = data;
        this.type = type;
    }

    @NotNull
    public DeviceMgtAdapter.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // One listener is created per holder and reads its position at click time, so it stays
        // correct after items shift.
        final DeviceMgtAdapter.ViewHolder holder = new DeviceMgtAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_mgt_item, parent, false));
        holder.itemView.setOnClickListener((View view) -> {
            int position = 0;
            switch (type) {
                case 1:
                case 3:
                    position = holder.getAdapterPosition();
                    // NO_POSITION means the holder is detached or pending layout, so the click is
                    // ignored.
                    if (position == RecyclerView.NO_POSITION) break;
                    final DeviceBean data = DeviceMgtAdapter.this.data.get(position);
                    // Also rewrites the row name from the clicked bean before navigating.
                    holder.tvDeviceName.setText(data.name);
                    final String onlineState = holder.itemView.getContext().getString(data.getIsOnline() ? R.string.device_mgt_online : R.string.device_mgt_offline);
                    ProductBean productBean = data.getProductBean();
                    Log.i("TAG", "onBindViewHolder: " + (productBean != null ? productBean.getCategory() : null));
                    Log.i("TAG", "onBindViewHolder: " + (productBean != null ? productBean.getSchemaInfo() : null));
                    Log.i("TAG", "onCreateViewHolder: " + data.getCategory());
                    // A product with infrared that is not itself an infrared sub-device opens the
                    // infrared sub-device list, and this check runs before the gateway test.
                    if (productBean != null && productBean.hasInfrared() && !data.isInfraredSubDev()) {
                        Intent intent = new Intent(view.getContext(), InfraredSubDevices.class);
                        Log.i(TAG, "onCreateViewHolder: " + data.devId);
                        intent.putExtra("deviceId", data.devId);
                        view.getContext().startActivity(intent);
                    } else if (((productBean != null) && productBean.getCategory().startsWith("wg")) || ((productBean != null) && productBean.getCategory().startsWith("wg2")) || ((productBean != null) && productBean.getCategoryCode().equalsIgnoreCase("wg")) || ((productBean != null) && productBean.getCategoryCode().equalsIgnoreCase("zigbee"))) {
                        Intent intent = new Intent(view.getContext(), DeviceSubZigbeeActivity.class);
                        intent.putExtra("deviceId", DeviceMgtAdapter.this.data.get(holder.getAdapterPosition()).getDevId());
                        view.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getContext(), DeviceMgtControlActivity.class);
                        intent.putExtra("deviceId", DeviceMgtAdapter.this.data.get(holder.getAdapterPosition()).getDevId());
                        view.getContext().startActivity(intent);
                    }

                    break;
                case 2:
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) break;
                    // In mode 2 every device opens the sub-device screen, without the infrared or
                    // gateway checks.
                    Intent intent = new Intent(view.getContext(), DeviceSubZigbeeActivity.class);
                    intent.putExtra("deviceId", DeviceMgtAdapter.this.data.get(holder.getAdapterPosition()).getDevId());
                    view.getContext().startActivity(intent);
                    break;
            }
        });
        return holder;
    }

    public void onBindViewHolder(@NotNull DeviceMgtAdapter.ViewHolder holder, int position) {
        int index = holder.getAdapterPosition();
        // Reads the bean at the holder's adapter position rather than the position parameter.
        DeviceBean data = DeviceMgtAdapter.this.data.get(index);
        holder.tvDeviceName.setText(data.name);
        String onlineState = holder.itemView.getContext().getString(data.getIsOnline() ? R.string.device_mgt_online : R.string.device_mgt_offline);
        Log.i("TAG", "onBindViewHolder: " + (data.getProductBean() != null ? data.getProductBean().getCategory() : null));
        Log.i(TAG, "onBindViewHolder: " + data.getCategoryCode());
        Log.i(TAG, "onBindViewHolder: " + data.getCategory());
        Log.i(TAG, "onBindViewHolder: " + data.getGwType());
        Log.i(TAG, "onBindViewHolder: " + (data.getProductBean() != null && data.getProductBean().hasInfrared()));
        Log.i(TAG, "onBindViewHolder: " + data.isInfraredSubDev());
        ProductBean productBean = data.getProductBean();
        // Same gateway test as the click listener. For gateways the suffix is the first match
        // among Zigbee, 433, BLE mesh and SIG mesh Wi-Fi, and with no match, or for any
        // non-gateway device, only the online state is shown.
        if (((productBean != null) && productBean.getCategory().startsWith("wg")) || ((productBean != null) && productBean.getCategory().startsWith("wg2")) || ((productBean != null) && productBean.getCategoryCode().equalsIgnoreCase("wg")) || ((productBean != null) && productBean.getCategoryCode().equalsIgnoreCase("zigbee"))) {
            if (data.isZigBeeWifi()) {
                holder.tvStatus.setText(onlineState + "| Zigbee");
            } else {
                if (data.is433Wifi()) {
                    holder.tvStatus.setText(onlineState + "| 433WIFI");
                } else if (data.isBlueMeshWifi()) {
                    holder.tvStatus.setText(onlineState + "| BleMeshWIFI");
                } else if (data.isSigMeshWifi()) {
                    holder.tvStatus.setText(onlineState + "| SIGMesh");
                } else {
                    holder.tvStatus.setText(onlineState);
                }
            }
        } else {
            holder.tvStatus.setText(onlineState);
        }

        // Shows the search icon while loading and the error icon on failure, resized to 42 by 42
        // pixels. requireNonNull throws if either drawable lookup returns null.
        Picasso.get()
                .load(data.getIconUrl())
                .placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(holder.itemView.getContext(), android.R.drawable.ic_menu_search)))
                .error(Objects.requireNonNull(AppCompatResources.getDrawable(holder.itemView.getContext(), android.R.drawable.stat_notify_error)))
                .resize(42, 42)
                .into(holder.icon);
    }

    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Caches the name, status and icon views so that binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDeviceName;
        private final TextView tvStatus;
        private final ImageView icon;

        public ViewHolder(@NotNull View itemView) {
            super(itemView);
            this.tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            this.tvStatus = itemView.findViewById(R.id.tvDeviceStatus);
            this.icon = itemView.findViewById(R.id.image_tuya_icon);
        }
    }
}
