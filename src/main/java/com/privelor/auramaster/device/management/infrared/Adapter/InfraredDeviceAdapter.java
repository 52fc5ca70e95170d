/*
 * Lists RemoteListResponse entries by remote name in a RecyclerView. A tap reports the row's
 * adapter position and holder to a RecyclerViewClickListener. The caller's ArrayList is held
 * directly and its size drives the item count, so the caller's own edits appear only after it
 * notifies the adapter. Each holder's click handler is created once and resolves the position when
 * tapped.
 */
package com.privelor.auramaster.device.management.infrared.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.privelor.auramaster.resource.responsemodel.RemoteListResponse;

import java.util.ArrayList;

public class InfraredDeviceAdapter extends RecyclerView.Adapter<InfraredDeviceAdapter.InfraredViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied. Must be non-null since both getItemCount and onBindViewHolder
     * dereference it.
     */
    private ArrayList<RemoteListResponse> remoteListResponses;
    private RecyclerViewClickListener recyclerViewClickListener;

    public InfraredDeviceAdapter(Context mContext, ArrayList<RemoteListResponse> remoteListResponses, RecyclerViewClickListener recyclerViewClickListener) {
        this.mContext = mContext;
        this.remoteListResponses = remoteListResponses;
        this.recyclerViewClickListener = recyclerViewClickListener;
    }

    @Override
    public InfraredViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_list_tuya, parent, false);
        InfraredViewHolder viewHolder = new InfraredViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row in the middle of removal reports NO_POSITION (-1). Returning early keeps
                // -1 from ever reaching the listener.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // getAdapterPosition is called a second time here. On the main thread it returns
                // the same value just checked.
                recyclerViewClickListener.onClickListner(viewHolder.getAdapterPosition(), viewHolder);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(InfraredViewHolder holder, int position) {
        // isEmpty guards get() only for an empty list. With a non-empty list, the holder's adapter
        // position picks the entry.
        if (!remoteListResponses.isEmpty()) {
            holder.device_name.setText(remoteListResponses.get(holder.getAdapterPosition()).getRemote_name());
        }
    }

    @Override
    public int getItemCount() {
        return remoteListResponses.size();
    }

    public static class InfraredViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView device_name;

        public InfraredViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.device_image);
            device_name = itemView.findViewById(R.id.added_device_name);
        }
    }
}
