/*
 * Lists endpoint actions in a RecyclerView, one card per Endpoints item, each with a summary line,
 * a floor line, a room line and a colour swatch. onCreateViewHolder inflates the card, and
 * MyViewHolder records the swatch background and title size as inflated. onBindViewHolder restores
 * those defaults, then picks the text and swatch colour by the item's type and then by its value
 * or function. Light colour values arrive as JSON array strings and are parsed to paint the
 * swatch. Taps are reported by adapter position to the listener given to setClickListener.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SenseSummaryAdapter extends RecyclerView.Adapter<SenseSummaryAdapter.MyViewHolder> {

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    Context context;

    /**
     * Holds the item most recently bound; each onBindViewHolder call overwrites it, so it only
     * describes the current row during that call.
     */
    Endpoints model;
    /**
     * Stays null until setClickListener is called; row taps are dropped while it is null.
     */
    OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }
    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }


    /**
     * Read by position and kept as the caller's reference, so changes to the list show only after
     * the caller notifies the adapter.
     */
    private ArrayList<Endpoints> endpointsArrayList;

    public SenseSummaryAdapter(Context context, ArrayList<Endpoints> endpointsArrayList) {
        this.context = context;
        this.endpointsArrayList = endpointsArrayList;
    }

    /**
     * Caches the row's views and remembers the swatch background and title text size as inflated,
     * so each bind can restore them before applying row-specific styling.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1,floor,room;
        TextView tv2;
        View view;
        Drawable.ConstantState swatchDefault;
        float tv1DefaultSize;

        public MyViewHolder(@NonNull View v) {
            super(v);
            tv1 = v.findViewById(R.id.tv1);
            floor = v.findViewById(R.id.floor_no);
            room = v.findViewById(R.id.room_names);
            view = v.findViewById(R.id.color_view);
            // Keeps the constant state rather than the drawable so each bind can build a fresh
            // copy with newDrawable(); null when the layout gives the swatch no background.
            swatchDefault = view.getBackground() == null ? null : view.getBackground().getConstantState();
            // getTextSize returns pixels, which is why the reset in onBindViewHolder uses
            // COMPLEX_UNIT_PX.
            tv1DefaultSize = tv1.getTextSize();

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position is looked up at tap time rather than captured at bind, so
                        // it stays correct after inserts or removals; NO_POSITION comes back while
                        // the holder is being removed or is not bound, and such taps are skipped.
                        int pos = getBindingAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            clickListener.OnItemClick(pos);
                        }

                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_sense_summary, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Dispatch is on type, matched case-insensitively, and then on value or function within
        // each type.
        model = endpointsArrayList.get(position);
        // Holders are recycled, so the swatch and title size are reset first; otherwise an rgbw or
        // white_tuning colour, or the larger sensor title, from an earlier item would carry over
        // to this one.
        holder.view.setBackground(holder.swatchDefault == null ? null : holder.swatchDefault.newDrawable());
        holder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tv1DefaultSize);
        // Scene switches only show ON or OFF, for a value of exactly "1" or "0".
        if (model.getType().equalsIgnoreCase("Switch_scene")){
            if (model.getValue().equalsIgnoreCase("1")){
                Log.i("TAG", "onBindViewHolder: 1");
                holder.tv1.setText(model.getName() + " - " + "POWER ON");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
            }else if (model.getValue().equalsIgnoreCase("0")){
                Log.i("TAG", "onBindViewHolder: 0");
                holder.tv1.setText(model.getName() + " - " + "POWER OFF");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
            }
        } else if (model.getType().equalsIgnoreCase("light")){
            // For lights the value is tested before the function, so a value of "1" or "0" shows
            // POWER ON or OFF whatever the function is.
            if (model.getValue().equalsIgnoreCase("1")){
                Log.i("TAG", "onBindViewHolder: 1");
                holder.tv1.setText(model.getName() + " - " + "POWER ON");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
            }else if (model.getValue().equalsIgnoreCase("0")){
                Log.i("TAG", "onBindViewHolder: 0");
                holder.tv1.setText(model.getName() + " - " + "POWER OFF");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
            }else if (model.getFunction().equalsIgnoreCase("rgbw")) {
                Log.i("TAG", "onBindViewHolder: "+model.getValue().toString());
                String colour_val = model.getValue();
                try {
                    // The value must be a JSON array whose first three entries parse as ints, e.g.
                    // "[255,128,0]" paints Color.rgb(255,128,0). A malformed array or one with
                    // fewer than three entries throws JSONException and leaves the swatch
                    // at its layout default.
                    JSONArray jsonArray = new JSONArray(colour_val);
                    int val1 = Integer.parseInt(String.valueOf(jsonArray.get(0)));
                    int val2 = Integer.parseInt(String.valueOf(jsonArray.get(1)));
                    int val3 = Integer.parseInt(String.valueOf(jsonArray.get(2)));
                    Log.i("TAG", "onBindViewHolder: val "+val1+" "+val2+" "+val3);
                    holder.view.setBackgroundColor(Color.rgb(val1,val2,val3));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.tv1.setText("Set "+model.getName()+" color as ");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());

            }else if (model.getFunction().equalsIgnoreCase("white_tuning")){
                String white = model.getValue();
                try {
                    JSONArray jsonArray1 = new JSONArray(white);
                    // Only the fourth entry (index 3) picks the swatch, bucketed in steps of 51:
                    // for example 120 falls in 103 to 153 and paints the third colour, and
                    // anything above 204 paints the last one. A JSONException leaves the default
                    // swatch restored at the start of the bind.
                    int val1 = Integer.parseInt(String.valueOf(jsonArray1.get(3)));
                    Log.i("TAG", "onBindViewHolder: val "+val1);
                    if (val1 <= 51){
                        holder.view.setBackgroundColor(Color.parseColor("#FFDD76"));
                    }else if (val1 > 51 && val1 <=102){
                        holder.view.setBackgroundColor(Color.parseColor("#FFFDE59A"));
                    }else if (val1 > 102 && val1 <=153){
                        holder.view.setBackgroundColor(Color.parseColor("#FFEFBE"));
                    }else if (val1 > 153 && val1 <=204){
                        holder.view.setBackgroundColor(Color.parseColor("#FFFFF3CE"));
                    }else {
                        holder.view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.tv1.setText("Set "+model.getName()+" colour as ");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
            }else if (model.getFunction().equalsIgnoreCase("level")){
                // The value is shown as given, followed by a percent sign.
                holder.tv1.setText(model.getName() + " - " + "Brightness between "+model.getValue()+"%");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());

            }

        }else if (model.getType().equalsIgnoreCase("curtain")){
            // Curtain rows print the raw value after the name.
            holder.tv1.setText(model.getName() + " - "+model.getValue());
            holder.floor.setText("Floor : "+model.getFloor());
            holder.room.setText("Room : "+model.getRoomname());

        }else if (model.getType().equalsIgnoreCase("fan")){
            // For fans the level function is tested first, so a level row with value "0" reads
            // "Speed level between 0" rather than POWER OFF.
            if (model.getFunction().equalsIgnoreCase("level")){
                holder.tv1.setText(model.getName() + " - "+"Speed level between "+model.getValue());
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
            }else if (model.getValue().equalsIgnoreCase("0")){
                holder.tv1.setText(model.getName() + " - "+"POWER OFF");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());

            }else if (model.getValue().equalsIgnoreCase("1")){
                holder.tv1.setText(model.getName() + " - "+"POWER ON");
                holder.floor.setText("Floor : "+model.getFloor());
                holder.room.setText("Room : "+model.getRoomname());
            }

        }else if (model.getType().equalsIgnoreCase("ac")){
            // AC rows show the function string after the name; the value is not shown.
            holder.tv1.setText(model.getName() + " - "+model.getFunction());
            holder.floor.setText("Floor : "+model.getFloor());
            holder.room.setText("Room : "+model.getRoomname());

        }else if (model.getType().equalsIgnoreCase("tv")){
            holder.tv1.setText("Set "+model.getName() + " "+model.getFunction());
            holder.floor.setText("Floor : "+model.getFloor());
            holder.room.setText("Room : "+model.getRoomname());
        }else if (model.getType().equalsIgnoreCase("Temperature Sensor") ||
                model.getType().equalsIgnoreCase("Motion Sensor") ||
                model.getType().equalsIgnoreCase("Smoke Sensor") ||
                model.getType().equalsIgnoreCase("Door/Window Sensor") ||
                model.getType().equalsIgnoreCase("Lux Sensor")){
            // The five sensor types reuse the floor and room views as time labels, filled from
            // getRoomname and getMaster. The title size set here is in scaled pixels and is undone
            // by the reset at the start of this holder's next bind.
            holder.tv1.setText(model.getValue());
            holder.tv1.setTextSize(18);
            holder.floor.setText("Start time : "+model.getRoomname());
            holder.room.setText("End time : "+model.getMaster());


        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows instead of failing.
        if (endpointsArrayList != null) {
            return endpointsArrayList.size();
        } else {
            return 0;
        }
    }
}
