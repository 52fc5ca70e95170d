/*
 * Turns the favourite appliance list into cards labelled with name, room and floor, and keeps each
 * card's switch, colour and ON/OFF text matching the appliance's power value, "1" meaning on and
 * anything else off. Power updates reach a card only through the receiver its holder registered on
 * its latest bind, and each card's tag ties it to an index in favouriteAppliances. A long press
 * increments a usage count in a static pair list shared by every instance, stores it, re-syncs
 * favouriteAppliances from that list by index and asks HomeFragment to refresh. The pair list has
 * to be set through a static setter before any long press.
 */
package com.privelor.auramaster.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeFragment;
import com.privelor.auramaster.Interface.ClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.Compare;
import com.privelor.auramaster.newModel.FavouritePairs;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.ui.Activity.ViewAllScenesActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Shows at most ten favourite appliances as cards. Each card starts from the power state stored in
 * the database and is then updated live from "com.privelor.auramaster.NOTIFI" broadcasts.
 */
public class FavouruteDeviceAdapter extends RecyclerView.Adapter<FavouruteDeviceAdapter.MyView> {
    Context mContext;
   private static final String TAG = "FavouruteDeviceAdapter";
    ArrayList<ViewAllData> list;
   /**
    * Source of every card's text and the list the receivers scan by index; the constructor keeps
    * the caller's list itself, and long presses overwrite its entries from the pair list.
    */
   private final ArrayList<ViewAllData> favouriteAppliances;
   private final ArrayList<Integer> switch_view;
    String aid;
    /**
     * Holds only the receiver made by the most recent bind; each holder keeps its own in
     * MyView.stateReceiver, and that is the one unregistered on rebind.
     */
    BroadcastReceiver mqtt_state_receiver;
    ClickInterface clickInterface;
    /**
     * Static, so every adapter instance reads and changes the same pair list; long presses index
     * it by adapter position, so entry i must describe the same appliance as favouriteAppliances
     * entry i.
     */
    static ArrayList<FavouritePairs> favouriteappliancespairs = new ArrayList<>();
    //Database Helper
    private final DatabaseHandler databaseHandler = AuraApplication.getNewDatabaseHelper();


    /**
     * Both setters store the caller's list itself, not a copy, so later changes through either
     * reference are seen by every adapter.
     */
    public static void setFavouriteappliancespairs(ArrayList<FavouritePairs> Appliances) {
        favouriteappliancespairs = Appliances;
    }
    public static void setFavouriteAppliancesPairs(ArrayList<FavouritePairs> Appliances) {
        favouriteappliancespairs = Appliances;

    }

    public FavouruteDeviceAdapter(ArrayList<ViewAllData> list, ClickInterface clickInterface, ArrayList<ViewAllData> favouriteAppliances, ArrayList<Integer> switch_view, Context mContext) {
        this.list = list;
        this.clickInterface=clickInterface;
        this.favouriteAppliances = favouriteAppliances;
        this.switch_view = switch_view;
        this.mContext=mContext;
    }


