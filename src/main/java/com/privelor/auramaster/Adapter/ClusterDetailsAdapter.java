/*
 * Lists controller devices with their location, IP and Wi-Fi MAC, plus a sign-in status that
 * depends on whether the device's subid is empty. Tapping a row starts LoginActivity with type
 * "device_login" and that device's IP. Tapping sync on an unsigned device does the same. Sync on a
 * signed-in device instead reports its IP through the ItemClickInterface given to
 * setClickListener, which must be set before such a tap.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.login.LoginActivity;
import com.privelor.auramaster.newModel.DeviceData;

import java.util.ArrayList;

public class ClusterDetailsAdapter extends RecyclerView.Adapter<ClusterDetailsAdapter.MyViewHolder> {
    private static final String TAG = "ClusterDetailsAdapter";
    private final Context mContext;
    /**
     * Read by position on each bind and each click, and its size is the item count.
     */
    private final ArrayList<DeviceData> deviceData;
    ItemClickInterface itemClickInterface;
    private SharedPreferences sharedPreferences;


    public ClusterDetailsAdapter(Context context, ArrayList<DeviceData> deviceData, SharedPreferences preferences) {
        this.mContext = context;
        this.deviceData = deviceData;
        this.sharedPreferences = preferences;
    }

    public void setClickListener(ItemClickInterface itemClickInterface) {
        this.itemClickInterface = itemClickInterface;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cluster_details_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: size " + deviceData.size());
        holder.loc.setText("Location : " + deviceData.get(position).getLoc());
        holder.ip.setText("IP : " + deviceData.get(position).getIp());
        holder.wmac.setText("MAC : " + deviceData.get(position).getWmac());
        Log.i(TAG, "onBindViewHolder: sub id getSubid " + deviceData.get(position).getSubid());

        // An empty subid counts as not signed in. getSubid() must not return null, or the equals
        // call throws.
        if (deviceData.get(holder.getBindingAdapterPosition()).getSubid().equals("")) {
            Log.i(TAG, "onBindViewHolder: sub id getSubid " + deviceData.get(position).getSubid());
            holder.status.setText("Not Signed-in");
            holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.grey_font));

        } else {
            holder.status.setText("Signed-in");
            // Both states use the same grey colour, so only the text differs.
            holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.grey_font));

        }


        // A new listener is set on every bind, replacing the one from this holder's previous bind.
        // It re-reads the subid at tap time, so it follows changes made to the item after binding.
        holder.sync.setOnClickListener(v -> {
            if (deviceData.get(holder.getBindingAdapterPosition()).getSubid().equals("")) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("type", "device_login");
                intent.putExtra("ip", deviceData.get(position).getIp());
                mContext.startActivity(intent);
            } else {
                itemClickInterface.onSync(deviceData.get(holder.getBindingAdapterPosition()).getIp());
            }

        });

    }

    @Override
    public int getItemCount() {
        return deviceData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView loc, ip, wmac, status, sign_inout, sync;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            loc = itemView.findViewById(R.id.loc_name);
            ip = itemView.findViewById(R.id.cont_ip);
            wmac = itemView.findViewById(R.id.wmac);
            status = itemView.findViewById(R.id.sigin_status);
            sign_inout = itemView.findViewById(R.id.btn_);
            sync = itemView.findViewById(R.id.sync_);
            // Set once per holder. The position is looked up at tap time, so it follows the row if
            // it moves.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("type", "device_login");
                intent.putExtra("ip", deviceData.get(getBindingAdapterPosition()).getIp());
                mContext.startActivity(intent);
            });

            sign_inout.setOnClickListener(v -> {

            });
        }
    }

    /**
     * Lets the host run the sync for a signed-in device, given its IP.
     */
    public interface ItemClickInterface {
        void onSync(String ip);
    }
}
