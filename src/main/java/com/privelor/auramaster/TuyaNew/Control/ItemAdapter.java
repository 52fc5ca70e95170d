/*
 * Binds a list of ItemObject entries to RecyclerView rows, each showing the item's name and an On
 * or Off label taken from its status. Rows are inflated from light_layout_row in
 * onCreateViewHolder and filled in onBindViewHolder. A tap on a row is passed to the
 * IClickeListener given at construction.
 */
package com.privelor.auramaster.TuyaNew.Control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder>{
    /**
     * Stored as passed in and may be null, which getItemCount reports as zero rows.
     */
    private List<ItemObject> mListItems ;
    private IClickeListener iClickeListener;

    public ItemAdapter(List<ItemObject> mListItems, IClickeListener iClickeListener) {
        this.mListItems = mListItems;
        this.iClickeListener = iClickeListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.light_layout_row, parent, false);
        return new  ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemAdapter.ItemViewHolder holder, int position) {
        ItemObject itemObject= mListItems.get(position);
        // A null entry returns early, so a recycled row keeps the text it was last bound with.
        if (itemObject==null){
            return;
        }
        holder.textView.setText(itemObject.getName());
        holder.status_textView.setText(itemObject.isStatus()?"On":"Off");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays right after items move; it can be RecyclerView.NO_POSITION if the row is
                // no longer bound.
                iClickeListener.clickItem(itemObject,holder.getBindingAdapterPosition());
            }
        });

    }


    @Override
    public int getItemCount() {
        if (mListItems!=null){
            return mListItems.size();
        }
        return 0;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private final TextView textView;
        private final TextView status_textView;
        public ItemViewHolder(@NonNull View view) {
            super(view);
            textView = view.findViewById(R.id.rec_tv_item);
            status_textView = view.findViewById(R.id.text_msg);

        }
}
}
