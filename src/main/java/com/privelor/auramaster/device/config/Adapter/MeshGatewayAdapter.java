/*
 * Shows gateway devices in a RecyclerView, one row per DeviceBean, with its gateway type, a name
 * and a remote icon. Rows are inflated from the device_list_tuya layout, and binding reads the
 * list by position, so the list and getItemCount must stay in step. A tap on any row is passed to
 * the RecyclerViewClickListener with the holder's adapter position and the holder itself, and the
 * caller decides what a selection does.
 */
package com.privelor.auramaster.device.config.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.zigbee.adapter.ZigBeeGatewayListAdapter;
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.squareup.picasso.Picasso;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The adapter keeps the list reference it is given rather than a copy, so the caller's later
 * changes show up once the adapter is notified.
 */
public class MeshGatewayAdapter extends RecyclerView.Adapter<MeshGatewayAdapter.ItemHolder> {
    /**
     * Held per adapter instance and set by its constructor.
     */
    private RecyclerViewClickListener mCallbackListener;
    ArrayList<DeviceBean> deviceBeans;
    Context mContext;


    public MeshGatewayAdapter(ArrayList<DeviceBean> deviceBeans, Context mContext, RecyclerViewClickListener mCallbackListener) {
        this.deviceBeans = deviceBeans;
        this.mContext = mContext;
        this.mCallbackListener = mCallbackListener;

    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.device_list_tuya, parent, false);
        ItemHolder itemHolder = new ItemHolder(itemView);
        // The listener is attached once per created holder and reads the position at click time,
        // so a recycled holder reports the row it is bound to now.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbackListener.onClickListner(itemHolder.getAdapterPosition(), itemHolder);
            }
        });
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // A null entry leaves the recycled holder's earlier text and image in place, since nothing
        // in this method resets them.
        DeviceBean deviceBean = deviceBeans.get(position);
        if (deviceBean != null) {
            holder.gateway_type.setText(deviceBean.gwType);
            // The name is set when non-empty; otherwise the row shows the layout's default.
            if (!TextUtils.isEmpty(deviceBean.getName())) {
                if (deviceBean.getName().length() > 0) {
                    holder.textView.setText(deviceBean.getName());
                }
            } else {
                holder.textView.setText(R.string.rt_added_device_name);
            }

            // Picasso shows the search drawable while loading and error_circle if the URL fails,
            // and scales the image to 42 by 42 pixels. requireNonNull throws if either drawable
            // resource cannot be loaded.
            Picasso.get()
                    .load(deviceBean.getIconUrl())
                    .placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(mContext, R.drawable.search))) // optional
                    .error(Objects.requireNonNull(AppCompatResources.getDrawable(mContext, R.drawable.error_circle))) // optional
                    .resize(42, 42)
                    .into(holder.icon_imageView);

        }
    }

    @Override
    public int getItemCount() {
        return deviceBeans.size();
    }

    /**
     * Builds on ZigBeeGatewayListAdapter.ViewHolder and finds its three views by id once, so
     * binding does no view lookups.
     */
    public static class ItemHolder extends ZigBeeGatewayListAdapter.ViewHolder {
        ImageView icon_imageView;
        TextView textView, gateway_type;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            icon_imageView = itemView.findViewById(R.id.device_image);
            textView = itemView.findViewById(R.id.added_device_name);
            gateway_type = itemView.findViewById(R.id.gateway_type);
        }

    }


}
