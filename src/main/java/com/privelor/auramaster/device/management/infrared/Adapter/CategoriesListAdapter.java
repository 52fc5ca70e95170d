/*
 * Shows the category name of each InfraredCategoriesModel in a RecyclerView row. A tap hands the
 * raw adapter position and the holder to a RecyclerViewClickListener, so the caller maps that
 * position back to its own data. Rows are inflated from a shared item layout, and the click
 * handler is set once per holder at creation. The list passed in stays the backing list for the
 * adapter's whole life.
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
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredCategoriesModel;

import java.util.List;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.CategoriesListAdpter> {
    private Context mContext;
    /**
     * Must be non-null because getItemCount calls size() on it. Rows map one-to-one to its
     * indices.
     */
    private List<InfraredCategoriesModel> infraredCategoriesModels;
    private RecyclerViewClickListener recyclerViewClickListener;

    public CategoriesListAdapter(Context mContext, List<InfraredCategoriesModel> infraredCategoriesModels, RecyclerViewClickListener recyclerViewClickListener) {
        this.mContext = mContext;
        this.infraredCategoriesModels = infraredCategoriesModels;
        this.recyclerViewClickListener = recyclerViewClickListener;
    }


    @Override
    public CategoriesListAdpter onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_list_tuya, parent, false);
        CategoriesListAdpter viewHolder = new CategoriesListAdpter(view);
        // The position is read at tap time, not captured at creation, so it tracks moves and
        // recycling. It may be NO_POSITION (-1) during a removal, and the listener receives that
        // value unchanged.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.onClickListner(viewHolder.getAdapterPosition(), viewHolder);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CategoriesListAdpter holder, int position) {

        // Uses the holder's current adapter position instead of the position argument. If the list
        // is empty or null, the row keeps its layout's default text.
        int pos = holder.getAdapterPosition();
        if (infraredCategoriesModels != null && infraredCategoriesModels.size() > 0) {
            holder.device_name.setText(infraredCategoriesModels.get(pos).getCategory_name());
        }

    }

    @Override
    public int getItemCount() {
        return infraredCategoriesModels.size();
    }

    /**
     * Caches the two child views so a bind does not repeat findViewById. Only device_name is
     * written by this adapter.
     */
    public static class CategoriesListAdpter extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView device_name;

        public CategoriesListAdpter(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.device_image);
            device_name = itemView.findViewById(R.id.added_device_name);
        }
    }
}
