/*
 * Shows schedules as rows with a name, a fixed scenes icon and an enable switch whose checked
 * state follows each schedule's status string. A row tap calls onItemClick_shd, and a long press
 * calls onLongClick_shd. Flipping the switch calls onToggleSwitchClicked_shd with the position and
 * the switch's new state. Every callback reads the position when the event happens, so it matches
 * the item currently shown in that row.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.SceneList;
import com.privelor.auramaster.supporting.Log;

import java.util.ArrayList;
import java.util.List;

public class ScheduleEditAdapter extends RecyclerView.Adapter<ScheduleEditAdapter.MyViewHolder> {
    ClickListener itemClickListener;
    Context context;
    List<SceneList> scheduleLists;
    private ArrayList<Integer> switch_view;

    public ScheduleEditAdapter(Context context, List<SceneList> scheduleLists, ArrayList<Integer> switch_view) {
        this.context = context;
        this.scheduleLists = scheduleLists;
        this.switch_view=switch_view;
    }

    public void setItemClickListener(ClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_edit_sense,parent,false);
        return new ScheduleEditAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            holder.tv.setText(scheduleLists.get(holder.getBindingAdapterPosition()).getShd_name());
            holder.scene.setImageResource(R.drawable.scenes_icon);
            holder.action_switch.setTag(holder.getBindingAdapterPosition());
        // A null status leaves the switch's checked state as it was. "true", in any letter case,
        // checks it, and any other status, such as "false", unchecks it.
        if(scheduleLists.size()>0&& scheduleLists.get(holder.getBindingAdapterPosition()).getStatus_shd()  !=null)
        {
            if(scheduleLists.get(holder.getAbsoluteAdapterPosition()).getStatus_shd().equalsIgnoreCase("true"))
            {
                Log.i("TAG", "onBindViewHolder: true ");
                if(!holder.action_switch.isChecked())
                {
                    holder.action_switch.setChecked(true);
                    Log.i("TAG", "onBindViewHolder: checked true");
                }
            }
            else {
                Log.i("TAG", "onBindViewHolder: false ");
                holder.action_switch.setChecked(false);
            }
        }

        // Only a visible switch gets a listener. It is installed again on every bind, replacing
        // the one from the holder's earlier item, so each switch has one active listener.
        if(holder.action_switch.getVisibility()==View.VISIBLE)
        {
            holder.action_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A Switch toggles before its click listener runs, so isChecked gives the
                    // state the user just chose: a tap that turns it on sends true.
                    if(holder.action_switch.isChecked())
                    {
                        // The position is read at click time, not taken from the bind, so it stays
                        // correct after items move.
                        itemClickListener.onToggleSwitchClicked_shd(holder.getBindingAdapterPosition(),true);
                        Log.i("TAG", "onClick: switvhd on");
                    }
                    else {
                        itemClickListener.onToggleSwitchClicked_shd(holder.getBindingAdapterPosition(),false);
                        Log.i("TAG", "onClick: swiched off");
                    }
                }
            });

        }



    }

    @Override
    public int getItemCount() {
        return scheduleLists != null ? scheduleLists.size() :0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv;

        ImageView scene;

        Switch action_switch;


        public MyViewHolder(@NonNull View itemView) {

            super(itemView);

            tv = itemView.findViewById(R.id.textView);
            scene = itemView.findViewById(R.id.scene_image);

            action_switch=itemView.findViewById(R.id.switch_enable);


            // Plain taps go to onItemClick_shd. Long presses are handled separately below, and
            // they stop the plain tap from firing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemClickListener != null) {
                        //get position
                        int pos = getBindingAdapterPosition();
                        // NO_POSITION while the item is being removed or waiting for a layout;
                        // such taps are dropped.
                        if (pos != RecyclerView.NO_POSITION) {

                            //Call interface
                            itemClickListener.onItemClick_shd(pos);
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        //get position
                        int pos = getBindingAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {

                            //Call interface
                            itemClickListener.onLongClick_shd(pos);
                        }
                    }
                    // Returning true consumes the long press, so no onItemClick_shd follows when
                    // the finger lifts.
                    return true;
                }
            });

        }
    }

    /**
     * Positions are binding-adapter positions read at event time. The boolean of
     * onToggleSwitchClicked_shd is the switch's new checked state.
     */
    public interface ClickListener {
        void onItemClick_shd(int position);
        void onLongClick_shd(int position);
        void onToggleSwitchClicked_shd(int position,boolean onorOff);

    }
}
