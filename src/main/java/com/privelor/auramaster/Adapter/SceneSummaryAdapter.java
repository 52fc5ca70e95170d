/*
 * Shows each endpoint action of a scene as a list row. Each row turns the endpoint's type, value
 * and function into a sentence such as "Set X power ON", and adds floor, room and timer text.
 * onCreateViewHolder inflates the row, and the holder saves the swatch view's original background.
 * onBindViewHolder restores that background on every bind and may then paint the swatch with a
 * colour worked out from the value. A tap on the row goes to clickListener's OnItemClick, and a
 * tap on the timer area goes to timerListener's onTimerClick; with the matching listener null, the
 * tap is ignored.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import org.json.JSONArray;
import org.json.JSONException;

public class SceneSummaryAdapter extends RecyclerView.Adapter<SceneSummaryAdapter.MyViewHolder> {
    Context context;
    /**
     * Receives row taps through OnItemClick once set with setClickListener. Both listener fields
     * share one interface type, but this field only ever gets OnItemClick.
     */
    OnItemClickListener clickListener;
    /**
     * Receives timer-area taps, and only through onTimerClick, with the endpoint then at the
     * tapped position.
     */
    OnItemClickListener timerListener;




    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    /**
     * Holds the endpoint of the most recent bind. Each onBindViewHolder call overwrites it, and it
     * is only read inside that call.
     */
    Endpoints model;

    public void setTimerListener(OnItemClickListener timerListener) {
        this.timerListener = timerListener;
    }

    /**
     * Looks up the row's views once per inflated layout and wires both click handlers. Those
     * handlers work out the position when the tap happens, not when the row is bound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv1;
        TextView view;
        TextView floor;
        TextView room;
        TextView timer_click;
        TextView timer_value;
        LinearLayout timerLayout;
        /**
         * Constant state of the swatch's background as it was inflated. newDrawable() gives a
         * fresh copy on each bind, so a colour painted for one endpoint does not carry over when
         * the holder is reused for another.
         */
        Drawable.ConstantState swatchState;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv1 = itemView.findViewById(R.id.tv1);
            floor=itemView.findViewById(R.id.floor_no);
            room=itemView.findViewById(R.id.room_names);
            view=itemView.findViewById(R.id.color_view);
            // Null when the layout gives color_view no background; in that case each bind clears
            // the background instead.
            swatchState=view.getBackground()!=null ? view.getBackground().getConstantState() : null;
            timer_click=itemView.findViewById(R.id.timer_click);
            timer_value=itemView.findViewById(R.id.time_val);
            timerLayout=itemView.findViewById(R.id.timer_layout);


            //to make the recyclerview clickable


            itemView.setOnClickListener(view -> {
                if(clickListener!=null)
                {
                    //get position
                    int pos=getBindingAdapterPosition();
                    // NO_POSITION means the item is being removed or the data changed and has not
                    // been laid out yet, so such taps are dropped.
                    if(pos!=RecyclerView.NO_POSITION){
                        clickListener.OnItemClick(pos);
                    }
                }
            });

            timerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(timerListener!=null)
                    {
                        Log.i("TAG", "onClick: timerlistner  ");
                        int pos=getBindingAdapterPosition();
                        // The endpoint is read from the list at tap time, so the listener gets the
                        // item now at that position.
                        if(pos!=RecyclerView.NO_POSITION){
                            //position check
                            timerListener.onTimerClick(endpointsArrayList.get(pos),pos);
                        }
                    }
                }
            });

        }
    }

    /**
     * Rows call OnItemClick only on clickListener and onTimerClick only on timerListener, so one
     * implementation can serve as either listener.
     */
    public interface OnItemClickListener{
        void OnItemClick(int position);
        void onTimerClick(Endpoints endpoints,int pos);

    }

    /**
     * The caller's list is used directly by getItemCount, onBindViewHolder and the timer tap.
     */
    private final ArrayList<Endpoints> endpointsArrayList;

    public SceneSummaryAdapter(Context context, ArrayList<Endpoints> endpointsArrayList) {
        this.context = context;
        this.endpointsArrayList = endpointsArrayList;

    }

    @NonNull
    @Override
    public SceneSummaryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving RecyclerView to attach it.
        View v = LayoutInflater.from(context).inflate(R.layout.item_scene_summary,parent,false);
        return new SceneSummaryAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        model = endpointsArrayList.get(position);
        // The original swatch is restored before any branch runs, so only rgbw and white_tuning
        // rows end up with a painted colour.
        holder.view.setBackground(holder.swatchState!=null ? holder.swatchState.newDrawable() : null);
        // Type and value are compared ignoring case, so "SWITCH_SCENE" takes this branch too.
        // Value "1" reads as power ON and "0" as power OFF.
        if(model.getType().equalsIgnoreCase("Switch_scene"))
        {
            if(model.getValue().equalsIgnoreCase("1"))
            {

                Log.i("TAG", "onBindViewHolder: 1");
                holder.tv1.setText("Set "+model.getName()+" power ON");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
                holder.timer_value.setText(model.getTimer());
                Log.i("TAG", "onBindViewHolder: timer "+model.getTimer());
            }
            else if(model.getValue().equalsIgnoreCase("0"))
            {
                Log.i("TAG", "onBindViewHolder: 0");
                holder.tv1.setText("Set "+model.getName()+" power OFF");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
                holder.timer_value.setText(model.getTimer());

            }

        }
        else if (model.getType().equalsIgnoreCase("light"))
        {
            // On and off are tested before the function. A light whose value is exactly "1" or "0"
            // shows power ON or OFF whatever its function is, and the level, rgbw and white_tuning
            // branches are only reached with other values.
            if(model.getValue().equalsIgnoreCase("1")) {
                Log.i("TAG", "onBindViewHolder: 1");

                holder.tv1.setText("Set " + model.getName() + " power ON");
                holder.floor.setText("Floor : " + model.getFloor());
                holder.room.setText("Room : " + model.getRoomname());
                holder.timer_value.setText(model.getTimer());
                Log.i("TAG", "onBindViewHolder: timer " + model.getTimer());
            }
            else if(model.getValue().equalsIgnoreCase("0"))
            {

                Log.i("TAG", "onBindViewHolder: 0");
                holder.tv1.setText("Set "+model.getName()+" power OFF");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
                holder.timer_value.setText(model.getTimer());

            }
            else if (model.getFunction().equalsIgnoreCase("rgbw")) {

                Log.i("TAG", "onBindViewHolder: "+model.getValue());
                String val= model.getValue();

                try {
                    // The value is parsed as a JSON array whose first three entries are red, green
                    // and blue; for example "[255,128,0]" paints Color.rgb(255, 128, 0). A value
                    // that is not an array, or has fewer than three entries, throws JSONException.
                    // The exception is printed, the swatch keeps its restored background, and the
                    // texts below are still set.
                    JSONArray jsonArray = new JSONArray(val);
                    int r = Integer.parseInt(String.valueOf(jsonArray.get(0)));
                    int g = Integer.parseInt(String.valueOf(jsonArray.get(1)));
                    int b = Integer.parseInt(String.valueOf(jsonArray.get(2)));

                    Log.i("TAG", "onBindViewHolder: val "+r+" "+g+" "+b);
                    holder.view.setBackgroundColor(Color.rgb(r,g,b));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                holder.tv1.setText("Set "+model.getName()+" color as ");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
                holder.timer_value.setText(model.getTimer());

            }
            else if (model.getFunction().equalsIgnoreCase("white_tuning")) {

                String val= model.getValue();

                try {
                    JSONArray jsonArray = new JSONArray(val);
                    // Only the entry at index 3 is used. It picks one of five fixed colours by
                    // band: up to 51, 52–102, 103–153, 154–204, and above 204. For example
                    // "[0,0,0,120]" falls in the third band.
                    int k = Integer.parseInt(String.valueOf(jsonArray.get(3)));

                    Log.i("TAG", "onBindViewHolder: val "+k);
                    if(k<=51)
                    { holder.view.setBackgroundColor(Color.parseColor("#FFDD76"));
                    } else if (k<=102) {
                        holder.view.setBackgroundColor(Color.parseColor("#FFFDE59A"));
                    } else if (k<=153) {
                        holder.view.setBackgroundColor(Color.parseColor("#FFEFBE"));

                    } else if (k<=204) {

                        holder.view.setBackgroundColor(Color.parseColor("#FFFFF3CE"));
                    }
                    else
                        holder.view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                holder.tv1.setText("Set "+model.getName()+" colour as ");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
                holder.timer_value.setText(model.getTimer());
            } else if (model.getFunction().equalsIgnoreCase("level")) {
                Log.i("TAG", "onBindViewHolder: "+model.getFunction());
                // The raw value is shown with a percent sign, so value "40" reads "Set X
                // brightness 40%".
                holder.tv1.setText("Set "+model.getName()+" brightness "+ model.getValue()+"%");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
                holder.timer_value.setText(model.getTimer());

            }

        }
        else if (model.getType().equalsIgnoreCase("curtain"))
        {

            // Curtain values are shown as they are, with no mapping to words.
            holder.tv1.setText("Set "+model.getName()+" state "+model.getValue());
            holder.floor.setText("Floor : "+model.getFloor());
            holder.room.setText("Room : "+model.getRoomname());
            holder.timer_value.setText(model.getTimer());

        }
        else if (model.getType().equalsIgnoreCase("fan"))
        {

            // "0" is checked before the function, so a fan with value "0" reads power OFF even
            // when its function is level. Any other level value is shown as the speed, and only a
            // non-level "1" reads power ON.
            if(model.getValue().equalsIgnoreCase("0"))
            {
                holder.tv1.setText("Set "+model.getName()+" power OFF");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
                holder.timer_value.setText(model.getTimer());

            } else if (model.getFunction().equalsIgnoreCase("level")) {

                holder.tv1.setText("Set "+model.getName()+" speed level "+model.getValue());
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
                holder.timer_value.setText(model.getTimer());
            }
            else if(model.getValue().equalsIgnoreCase("1")) {



                holder.tv1.setText("Set " + model.getName() + " power ON");
                holder.floor.setText("Floor : " + model.getFloor());
                holder.room.setText("Room : " + model.getRoomname());
                holder.timer_value.setText(model.getTimer());
            }


        }
        else if (model.getType().equalsIgnoreCase("ac"))
        {

            // For AC and TV the function name completes the sentence, and the value is not shown.
            holder.tv1.setText("Set "+model.getName()+" "+model.getFunction());
            holder.floor.setText("Floor : "+model.getFloor());
            holder.room.setText("Room : "+model.getRoomname());
            holder.timer_value.setText(model.getTimer());



        }
        else if (model.getType().equalsIgnoreCase("tv"))
        {

            holder.tv1.setText("Set "+model.getName()+" "+model.getFunction());
            holder.floor.setText("Floor : "+model.getFloor());
            holder.room.setText("Room : "+model.getRoomname());
            holder.timer_value.setText(model.getTimer());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return endpointsArrayList != null ? endpointsArrayList.size() :0;
    }
}
