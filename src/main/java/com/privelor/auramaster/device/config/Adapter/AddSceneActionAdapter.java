/*
 * Shows each scene action as a list row with the device icon, the device name, a "function :
 * value" line and the device status, all read from the SceneActionModel list passed in.
 * RecyclerView inflates one row per holder, and each bind fills it from the list entry at the
 * holder's adapter position. The adapter keeps the caller's list reference, so it shows changes to
 * that list after the caller notifies the adapter.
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
import com.privelor.auramaster.device.config.Scenes.SceneActionModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

public class AddSceneActionAdapter extends RecyclerView.Adapter<AddSceneActionAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so the caller owns the list and getItemCount reads its size live.
     */
    private ArrayList<SceneActionModel> sceneActionModels;


    public AddSceneActionAdapter(Context context, ArrayList<SceneActionModel> sceneActionModelArrayList) {
        this.mContext = context;
        this.sceneActionModels = sceneActionModelArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scenes_action, parent, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The row is looked up by getAdapterPosition() rather than the position argument; a null
        // entry leaves a recycled row showing what it was last bound to.
        int adapterPosition = holder.getAdapterPosition();
        SceneActionModel actionModel = this.sceneActionModels.get(adapterPosition);
        if (actionModel != null) {
            Log.i("TAG", "onBindViewHolder: " + actionModel.getDev_name());

            // Picasso shows the search drawable while loading and error_circle if the load fails,
            // scaled to 42x42; requireNonNull throws if either drawable resource can't be
            // resolved.
            Picasso.get()
                    .load(actionModel.getIcon_url())
                    .placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(this.mContext, R.drawable.search)))
                    .error(Objects.requireNonNull(AppCompatResources.getDrawable(this.mContext, R.drawable.error_circle)))
                    .resize(42, 42).into(holder.imageView);
            holder.device_name.setText(actionModel.getDev_name());
            // Example: function name "Power" with value "true" reads "Power : true".
            holder.func.setText(actionModel.getFun_name() + " : " + actionModel.getFun_value());
            holder.status.setText(actionModel.getDev_Status());
        }
    }

    @Override
    public int getItemCount() {
        return this.sceneActionModels.size();
    }

    /**
     * Static holder that finds the row's four views once, so binds don't repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView device_name, func, status;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            device_name = itemView.findViewById(R.id.device_name);
            func = itemView.findViewById(R.id.function);
            status = itemView.findViewById(R.id.status);
        }
    }
}
