/*
 * Shows one row per Data item with its room name as a heading above a horizontal child list. Every
 * child list uses the same RecycledViewPool, so item views scrolled out of one row can be reused
 * by another.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.model.Data;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {


    private List<Data> exampleList;

    private ChildAdapter childAdapter;
    private List<Data> data;
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Static so the static ViewHolder can read it; each new HomeAdapter replaces it for every
     * holder created afterwards, whichever instance creates them.
     */
    static Context context;
    public HomeAdapter(List<Data> exampleList, Context context) {
        this.exampleList = exampleList;
        this.context = context;
        // One pool per adapter, created once here and handed to every row in onBindViewHolder.
        recycledViewPool=new RecyclerView.RecycledViewPool();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_fragment_list,parent,false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String heading = exampleList.get(position).getRoomname();
        holder.textView.setText(heading);

        holder.recyclerViewHorizontal.setAdapter(childAdapter);
        holder.recyclerViewHorizontal.setRecycledViewPool(recycledViewPool);

    }


    @Override
    public int getItemCount() {
        return exampleList.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
     private RecyclerView recyclerViewHorizontal;
        private LinearLayoutManager horizontalManager;


        ViewHolder(View itemView) {
            super(itemView);

            // Built from the static context, so a HomeAdapter must be constructed before any
            // holder is created.
            horizontalManager=new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);

            recyclerViewHorizontal = itemView.findViewById(R.id.child_recycler);
            // Tells RecyclerView that item changes don't alter the list's own size, so it can skip
            // a full relayout on item updates.
            recyclerViewHorizontal.setHasFixedSize(true);
            // With nested scrolling off, the horizontal list does not pass scroll deltas on to its
            // parent.
            recyclerViewHorizontal.setNestedScrollingEnabled(false);

            recyclerViewHorizontal.setLayoutManager(horizontalManager);
            recyclerViewHorizontal.setItemAnimator(new DefaultItemAnimator());
            textView = itemView.findViewById(R.id.home_text);

        }



    }

}
