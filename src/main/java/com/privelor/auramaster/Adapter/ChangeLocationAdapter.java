/*
 * Skeleton adapter for a location list. It reports zero items, so the RecyclerView never creates
 * or binds a row and never inflates item_location_list.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;

public class ChangeLocationAdapter extends RecyclerView.Adapter<ChangeLocationAdapter.ViewHolder> {
    /**
     * Inflation reads this field rather than the parent's context, so it would need to be set
     * before any row is created.
     */
    public Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_location_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);

        }
    }
}
