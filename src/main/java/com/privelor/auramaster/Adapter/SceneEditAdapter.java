/*
 * Lists scenes by name, each with a scene icon and a delete icon, and reports taps through the
 * ItemClickListener set with setItemClickListener. A tap on the row calls onItemClick and a tap on
 * the delete icon calls onButtonClick, both with the current adapter position. A null scene list
 * shows as zero rows.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.SceneList;

import java.util.List;

public class SceneEditAdapter extends RecyclerView.Adapter<SceneEditAdapter.MyViewHolder> {
    Context context;
    List<SceneList> sceneLists;
    ItemClickListener itemClickListener;

    public SceneEditAdapter(Context context, List<SceneList> sceneLists) {
        this.context = context;
        this.sceneLists = sceneLists;
    }
    /**
     * It may be set after holders exist, since the click handlers read the field only when
     * clicked; until it is set, taps are ignored.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callbacks receive adapter positions, not SceneList objects.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
        void onButtonClick(int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scene_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tv.setText(sceneLists.get(position).getScene_name());
        // The icons are set on every bind, so every row shows the same two images.
        holder.scene.setImageResource(R.drawable.scenes_icon);
        holder.delete.setImageResource(R.drawable.mask_group_del);
    }

    @Override
    public int getItemCount() {
        // The null check lets a list that has not been set show as an empty view instead of
        // throwing.
        if (sceneLists != null){
            return sceneLists.size();
        }
       return 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView delete,scene;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.textView);
            delete = itemView.findViewById(R.id.delete_image);
            scene = itemView.findViewById(R.id.scene_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        int position = getBindingAdapterPosition();
                        // NO_POSITION comes up when the row has been removed or the data changed
                        // before a new layout has run; skipping it keeps -1 from reaching the
                        // listener.
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                }
            });
            // The delete icon has its own listener, so a tap on the icon is handled there and the
            // row's listener does not also fire.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onButtonClick(position);
                        }
                    }
                }
            });
        }
    }
}
