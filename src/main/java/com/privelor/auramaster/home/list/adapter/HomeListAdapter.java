/*
 * Backs a RecyclerView of HomeBean rows, and the mode fixed at construction decides whether rows
 * react to taps. In SWITCH mode, onCreateViewHolder gives each holder one click listener that
 * writes the tapped home's id and name into HomeModel and closes the hosting activity.
 * onBindViewHolder compares each row's home id with the current home kept by HomeModel to show or
 * hide the mark.
 */
package com.privelor.auramaster.home.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.home.R;
import com.privelor.auramaster.home.list.HomeListPageType;
import com.privelor.auramaster.resource.HomeModel;
import com.tuya.smart.home.sdk.bean.HomeBean;

import java.util.ArrayList;

/**
 * The account's homes. In SWITCH mode the current home carries a check mark, and a tap makes the
 * home current and closes the list; in LIST mode the rows only show the homes.
 */
public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.ViewHolder> {
    /**
     * Read by position in both binding and the click listener, so any change to it must be
     * followed by a notify call, or positions fall out of step with the rows shown.
     */
    public ArrayList<HomeBean> data = new ArrayList<>();
    /**
     * Compared only with HomeListPageType.SWITCH; any other value gives plain rows with no
     * listener and no mark.
     */
    private final int type;

    public HomeListAdapter(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_list, parent, false));
        if (type == HomeListPageType.SWITCH) {
            // The position is looked up at click time, not captured here, because a recycled
            // holder shows different homes over its life.
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or the list is mid-update, and
                // reading data then could pick the wrong home.
                if (position == RecyclerView.NO_POSITION) return;
                HomeBean home = data.get(position);
                Context context = v.getContext();
                HomeModel.INSTANCE.setCurrentHome(context, home.getHomeId());
                HomeModel.INSTANCE.setCurrentTuyaHome(context, home.getName());
                // Only an Activity context can be finished; with another context the choice is
                // stored but the list stays open.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeBean home = data.get(position);
        holder.tvName.setText(home.getName());
        // In LIST mode this is always false. In SWITCH mode, a home with id 42 shows the mark only
        // when HomeModel's current home is 42.
        boolean current = type == HomeListPageType.SWITCH
                && home.getHomeId() == HomeModel.getCurrentHome(holder.itemView.getContext());
        // INVISIBLE rather than GONE keeps the mark's space, so the row's layout is the same for
        // current and other homes.
        holder.ivCurrent.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final ImageView ivCurrent;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivCurrent = itemView.findViewById(R.id.ivCurrent);
        }
    }
}
