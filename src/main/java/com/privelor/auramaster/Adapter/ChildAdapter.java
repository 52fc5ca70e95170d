/*
 * Adapter for a child list that reports zero items. No rows are created, and the empty
 * onBindViewHolder is never reached.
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

public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {
    private Context context;


    public ChildAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor. The parent supplies only layout
        // parameters, since attaching is left to the RecyclerView.
        return new ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.child_recycler_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ChildViewHolder holder, final int i) {
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewMovie;
        private TextView textViewGenre;

        public ChildViewHolder(View v) {
            super(v);
            // The name text and image are looked up once per holder, ready for a bind to fill
            // them.
            textViewGenre = (TextView) v.findViewById(R.id.child_name);
            imageViewMovie = (ImageView) v.findViewById(R.id.child_image);

        }
    }
}
