/*
 * Shows up to ten scenes in the favourites card layout, one row per element of the scene list,
 * with the scene's name and its two text fields in three text views. onCreateViewHolder inflates
 * the card, MyView caches its views, and onBindViewHolder fills them by position and installs
 * fresh card and switch listeners. getItemCount caps the row count, so bound positions never pass
 * the tenth scene.
 */
package com.privelor.auramaster.Adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Interface.ClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Rooms;
import com.privelor.auramaster.newModel.SceneData;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.supporting.Log;

import java.util.ArrayList;

public class ShowSceneAdapter extends RecyclerView.Adapter<ShowSceneAdapter.MyView> {

    ArrayList<ViewAllData> list;
    private Rooms tr_panel;
    private ArrayList<SceneData> sceneslist;
    private ArrayList<Integer> switch_view;
    private static final long CLICK_TIME_INTERVAL = 500;
    private long mLastClickTime;
    ClickInterface clickInterface;

    /**
     * Keeps the caller's lists by reference; rows are read from sceneslist, which must not be null
     * once the adapter is attached because getItemCount calls size() on it.
     */
    public ShowSceneAdapter(ArrayList<ViewAllData> list,ClickInterface clickInterface,ArrayList<SceneData> sceneslist,ArrayList<Integer> switch_view){
        this.list=list;
        this.clickInterface=clickInterface;
        this.sceneslist = sceneslist;
        this.switch_view = switch_view;
        this.mLastClickTime = System.currentTimeMillis();


    }



    int icon[]={

            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
            R.drawable.ic_lightbulb_outline_black_24dp,
    };

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Uses the parent's context, so the adapter needs none of its own; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.favourites_recycler_item,parent,false);
        return new MyView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShowSceneAdapter.MyView holder, int position) {

        holder.textView.getContext();

        // getItemCount keeps position below both 10 and the size of sceneslist, so get() stays in
        // range.
        holder.textView.setText(sceneslist.get(position).getName());


        // Both state lines are made visible on every bind, so a recycled card always shows them.
        holder.state.setVisibility(View.VISIBLE);
        holder.state.setText(sceneslist.get(position).getText1());

        holder.state2.setVisibility(View.VISIBLE);
        // String.valueOf turns the second text into a string for setText.
        holder.state2.setText(String.valueOf(sceneslist.get(position).getText2()));

        // Logs which side of API 26 (Oreo) the device runs; nothing else here depends on it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){

            Log.i("ApplianceAdapter","above oreo service");
        }else{
            Log.i("ApplianceAdapter", "below oreo service");
        }

        // Card taps are intentionally ignored
        holder.cardView.setOnClickListener(v -> {
        });

        // Set anew on each bind, replacing the listener from the scene this holder showed before;
        // it only prints the new state and does not set the switch's checked state from the scene.
        holder.action_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){
                    System.out.println("on");
                }else{
                    System.out.println("off");
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        // The row count is the smaller of the scene count and 10: 14 scenes give 10 rows, 3 scenes
        // give 3.
        int dataSize=sceneslist.size();
        int endLimit= Math.min(dataSize,10);

        return endLimit;

    }

    /**
     * Holds the card's views, found once when the holder is created and reused on every bind.
     */
    public class MyView extends RecyclerView.ViewHolder  {

        TextView textView;
        TextView state;
        TextView state2;
        public Switch action_switch;
        CardView cardView;
        public ProgressBar progressBar;


        MyView(View view){
            super(view);

            textView=view.findViewById(R.id.fav_appliance_name);
            action_switch=view.findViewById(R.id.fav_action_switch);
            cardView=view.findViewById(R.id.fav_card_view);
            progressBar=view.findViewById(R.id.fav_device_clicked_progress);
            state= view.findViewById(R.id.fav_state);
            state2=view.findViewById(R.id.fav_state2);




        }

    }
}
