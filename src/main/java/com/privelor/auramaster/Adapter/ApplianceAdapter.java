/*
 * Lists up to ten endpoints as cards, each with a name, an ON/OFF switch and a card colour. The
 * switch state and colour come from the power value stored in the local database for the
 * endpoint's id, read on each bind. Binding also hides the switch for sensor, lock, doorbell and
 * camera types. The view holder sends switch taps to onToggleSwitchClicked with the new checked
 * state and long presses to onLongClicked. Card taps go to recyclerviewOnClick only for certain
 * manufacturer and type pairs. Every lookup indexes the shared sametypeAppliance list with the
 * position from getBindingAdapterPosition.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.Interface.ClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

public class ApplianceAdapter extends RecyclerView.Adapter<ApplianceAdapter.MyView> {
    private final String TAG = "ApplianceAdapter";
    ClickInterface clickInterface;
    Context mContext;
    /**
     * Overwritten on each bind with the id of the row being bound, and used only for that bind's
     * power lookup.
     */
    private String aid;
    /**
     * Taken from the application when the adapter is built, and opened in onCreateViewHolder
     * before the first bind reads from it.
     */
    private final DatabaseHandler databaseHandler = AuraApplication.getNewDatabaseHelper();
    private final ArrayList<Endpoints> sametypeAppliance;
    private final ArrayList<Integer> switch_view;
    int[] icon = {R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp, R.drawable.ic_lightbulb_outline_black_24dp};

    public ApplianceAdapter(ClickInterface clickInterface, ArrayList<Endpoints> sametypeAppliance, ArrayList<Integer> switch_view, Context mcontext) {
        this.clickInterface = clickInterface;
        this.sametypeAppliance = sametypeAppliance;
        this.switch_view = switch_view;
        this.mContext = mcontext;

    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.devices_recycler_item, parent, false);

        MyView holder = new MyView(view);


        // Runs for each new holder, so the database is open by the time onBindViewHolder queries
        // power.
        databaseHandler.openDataBase();


        return holder;
    }


    @Override
    public void onBindViewHolder(final MyView holder, int position) {
        if (holder.textView.getVisibility() != View.VISIBLE) {
            holder.textView.setVisibility(View.VISIBLE);
        }
        holder.textView.setText(sametypeAppliance.get(holder.getBindingAdapterPosition()).getName());
        Log.i(TAG, "onBindViewHolder name: " + sametypeAppliance.get(holder.getBindingAdapterPosition()).getName());
        aid = sametypeAppliance.get(holder.getBindingAdapterPosition()).getId();
        Log.i(TAG, "onBindViewHolder: " + aid);
        if (databaseHandler != null) {
            try {
                // Compared case-insensitively with "1". Any other non-null value, such as "0",
                // shows OFF with the default card colour.
                String power = databaseHandler.getPower(aid);

                if (power != null)
                    if (power.equalsIgnoreCase("1")) {
                        Log.i(TAG, "onBindViewHolder: power is 1");
                        // The switch, card colour and text follow the stored power on every bind.
                        holder.action_switch.setChecked(true);
                        holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.blue_aura));
                        holder.state_text.setText("ON");


                    } else {
                        holder.state_text.setText("OFF");
                        holder.action_switch.setChecked(false);
                        holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.card_new_bg));
                    }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        String type = sametypeAppliance.get(holder.getBindingAdapterPosition()).getType();
        // Matched case-insensitively. These types get INVISIBLE rather than GONE, so the switch
        // still takes up its space in the card.
        if (type.equalsIgnoreCase("Lux Sensor") || type.equalsIgnoreCase("Motion Sensor") || type.equalsIgnoreCase("Smoke Sensor") || type.equalsIgnoreCase("Temperature Sensor") || type.equalsIgnoreCase("Door/Window Sensor") || type.equalsIgnoreCase("door lock") || type.equalsIgnoreCase("VDB") || type.equalsIgnoreCase("CCTV")) {
            holder.action_switch.setVisibility(View.INVISIBLE);

        } else {
            holder.action_switch.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        // With 14 endpoints only the first 10 are shown; with 3, all 3 are shown.
        return Math.min(sametypeAppliance.size(), 10);
    }


    public class MyView extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ProgressBar progressBar;
        public Switch action_switch;
        TextView textView;
        CardView cardView;

        private final TextView state_text;

        MyView(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.appliance_name);
            action_switch = view.findViewById(R.id.action_switch);
            cardView = view.findViewById(R.id.card_view);
            progressBar = view.findViewById(R.id.device_clicked_progress);
            state_text = view.findViewById(R.id.state);
            action_switch.setTag(getBindingAdapterPosition());
            // The switch and the card share this holder as their click listener, and onClick tells
            // them apart by view id.
            action_switch.setOnClickListener(this);

            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);

        }


        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick: ");
            String type = sametypeAppliance.get(getBindingAdapterPosition()).getType();
            String manufacturer = sametypeAppliance.get(getBindingAdapterPosition()).getManufacturer();

            if (v.getId() == R.id.action_switch) {
                if (action_switch.getVisibility() == View.VISIBLE) {
                    try {
                        // A Switch flips its checked state before calling its click listener, so
                        // isChecked() here is the state the user just chose.
                        if (action_switch.isChecked()) {
                            clickInterface.onToggleSwitchClicked(sametypeAppliance.get(getBindingAdapterPosition()), true);

                            Log.i(TAG, "onClick: switched on");
                        } else {
                            clickInterface.onToggleSwitchClicked(sametypeAppliance.get(getBindingAdapterPosition()), false);

                            Log.i(TAG, "onClick: switched off");

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (v.getId() == R.id.card_view) {
                // A smartnode card tap opens only for curtain and light. Other manufacturers open
                // for light, fan, ac and tv. Any other card tap does nothing.
                if (manufacturer.equalsIgnoreCase("smartnode")) {
                    if (type.equalsIgnoreCase("curtain") || type.equalsIgnoreCase("light")) {
                        clickInterface.recyclerviewOnClick(getBindingAdapterPosition(), this);
                    }


                } else {
                    if (type.equalsIgnoreCase("light") || type.equalsIgnoreCase("fan") || type.equalsIgnoreCase("ac") || type.equalsIgnoreCase("tv")) {
                        clickInterface.recyclerviewOnClick(getBindingAdapterPosition(), this);

                    }
                }


            }

        }

        @Override
        public boolean onLongClick(View v) {
            Log.i(TAG, "onLongClick: ");
            String manufacturer = sametypeAppliance.get(getBindingAdapterPosition()).getManufacturer();
            String type = sametypeAppliance.get(getBindingAdapterPosition()).getType();
            // Smartnode curtains get no long-press action. Every other endpoint, including
            // non-smartnode curtains, is passed on.
            if (type.equalsIgnoreCase("curtain")) {
                if (!manufacturer.equalsIgnoreCase("smartnode")) {
                    clickInterface.onLongClicked(sametypeAppliance.get(getBindingAdapterPosition()), this);
                }
            } else {
                clickInterface.onLongClicked(sametypeAppliance.get(getBindingAdapterPosition()), this);

            }
            // Returning true consumes the long press, so the card's click does not also fire.
            return true;
        }
    }
}
