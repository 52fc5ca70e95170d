/*
 * Shows one row per schedule: the time value, the repeat kind, and for kinds other than Daily a
 * detail line with a divider. onBindViewHolder picks the layout by the function string, matched
 * ignoring case. A row tap reports its position to OnItemClickListener1 when one is set.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Schedule;

import java.util.ArrayList;

public class ScheduleSummaryAdapter extends RecyclerView.Adapter<ScheduleSummaryAdapter.MyViewHolder> {
    Context context;
    OnItemClickListener1 clickListener1;
    public void setClickListener_shd(OnItemClickListener1 clickListener1) {
        this.clickListener1 = clickListener1;
    }
    /**
     * Holds the schedule of the most recent bind; each onBindViewHolder call overwrites it.
     */
    Schedule model;


    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv1;
        TextView floor;
        TextView room;
        View view;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv1 = itemView.findViewById(R.id.tv1);
            floor=itemView.findViewById(R.id.floor_no);
            room=itemView.findViewById(R.id.room_names);
            view=itemView.findViewById(R.id.view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(clickListener1!=null)
                    {
                        //get position
                        int pos=getAdapterPosition();
                        // Taps while the item has no position are dropped.
                        if(pos!=RecyclerView.NO_POSITION){
                            clickListener1.OnItemClick_shd(pos);
                        }
                    }


                }
            });

        }
    }

    public interface OnItemClickListener1{
        void OnItemClick_shd(int position);
    }

    private ArrayList<Schedule> endpointsArrayList1;

    public ScheduleSummaryAdapter(Context context, ArrayList<Schedule> endpointsArrayList) {
        this.context = context;
        this.endpointsArrayList1 = endpointsArrayList;
    }

    @NonNull
    @Override
    public ScheduleSummaryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_sense_summary,parent,false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        model=endpointsArrayList1.get(position);
        // Weekly, Yearly and Monthly set the detail line and divider back to VISIBLE. A holder
        // last bound as Daily had them GONE, and without this a reused row would lose its detail.
        if(model.getFunction().equalsIgnoreCase("Weekly"))
        {
            holder.tv1.setText("At  "+model.getValue());
            holder.room.setVisibility(View.VISIBLE);
            holder.view.setVisibility(View.VISIBLE);
            holder.floor.setText(model.getFunction());
            // The one-argument setTextSize uses sp. The kind label is 16sp here and 18sp for
            // Daily, where it stands alone.
            holder.floor.setTextSize(16);
            // Weekly puts the schedule's id in the detail line, while Yearly and Monthly show the
            // days through toString().
            holder.room.setText(model.getId());

        }
        else if(model.getFunction().equalsIgnoreCase("Yearly"))
        {
            holder.tv1.setText("At  "+model.getValue());
            holder.room.setVisibility(View.VISIBLE);
            holder.view.setVisibility(View.VISIBLE);
            holder.floor.setText(model.getFunction());
            holder.floor.setTextSize(16);
            holder.room.setText(model.getDays().toString());

        }
        else if(model.getFunction().equalsIgnoreCase("Monthly"))
        {
            holder.tv1.setText("At  "+model.getValue());
            holder.room.setVisibility(View.VISIBLE);
            holder.view.setVisibility(View.VISIBLE);
            holder.floor.setText(model.getFunction());
            holder.floor.setTextSize(16);
            holder.room.setText(model.getDays().toString());

        }
        else if(model.getFunction().equalsIgnoreCase("Daily"))
        {
            holder.tv1.setText("At  "+model.getValue());

            holder.floor.setText(model.getFunction());
            holder.floor.setTextSize(18);

            // Daily has no detail to show, so the detail line and divider are removed from the
            // layout instead of being left empty.
            holder.room.setVisibility(View.GONE);
            holder.view.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // The count is the size of the list given to the constructor.
        return endpointsArrayList1.size();
    }
}
