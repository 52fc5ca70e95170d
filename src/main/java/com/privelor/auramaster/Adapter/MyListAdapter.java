/*
 * Shows one editable group-address field per entry of the given list and keeps what the user types
 * in a String array of the same length, read back through getData. Each holder's TextWatcher
 * forwards text events together with the holder's adapter position, and the adapter's
 * onTextChanged stores the text at that index. onBindViewHolder writes the stored text back into
 * the field, so a recycled row shows its own row's text rather than the text of the row it showed
 * before.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;

import java.util.ArrayList;

public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Typed text per row, sized once from the list size in the constructor. Entries stay null
     * until the user types, and the array does not grow if arrayList grows later.
     */
    private final String[] data;

    public MyListAdapter(ArrayList<String> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        data = new String[arrayList.size()];
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.types_recycle_lists, parent, false);
        return new ViewHolder(view, new ViewHolder.ITextWatcher() {
            @Override
            public void beforeTextChanged(int position, CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(int position, CharSequence s, int start, int before, int count) {
                System.out.println(s.toString());
                // setText in onBindViewHolder also fires this, which writes the same value back to
                // the same index.
                data[position] = s.toString();

            }

            @Override
            public void afterTextChanged(int position, Editable editable) {

            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry, meaning nothing typed yet, shows as an empty field.
        holder.group_address.setText(data[position]);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public String[] getData() {
        return data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        EditText group_address, status;
        private ITextWatcher mTextWatcher;

        /**
         * The same callbacks as TextWatcher with the row position added, so the adapter knows
         * which array index to update.
         */
        public interface ITextWatcher {
            void beforeTextChanged(int position, CharSequence s, int start, int count, int after);
            void onTextChanged(int position, CharSequence s, int start, int before, int count);
            void afterTextChanged(int position, Editable editable);
        }


        public ViewHolder(View itemView, ITextWatcher textWatcher) {
            super(itemView);
            group_address = itemView.findViewById(R.id.types_group_address);
            status = itemView.findViewById(R.id.types_status);
            this.mTextWatcher = textWatcher;
            // The watcher is added once per holder at creation, not on each bind, so each field
            // has a single watcher however often it is rebound.
            group_address.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    mTextWatcher.beforeTextChanged(getAdapterPosition(), s, start,count ,after);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mTextWatcher.onTextChanged(getAdapterPosition(), s, start,before,count);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mTextWatcher.afterTextChanged(getAdapterPosition(), s);
                }

            });
        }
    }
}
