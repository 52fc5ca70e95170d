package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Interface.OnBindCallback;
import com.privelor.auramaster.Interface.OnCloseListener;
import com.privelor.auramaster.R;

import java.util.ArrayList;

/**
 * The chosen device models as chips, one per entry of the list, followed by one "Add" chip.
 * Tapping a chip's close mark reports it to the OnCloseListener; tapping the "Add" chip (the
 * position one past the last model) reports it to the OnBindCallback, which opens the choice.
 */
public class CustomAdpater extends RecyclerView.Adapter<CustomAdpater.ViewHolder> {

    private final Context context;
    private final ArrayList<String> items;
    private final OnBindCallback onBindCallback;
    private final OnCloseListener onCloseListener;

    public CustomAdpater(Context context, ArrayList<String> items, OnBindCallback onBindCallback, OnCloseListener onCloseListener) {
        this.context = context;
        this.items = items;
        this.onBindCallback = onBindCallback;
        this.onCloseListener = onCloseListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_knx_chip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        boolean add = position == items.size();
        holder.chipText.setText(add ? context.getString(R.string.classes_add_chip) : items.get(position));
        holder.chipClose.setVisibility(add ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView chipText;
        final ImageView chipClose;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            chipText = itemView.findViewById(R.id.chip_text);
            chipClose = itemView.findViewById(R.id.chip_close);
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position == items.size() && onBindCallback != null)
                    onBindCallback.onViewBound(this, position);
            });
            chipClose.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < items.size() && onCloseListener != null)
                    onCloseListener.onCloseTapped(this, position);
            });
        }
    }
}
