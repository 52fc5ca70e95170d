/*
 * Lists scenes in a RecyclerView, showing each scene's name in an item_scenes_all row. Each holder
 * wires its own click and long-press listeners when it is created. Both listeners read the current
 * adapter position at event time, skip NO_POSITION, and look up the scene in the shared
 * normalScenes list. A click hands the callback the position and the whole scene, while a long
 * press hands over the position, the scene's id and its name.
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
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.callbacks.OnSceneItemClickListener;
import com.tuya.smart.scene.model.NormalScene;

import java.util.List;

public class ScenesListAdapter extends RecyclerView.Adapter<ScenesListAdapter.MyViewHolder> {

    Context mContext;

    private static final String TAG = "ScenesListAdapter";
    List<NormalScene> normalScenes ;
    OnSceneItemClickListener sceneItemClickListener;
    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it for
     * the positions to match.
     */
    public ScenesListAdapter(Context mContext, List<NormalScene> normalScenes, OnSceneItemClickListener sceneItemClickListener) {
        this.mContext = mContext;
        this.normalScenes = normalScenes;
        this.sceneItemClickListener = sceneItemClickListener;
    }

    /**
     * Non-static so its listeners can reach the adapter's callback and list.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView scene_image;
        TextView scene_name;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            scene_image = itemView.findViewById(R.id.icon_scenes);
            scene_name = itemView.findViewById(R.id.scene_name);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "onClick: ");
                    // With a null callback, taps do nothing instead of throwing.
                    if (sceneItemClickListener != null) {
                        // NO_POSITION (-1) appears while a row is being removed or a layout is
                        // pending, and using it as an index would throw.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            sceneItemClickListener.onSceneClick(getAdapterPosition(),
                                    normalScenes.get(getAdapterPosition()));
                        }

                    }

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                        if (sceneItemClickListener != null) {
                            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                sceneItemClickListener.onSceneLongPress(getAdapterPosition(),
                                        normalScenes.get(getAdapterPosition()).getId(),
                                        normalScenes.get(getAdapterPosition()).getName());
                            }
                        }


                    // Returning true consumes the long press, so the framework does not also
                    // deliver the ordinary click when the touch ends.
                    return true;
                }
            });
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scenes_all,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The size check guards get(position). For an empty list getItemCount returns 0, so no
        // bind is expected, and the else branch only logs.
        if(normalScenes.size() > 0) {
            holder.scene_name.setText(normalScenes.get(position).getName());
        } else {
            Log.i(TAG, "onBindViewHolder: <0");

        }
    }

    @Override
    public int getItemCount() {
        return normalScenes.size();
    }

}
