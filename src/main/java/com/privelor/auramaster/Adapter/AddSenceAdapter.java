/*
 * Shows a grid of scene name/value pairs followed by one extra "+Add Device" cell, so the
 * RecyclerView sees names.length + 1 items. Each view holder records the header's layout gravity
 * and colours when it is created. Binding restores them for ordinary cells, because a recycled
 * view may last have served as the centred white add cell. Taps on any cell, including the add
 * cell, go to the one listener set through setOnItemClickListener.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;

public class AddSenceAdapter extends RecyclerView.Adapter<AddSenceAdapter.ViewHolder> {
    /**
     * values[i] is read for every i below names.length, so it must hold at least as many entries
     * as names.
     */
    private final String[] values;
    private final String[] names;
    Context context;
    /**
     * Static, so a listener set through any instance is the one every holder calls.
     */
    private static ClickListener clickListener;

    public AddSenceAdapter(Context context, String[] names, String[] values) {
        this.context = context;
        this.names = names;
        this.values = values;

        System.out.println("called adapter");

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_list_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // The extra last item is the "add device" entry
        if (i == names.length) {
            viewHolder.header.setText("+Add Device");
            viewHolder.item.setVisibility(View.GONE);
            viewHolder.header.setGravity(Gravity.CENTER);
            viewHolder.header.setTextColor(Color.WHITE);

        } else {
            viewHolder.header.setText(names[i]);
            viewHolder.item.setText(values[i]);
            viewHolder.item.setVisibility(View.VISIBLE);
            // Restores the look captured in the ViewHolder constructor, undoing the centred white
            // text a recycled add cell may still carry.
            viewHolder.header.setGravity(viewHolder.headerGravity);
            viewHolder.header.setTextColor(viewHolder.headerColors);

            System.out.println(i);
        }
    }


    @Override
    public long getItemId(int position) {
        return names.length;

    }

    @Override
    public int getItemCount() {
        // The extra item is the add cell: with three names the count is 4, and position 3 binds as
        // "+Add Device".
        return names.length + 1;

    }

    // Provide a reference to the views for each data item
// Complex data items may need more than one view per item, and
// you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // each data item is just a string in this case
        TextView header, item;
        int headerGravity;
        ColorStateList headerColors;
        LinearLayout sence_layout;

        ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            header = v.findViewById(R.id.scene_name);
            // Read before any bind changes the header, so these hold the layout's own values.
            headerGravity = header.getGravity();
            headerColors = header.getTextColors();
            item = v.findViewById(R.id.scene_value);
            sence_layout = v.findViewById(R.id.layout_sence);


        }

        @Override
        public void onClick(View v) {
            // Passes the adapter position, so a position equal to names.length means the add cell
            // was tapped.
            clickListener.onItemClick(getBindingAdapterPosition(), v);
        }

    }

    public void setOnItemClickListener(ClickListener clickListener) {
        AddSenceAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

}
