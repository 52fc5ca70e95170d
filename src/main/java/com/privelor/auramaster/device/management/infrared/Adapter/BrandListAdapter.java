/*
 * Displays the brand name of each InfraredCategoriesModel as a RecyclerView row and passes the
 * tapped model to a FragmentClickListner. Each row gets its click handler once, when it is
 * created, and looks up the row's current adapter position only at tap time. That lookup means a
 * click always reads whatever list is current at that moment. filterList swaps in a whole new
 * backing list and rebinds every row, which lets a search screen show a subset of brands.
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
import com.privelor.auramaster.resource.callbacks.FragmentClickListner;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredCategoriesModel;

import java.util.ArrayList;
import java.util.List;

public class BrandListAdapter extends RecyclerView.Adapter<BrandListAdapter.BrandAdapter> {
    private Context mContext;
    /**
     * Backing list. filterList replaces it rather than editing it. getItemCount reads its size, so
     * it must not be null.
     */
    private List<InfraredCategoriesModel> infraredCategoriesModels;
    private FragmentClickListner<InfraredCategoriesModel> fragmentClickListner;

    public BrandListAdapter(Context mContext, List<InfraredCategoriesModel> infraredCategoriesModels, FragmentClickListner<InfraredCategoriesModel> fragmentClickListner) {
        this.mContext = mContext;
        this.infraredCategoriesModels = infraredCategoriesModels;
        this.fragmentClickListner = fragmentClickListner;
    }

    @Override
    public BrandAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_list_tuya, parent, false);
        BrandAdapter viewHolder = new BrandAdapter(view);
        // The handler is attached once per holder, not on every bind. Recycled holders keep it and
        // fetch the fresh position when tapped.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewHolder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or a
                // layout is pending. Skipping that case avoids calling get(-1).
                if (pos != RecyclerView.NO_POSITION) {
                    fragmentClickListner.onItemClicked(infraredCategoriesModels.get(pos));
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BrandAdapter holder, int position) {
        // The position comes from the holder rather than the parameter. The size check leaves the
        // text unset only when the list is empty.
        int pos = holder.getAdapterPosition();
        if (infraredCategoriesModels != null && infraredCategoriesModels.size() > 0) {
            holder.device_name.setText(infraredCategoriesModels.get(pos).getBrand_name());
        }
    }

    @Override
    public int getItemCount() {
        return infraredCategoriesModels.size();
    }

    public static class BrandAdapter extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView device_name;

        public BrandAdapter(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.device_image);
            device_name = itemView.findViewById(R.id.added_device_name);
        }
    }

    /**
     * The caller's list becomes the backing list itself. notifyDataSetChanged redraws every
     * visible row without item animations, and later clicks resolve against the new list.
     */
    public void filterList(ArrayList<InfraredCategoriesModel> filterdNames) {
        infraredCategoriesModels = filterdNames;
        notifyDataSetChanged();
    }
}
