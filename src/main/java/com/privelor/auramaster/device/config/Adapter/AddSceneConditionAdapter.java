/*
 * Lists the conditions of a scene, one row per SceneConditionModel, and reuses the
 * item_scenes_action row layout that scene actions use. Each bind loads the condition's icon and
 * shows the device name, the device status and an "entity : selected value" line. The caller's
 * list is kept by reference and read on every bind and count, so changes show once the caller
 * notifies the adapter.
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
import com.privelor.auramaster.device.config.Scenes.SceneConditionModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

public class AddSceneConditionAdapter extends RecyclerView.Adapter<AddSceneConditionAdapter.MyViewHolder> {

    private ArrayList<SceneConditionModel> sceneConditionModels;
    Context mContext;
    String operator;

    public AddSceneConditionAdapter(Context context, ArrayList<SceneConditionModel> sceneConditionModelArrayList) {
        this.mContext = context;
        this.sceneConditionModels = sceneConditionModelArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Shares the action row layout, so the holder looks up the same ids: iv, device_name,
        // function and status.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scenes_action, parent, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Read at the holder's adapter position; a null entry skips the bind and leaves a recycled
        // row with its previous contents.
        final int pos = holder.getAdapterPosition();
        SceneConditionModel actionModel = sceneConditionModels.get(pos);
        if (actionModel != null) {
            Log.i("TAG", "onBindViewHolder: " + actionModel.getDevice_name());
            Log.i("TAG", "onBindViewHolder: " + actionModel.getExpression());

            // Same image handling as the action list: search drawable while loading, error_circle
            // on failure, resized to 42x42, and requireNonNull throws if a drawable can't be
            // resolved.
            Picasso.get()
                    .load(actionModel.getIconUrl())
                    .placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(mContext, R.drawable.search)))
                    .error(Objects.requireNonNull(AppCompatResources.getDrawable(mContext, R.drawable.error_circle)))
                    .resize(42, 42).into(holder.imageView);
            holder.device_name.setText(actionModel.getDevice_name());
            holder.status.setText(actionModel.getDevice_sts());
            // Example: entity "Temperature" with selected value "25" reads "Temperature : 25".
            holder.func.setText(actionModel.getEntityName() + " : " + actionModel.getValue_selected());

        }
    }

    @Override
    public int getItemCount() {
        return sceneConditionModels.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter; it only caches the
     * row's views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView device_name,func,status;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            device_name = itemView.findViewById(R.id.device_name);
            func = itemView.findViewById(R.id.function);
            status = itemView.findViewById(R.id.status);
        }
    }
}
