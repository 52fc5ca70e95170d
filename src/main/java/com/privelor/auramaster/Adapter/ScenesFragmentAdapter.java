/*
 * Lists scenes by name, one text row per ScenesFragModel. A tap on a row reports the row's current
 * position to the onItemClickListener; with none set, taps do nothing.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.ScenesFragModel;

import java.util.List;

public class ScenesFragmentAdapter extends RecyclerView.Adapter<ScenesFragmentAdapter.MyViewHolder> {

    Context mContext;
    List<ScenesFragModel> fragModels;

    /**
     * Set through setOnItemClickListener after construction and may stay null.
     */
    private ScenesFragmentAdapter.onItemClickListener mListener;

    public void setOnItemClickListener(ScenesFragmentAdapter.onItemClickListener mListener) {
        this.mListener = mListener;
    }

    public ScenesFragmentAdapter(Context mContext, List<ScenesFragModel> fragModels) {
        this.mContext = mContext;
        this.fragModels = fragModels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.item_scene_frag,parent,false);
        return new ScenesFragmentAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            // Only the scene name is bound; the holder keeps no other per-item state.
            holder.tv.setText(fragModels.get(position).getScene_name());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return fragModels != null ? fragModels.size() :0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.scene_name_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        //get position
                        int pos = getBindingAdapterPosition();
                        // The position is read at tap time. It is NO_POSITION while the item is
                        // being removed or the data is waiting for a layout, and the tap is then
                        // dropped rather than reported as -1.
                        if (pos != RecyclerView.NO_POSITION) {

                            //Call interface
                            mListener.onItemClick(pos);
                        }
                    }
                }
            });

        }
    }

    public interface onItemClickListener{
        void onItemClick(int position);
    }
}