    @NonNull
    @Override
    public FavouruteDeviceAdapter.MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.favourites_recycler_item,parent,false);
        FavouruteDeviceAdapter.MyView myView=new FavouruteDeviceAdapter.MyView(v);
        // Opens the database each time a holder is created, ahead of the getPower reads in
        // onBindViewHolder.
        databaseHandler.openDataBase();

        return myView;

    }


    @Override
    public void onBindViewHolder(@NonNull FavouruteDeviceAdapter.MyView holder, int position) {

        holder.textView.setText(favouriteAppliances.get(position).getEndpoints().getName());
        holder.state.setVisibility(View.VISIBLE);
        holder.state.setText(favouriteAppliances.get(position).getEndpoints().getRoomname());
        Log.i("FavouriteDeviceAdapter ", favouriteAppliances.get(position).getEndpoints().getRoomname());
        holder.state2.setVisibility(View.VISIBLE);
        holder.state2.setText("Floor : "+ favouriteAppliances.get(position).getEndpoints().getFloor());
        // The tag records the index this card was bound to; receivers compare it with the
        // appliance index before touching the card.
        holder.cardView.setTag(position);

        // Overwritten on every bind; the receivers compare against favouriteAppliances, so they do
        // not depend on this field.
        aid=favouriteAppliances.get(holder.getBindingAdapterPosition()).getEndpoints().getId();//get aid from favouriteAppliances
        Log.i("TAG", "onBindViewHolder: "+aid);

        if (databaseHandler != null) {
            try {
                // A null result leaves the switch, colour and text as the recycled holder last
                // showed them; an exception from the lookup is printed and has the same effect.
                String power = databaseHandler.getPower(aid);//get power from database Helper
                if (power != null) {//if power is not null
                    if (power.equalsIgnoreCase("1")) {//if power is 1

                        Log.i(TAG, "onBindViewHolder: power is 1");
                        // The switch, colour and text change only when the switch disagrees with
                        // the stored value, so a holder already showing ON is left untouched.
                        if (!holder.action_switch.isChecked()) {//if switch is not checked

                            holder.action_switch.setChecked(true);//switch is on
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.blue_aura));//set the appliace card to blue
                            holder.state_text.setText("ON");//set the appliance state to on

                        }
                    } else {//if power is not 1

                        if (holder.action_switch.isChecked()) {//if switch is checked

                            holder.state_text.setText("OFF");//set the appliance state to off
                            holder.action_switch.setChecked(false);//switch is off
                            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.card_new_bg));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Each bind registers a new receiver that captures this holder and drops the one from the
        // holder's previous bind. The tag check inside limits its updates to the card bound at the
        // matching index.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privelor.auramaster.NOTIFI");
        mqtt_state_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    // Expects a message extra such as {"state":{"A1":{"power":"1"}}}; a missing
                    // extra makes requireNonNull throw, and that or any JSON error ends in the
                    // catch below with no card changed.
                    JSONObject obj = new JSONObject(Objects.requireNonNull(intent.getStringExtra("message")));//get message from intent
                    Log.i(TAG, "onReceive Favourite Appliance adapter: data received" + obj);//print message

                    JSONObject jsonObject = obj.getJSONObject("state");//get state from json

                    Iterator<String> iter = jsonObject.keys();//iterate over jsonObject keys
                    while(iter.hasNext()){

                        String aid1 = iter.next();//get aid from iterator
                        Log.i("TAG", "onReceive: aid   "+aid1);

                        // For key A1 found at favouriteAppliances index 3, only a receiver whose
                        // holder is tagged 3 acts; receivers of other holders skip the key, so
                        // each card is driven only by its own registration.
                        for(int i=0;i<favouriteAppliances.size();i++) {
                            // The id match requires the key to equal the appliance id.
                            if (favouriteAppliances.get(i).getEndpoints().getId().equals(aid1) && (holder.cardView.getTag().equals(i))) {
                                // Values that are not JSON objects, such as a bare string, are
                                // skipped without logging; only objects are checked for a power
                                // field.
                                if (jsonObject.get(aid1) instanceof JSONObject) {
                                  if(jsonObject.getJSONObject(aid1).has("power")){//check if json object has power

                                      // getString turns a numeric 1 into "1", so both 1 and "1"
                                      // switch the card on and any other value switches it off.
                                      if (jsonObject.getJSONObject(aid1).getString("power").equalsIgnoreCase("1")) {//get power from json

                                          Log.i(TAG, "onBindViewHolder: power is 1");
                                          if (!holder.action_switch.isChecked()) {


                                              holder.action_switch.setChecked(true);
                                              holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.blue_aura));
                                              holder.state_text.setText("ON");

                                          }
                                      } else {

                                          if (holder.action_switch.isChecked()) {

                                              holder.state_text.setText("OFF");
                                              holder.action_switch.setChecked(false);
                                              holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.card_new_bg));
                                          }
                                      }
                                      // notify must be called while holding the holder's monitor,
                                      // otherwise it throws IllegalMonitorStateException; it wakes
                                      // one thread waiting on this holder, if any.
                                      synchronized (holder) {
                                          holder.notify();
                                      }
                                  }else{
                                      Log.i("TAG", "onReceive: no power");
                                  }
                                }
                            }
                        }
                    }//while

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Unregistering happens before the reference is replaced, because once overwritten the old
        // receiver can no longer be reached through the holder.
        if (holder.stateReceiver != null) {
            mContext.unregisterReceiver(holder.stateReceiver);
        }
        holder.stateReceiver = mqtt_state_receiver;
        // Registered on mContext rather than on the view, so the receiver keeps running while the
        // card is off screen until its holder is bound again.
        mContext.registerReceiver(mqtt_state_receiver, filter);

    }

    @Override
    public int getItemCount() {
        // Caps the card count: 14 favourites give 10 cards, 3 give 3; entries past index 9 are
        // never bound.
        return Math.min(favouriteAppliances.size(), 10);
    }


    public class MyView extends RecyclerView.ViewHolder implements View.OnClickListener{

        public Switch action_switch;
        TextView textView,state_text,state,state2;
        CardView cardView;
        public ProgressBar progressBar;
        Button favBtn;
        /**
         * Receiver registered by this holder's latest bind, or null before the first bind.
         */
        BroadcastReceiver stateReceiver;
        MyView(View v) {
            super(v);

            textView=v.findViewById(R.id.fav_appliance_name);
            action_switch = v.findViewById(R.id.fav_action_switch);
            cardView = v.findViewById(R.id.fav_card_view);
            progressBar = v.findViewById(R.id.fav_device_clicked_progress);
            state=v.findViewById(R.id.fav_state);
            state2=v.findViewById(R.id.fav_state2);
            state_text = v.findViewById(R.id.status);
            favBtn=v.findViewById(R.id.favs_button);

            cardView.setOnClickListener(this);

            // The long press reads the pair list and favouriteAppliances at the same adapter
            // position, so both need an entry there or get throws IndexOutOfBoundsException.
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //Sending the Current Appliance Information to the Click Interface Object
                    clickInterface.onLongClicked(favouriteAppliances.get(getBindingAdapterPosition()),MyView.this);
                    //Incrementing the Current ArrayList value by one
                    if( favouriteappliancespairs.get(getBindingAdapterPosition()).getValue() > 214748000) {
                        // Counts above 214748000 are reset to 214740000 before the increment, so
                        // 214748000 becomes 214748001 but 214748001 becomes 214740001; the stored
                        // count never passes 214748001.
                        favouriteappliancespairs.get(getBindingAdapterPosition()).setValue(214740000);
                    }
                    favouriteappliancespairs.get(getBindingAdapterPosition()).setValue(favouriteappliancespairs.get(getBindingAdapterPosition()).getValue()+1);
                    // Runs after the increment, so the endpoints, image id, name, room name and
                    // count handed to addtoJsonfile include this press.
                    ViewAllScenesActivity.addtoJsonfile(favouriteappliancespairs.get(getBindingAdapterPosition()).getData().getEndpoints(), favouriteappliancespairs.get(getBindingAdapterPosition()).getData().imageId, favouriteappliancespairs.get(getBindingAdapterPosition()).getData().getEndpoints().getName(), favouriteappliancespairs.get(getBindingAdapterPosition()).getData().getEndpoints().getRoomname(), favouriteappliancespairs.get(getBindingAdapterPosition()).getValue());
                    progressBar.setVisibility(View.VISIBLE);
                   // A long press also triggers the normal tap callback with the same position,
                   // after the progress bar is shown.
                   clickInterface.recyclerviewOnClick(getBindingAdapterPosition(),MyView.this);
                    favouriteappliancespairs.trimToSize();
                    favouriteappliancespairs.trimToSize();
                    favouriteAppliances.trimToSize();


                    // Compare.compare receives the whole pair list before the copy below, so
                    // favouriteAppliances takes whatever order that call leaves.
                    Compare.compare(favouriteappliancespairs, favouriteappliancespairs.size());
                        Log.i("Favourite Device",String.valueOf(favouriteAppliances.size()) + String.valueOf(favouriteappliancespairs.size()));//print the sizes of both lists


                        //Copy the pair array data to adapter arrayData i.e not in pair;
                        for(int i=0;i<favouriteappliancespairs.size();i++){

                                // set replaces existing entries and does not append, so
                                // favouriteAppliances must already hold at least as many entries
                                // as the pair list.
                                favouriteAppliances.set(i,favouriteappliancespairs.get(i).getData());
                        }
                        // Runs last, after both lists are in step, so the refresh sees the updated
                        // order and counts.
                        HomeFragment.FavouriteNotifier();
                    // Returning true consumes the long press, so no normal click follows on
                    // release.
                    return true;
                }

            });


        }

        @Override
        public void onClick(View v) {

            // Only the card view has this listener, so a click forwards the holder's current
            // adapter position unless the view id equals R.id.card_view, which does nothing.
            switch (v.getId()){
                case R.id.card_view:
                    break;
                default:
                    //Pressed The Favourite Device Item Send Its Detail To Interface
                    clickInterface.recyclerviewOnClick(getBindingAdapterPosition(),MyView.this);
                    break;
            }
        }
    }
}
