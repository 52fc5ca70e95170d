/*
 * Lists plain strings, one per card, and reports taps on a card to the listener given at
 * construction. The listener receives only the tapped row's position, not its text.
 */
package com.privelor.auramaster.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Interface.OnItemclick;
import com.privelor.auramaster.R;

import java.util.List;

public class SenceAdapter extends RecyclerView.Adapter<SenceAdapter.MyView> {

    private OnItemClickListener1 mListener;

    private List<String> list;
    private TextView sence_header;

    private OnItemclick onItemclick;

    /**
     * Card tap callback. The position comes from getAdapterPosition, which can be
     * RecyclerView.NO_POSITION if the tap lands while the row's item is being removed or the
     * layout is pending.
     */
    public interface OnItemClickListener1 {
        void onAdapterItemClick(int position);
    }


    public SenceAdapter(List<String> list, OnItemClickListener1 listener) {
        this.list = list;
        mListener = listener;
    }

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.devices_recycler_item, parent, false);

        return new MyView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyView holder, int position) {
        // The list is read directly at bind time, so a change to it shows only after the adapter
        // is notified.
        holder.textView.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyView extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        CardView cardView;

        MyView(View view) {
            super(view);
            textView = view.findViewById(R.id.appliance_name);
            cardView = view.findViewById(R.id.card_view);

            // Only the card view has a click listener, so only taps on the card are reported.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onAdapterItemClick(getAdapterPosition());
        }
    }

}
