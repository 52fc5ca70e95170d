/*
 * Binds each string of list to a TextView from the horizontal_recyclerview_list layout. Tapping a
 * text calls mCallback.onClick with a newly built list of six fixed strings, the same list for
 * every row.
 */
package com.privelor.auramaster.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Interface.OnItemclick;
import com.privelor.auramaster.R;

import java.util.ArrayList;
import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyView> {
    private List<String> list = new ArrayList<>();
    private OnItemclick mCallback;

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_recyclerview_list, parent, false);
        return new MyView(v);
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        // The click listener is set on every bind and replaces the one left from the row the
        // holder showed before.
        holder.textView.setText(list.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add("ahee");
                arrayList.add("ahede");
                arrayList.add("ahfee");
                arrayList.add("ahcee");
                arrayList.add("afhee");
                arrayList.add("vndiids");

                mCallback.onClick(arrayList);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the single TextView found by the id roomname.
     */
    static class MyView extends RecyclerView.ViewHolder {
        TextView textView;

        MyView(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.roomname);
        }

    }
}
