/*
 * Shows every device as a row with its icon, name and online state, and opens a device screen when
 * a row is tapped. The click handler is attached once per holder in onCreateViewHolder and picks
 * the target activity from the device's product. An infrared product that isn't itself an infrared
 * sub-device opens InfraredSubDevices, gateway or zigbee products open DeviceSubZigbeeActivity,
 * and the rest open DeviceMgtControlActivity. Each activity receives the device id in the
 * "deviceId" extra.
 */
package com.privelor.auramaster.device.config.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.management.control.activity.DeviceMgtControlActivity;
import com.privelor.auramaster.device.management.infrared.InfraredSubDevices;
import com.privelor.auramaster.device.management.list.activity.DeviceSubZigbeeActivity;
import com.bumptech.glide.Glide;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.ProductBean;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.MyViewHolder> {

	private static final String TAG = DevicesAdapter.class.getSimpleName();

	Context mContext;
	List<DeviceBean> deviceBeans;

	public DevicesAdapter(Context context,

						  List<DeviceBean> deviceBeans) {
		this.mContext = context;
		this.deviceBeans = deviceBeans;
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_devices_all, parent, false);
		MyViewHolder holder = new MyViewHolder(view);
		// Set once per holder, and the position is read at tap time, so a recycled holder opens
		// the device it currently shows.
		holder.itemView.setOnClickListener(view1 -> {
			int position = holder.getAdapterPosition();
			// NO_POSITION occurs while a row is being removed or before the layout catches up with
			// data changes; such taps are ignored.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			DeviceBean deviceBean = deviceBeans.get(position);
			String status = holder.itemView.getContext().getString(deviceBean.getIsOnline() ?
					com.privelor.auramaster.device.management.R.string.device_mgt_online :
					com.privelor.auramaster.device.management.R.string.device_mgt_offline);
			Log.i("TAG", "onBindViewHolder: " + deviceBean.getProductBean().getSchemaInfo());
			Log.i("TAG", "onCreateViewHolder: " + deviceBean.getCategory());
			ProductBean productBean = deviceBean.getProductBean();

			// The infrared check runs first, so an infrared host opens the infrared screen even if
			// its category also starts with "wg".
			if (deviceBean.getProductBean().hasInfrared() && !deviceBean.isInfraredSubDev()) {
				Intent intent = new Intent(view1.getContext(), InfraredSubDevices.class);
				Log.i(TAG, "onCreateViewHolder: "+deviceBean.devId);
				intent.putExtra("deviceId", deviceBean.devId);
				view1.getContext().startActivity(intent);
			}
			else if ((productBean != null && productBean.getCategory().startsWith("wg")
					|| (productBean != null && productBean.getCategory().startsWith("wg2"))
					|| (productBean != null && productBean.getCategoryCode().equalsIgnoreCase("wg"))
					|| (productBean != null && productBean.getCategoryCode().equalsIgnoreCase("zigbee")))) {
				Intent intent = new Intent(view1.getContext(), DeviceSubZigbeeActivity.class);
				intent.putExtra("deviceId", deviceBean.getDevId());
				view1.getContext().startActivity(intent);
			}  else {
				Intent intent = new Intent(view1.getContext(), DeviceMgtControlActivity.class);
				intent.putExtra("deviceId", deviceBean.getDevId());
				view1.getContext().startActivity(intent);
			}

		});

		return holder;

	}

	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
		DeviceBean deviceBean = deviceBeans.get(position);
		if (deviceBeans.size() > 0) {
			Glide.with(mContext).load(deviceBean.getIconUrl()).into(holder.imageView);
			holder.name.setText(deviceBean.getName());
			// Literal "Online" or "Offline" text, taken from getIsOnline at bind time.
			holder.status.setText(deviceBean.getIsOnline() ? "Online" : "Offline");
		}
	}

	/**
	 * Empties the caller's own list, since the adapter holds that reference, then redraws all
	 * rows.
	 */
	public void clear() {
		deviceBeans.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return deviceBeans.size();
	}


	public static class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		TextView name, status;

		public MyViewHolder(@NonNull View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.tvDeviceName);
			status = (TextView) itemView.findViewById(R.id.tvDeviceStatus);
			imageView = itemView.findViewById(R.id.tuya_icon);
		}

	}


}
