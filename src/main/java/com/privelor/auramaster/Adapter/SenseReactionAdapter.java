/*
 * Lists the reactions of a scene. Each is an Endpoints entry shown as a summary line built from
 * its type, value and function, together with its floor, room and timer text. onBindViewHolder
 * chooses the wording by comparing the type, then the value or function, ignoring case. Two
 * optional listeners of the same interface are held: a row tap goes to clickListener's
 * OnItemClickReaction, and a tap on the timer area goes to timerListener's onTimerClick with the
 * entry at that position.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

public class SenseReactionAdapter extends RecyclerView.Adapter<SenseReactionAdapter.MyViewHolder> {

    Context context;

    /**
     * Only OnItemClickReaction is called on this listener.
     */
    OnItemClickListener clickListener;

    /**
     * Only onTimerClick is called on this listener.
     */
    OnItemClickListener timerListener;

    public void setClickListener(OnItemClickListener itemClickListener){
        this.clickListener = itemClickListener;
    }

    public void setTimerListener(OnItemClickListener listener1) {
        this.timerListener = listener1;
    }

    ArrayList<Endpoints> endpointsArrayList;

    ArrayList<Endpoints> timerArrayList;


    /**
     * model is overwritten on every bind with the row being bound, so it holds only the last bound
     * entry.
     */
    Endpoints model,list;

    public SenseReactionAdapter(Context context, ArrayList<Endpoints> endpointsArrayList) {
        this.context = context;
        this.endpointsArrayList = endpointsArrayList;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sense_reaction, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Each matched branch sets the summary, floor, room and timer texts. A type or value that
        // matches no branch leaves the row's texts unchanged.
        model = endpointsArrayList.get(position);

        // Scene switches show POWER ON for value "1" and POWER OFF for value "0".
        if (model.getType().equalsIgnoreCase("Switch_scene")) {
            if (model.getValue().equalsIgnoreCase("1")) {
                Log.i("TAG", "onBindViewHolder: 1");
                holder.tv1.setText(model.getName() + " - POWER ON");

                holder.floor.setText("Floor : " + model.getFloor());

                holder.room.setText("Room : " + model.getRoomname());

                holder.timer_value.setText(model.getTimer());

            } else if (model.getValue().equalsIgnoreCase("0")) {
                Log.i("TAG", "onBindViewHolder: 0");
                holder.tv1.setText(model.getName() + " - POWER OFF");

                holder.floor.setText("Floor : " + model.getFloor());

                holder.room.setText("Room : " + model.getRoomname());

                holder.timer_value.setText(model.getTimer());
            }

        }

        else if (model.getType().equalsIgnoreCase("light")) {

            // On and off are tested before the level function, so a light with value "1" and
            // function "level" reads POWER ON rather than Brightness 1%.
            if (model.getValue().equalsIgnoreCase("1")) {
                Log.i("TAG", "onBindViewHolder: 1");
                holder.tv1.setText(model.getName() + " - POWER ON");

                holder.floor.setText("Floor : " + model.getFloor());

                holder.room.setText("Room : " + model.getRoomname());

                holder.timer_value.setText(model.getTimer());


            } else if (model.getValue().equalsIgnoreCase("0")) {
                Log.i("TAG", "onBindViewHolder: 0");
                holder.tv1.setText(model.getName() + " - POWER OFF");

                holder.floor.setText("Floor : " + model.getFloor());

                holder.room.setText("Room : " + model.getRoomname());

                holder.timer_value.setText(model.getTimer());



            }else if (model.getFunction().equalsIgnoreCase("level")){

                // For example, name "Lamp" and value "40" give "Lamp - Brightness 40%".
                holder.tv1.setText(model.getName()+" - Brightness "+model.getValue()+"%");

                holder.floor.setText("Floor : " + model.getFloor());

                holder.room.setText("Room : " + model.getRoomname());

                holder.timer_value.setText(model.getTimer());



            }

        }

        else if (model.getType().equalsIgnoreCase("curtain")) {
            // Curtains show the raw value after the name.
            holder.tv1.setText(model.getName() + " - " + model.getValue());

            holder.floor.setText("Floor : " + model.getFloor());

            holder.room.setText("Room : " + model.getRoomname());

            holder.timer_value.setText(model.getTimer());


        }

        else if (model.getType().equalsIgnoreCase("fan")) {

            // Fans test "0" first, then the level function, then "1". So value "1" with function
            // "level" reads "Speed level 1", and value "0" reads POWER OFF whatever the function.
            if (model.getValue().equalsIgnoreCase("0")) {
                holder.tv1.setText(model.getName() + " - POWER OFF");

                holder.floor.setText("Floor : " + model.getFloor());

                holder.room.setText("Room : " + model.getRoomname());

                holder.timer_value.setText(model.getTimer());

            } else if (model.getFunction().equalsIgnoreCase("level")) {
                holder.tv1.setText(model.getName() + " - Speed level " + model.getValue());

                holder.floor.setText("Floor : " + model.getFloor());

                holder.room.setText("Room : " + model.getRoomname());

                holder.timer_value.setText(model.getTimer());

            } else if (model.getValue().equalsIgnoreCase("1")) {
                holder.tv1.setText(model.getName() + " - POWER ON");

                holder.floor.setText("Floor : " + model.getFloor());

                holder.room.setText("Room : " + model.getRoomname());

                holder.timer_value.setText(model.getTimer());

            }

        } else if (model.getType().equalsIgnoreCase("ac")) {
            // AC entries show the function after the name, not the value.
            holder.tv1.setText(model.getName() + " - " + model.getFunction());

            holder.floor.setText("Floor : " + model.getFloor());

            holder.room.setText("Room : " + model.getRoomname());

            holder.timer_value.setText(model.getTimer());

        } else if (model.getType().equalsIgnoreCase("tv")) {
            // For example, name "TV" and function "Mute" give "Set TV Mute".
            holder.tv1.setText("Set " + model.getName() + " " + model.getFunction());

            holder.floor.setText("Floor : " + model.getFloor());

            holder.room.setText("Room : " + model.getRoomname());

            holder.timer_value.setText(model.getTimer());

        }

        }


    @Override
    public int getItemCount() {

        // A null list shows no rows.
        if (endpointsArrayList != null) {
            return endpointsArrayList.size();
        } else return 0;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1;

        TextView floor;

        TextView room;

        TextView timer_click;

        TextView timer_value;

        LinearLayout timerLayout;



        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);

            floor = itemView.findViewById(R.id.floor_no);

            room = itemView.findViewById(R.id.room_names);

            timer_click = itemView.findViewById(R.id.timer_click);

            timer_value = itemView.findViewById(R.id.time_val);

            timerLayout = itemView.findViewById(R.id.timer_layout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (clickListener != null) {
                        int pos = getBindingAdapterPosition();

                        // A holder whose item is being removed has no position, so the tap is
                        // dropped.
                        if (pos != RecyclerView.NO_POSITION) {
                            clickListener.OnItemClickReaction(pos);
                        }
                    }


                }
            });

            timerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (timerListener != null) {

                        Log.i("TAG", "onClick: timer listener  ");

                        int pos = getBindingAdapterPosition();

                        if (pos != RecyclerView.NO_POSITION) {
                            // Both the entry and its position are passed, and the entry is read
                            // from the current list when the tap happens.
                            timerListener.onTimerClick(endpointsArrayList.get(pos), pos);
                        }

                    }


                }
            });
        }


    }

    /**
     * Both callbacks are in one interface, so each listener object implements both even when only
     * one of them is called on it.
     */
    public interface OnItemClickListener {
        void OnItemClickReaction(int position);

        void onTimerClick(Endpoints endpoint, int position);
    }
}
