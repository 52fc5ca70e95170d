/*
 * Shows scenes in a list, each row with the scene name, a fixed scene icon and an enable switch
 * set from the scene's status text. Row taps, long presses and switch clicks go to one
 * ClickListener by adapter position, and the owner supplies that listener through
 * setItemClickListener after construction. The switch state is read from the SceneList items only
 * at bind time. Clicking the switch reports its new state to the listener, but nothing here writes
 * it back to the item.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

public class SenseEditAdapter extends RecyclerView.Adapter<SenseEditAdapter.MyViewHolder> {


    ClickListener itemClickListener;

    Context context;

    List<SceneList> sceneLists;

    private ArrayList<Integer> switch_view;

    public SenseEditAdapter(Context ct,  List<SceneList> scene,  ArrayList<Integer> view){

        this.context = ct;

        this.sceneLists = scene;

        this.switch_view = view;
    }

    /**
     * onToggleSwitchClicked receives the switch's checked state after the click, since a Switch
     * flips itself before its click listener runs.
     */
    public interface ClickListener{
        void onItemClick(int position);

        void onLongClick(int position);

        void onToggleSwitchClicked(int position,boolean isChecked);

    }

    public void setItemClickListener(ClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_edit_sense,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.tv.setText(sceneLists.get(holder.getBindingAdapterPosition()).getScene_name());

        holder.scene.setImageResource(R.drawable.scenes_icon);

        holder.action_switch.setTag(holder.getBindingAdapterPosition());
        // Status is compared as text, ignoring case. "true" or "TRUE" checks the switch and any
        // other non-null text unchecks it. A null status also unchecks the switch.
        if ((sceneLists.size() > 0) && (sceneLists.get(holder.getBindingAdapterPosition()).getStatus()!=null)) {

            if (sceneLists.get(holder.getBindingAdapterPosition()).getStatus().equalsIgnoreCase("true")) {

                holder.action_switch.setChecked(true);

                if (!holder.action_switch.isChecked()) {
                    Log.i("TAG", "onBindViewHolder: true "+sceneLists.get(holder.getBindingAdapterPosition()).getScene_name());
                    holder.action_switch.setChecked(true);
                }

            }else {
                Log.i("TAG", "onBindViewHolder: false");
                holder.action_switch.setChecked(false);
            }

        } else {
            holder.action_switch.setChecked(false);
        }

                // The click listener is attached only while the switch is visible. It is set again
                // on each bind, so it uses the holder being bound.
                if ((holder.action_switch.getVisibility() == View.VISIBLE)){
                    Log.i("TAG", "onBindViewHolder: is Visible ");
                   holder.action_switch.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // For example, tapping an unchecked switch flips it to checked first,
                           // so the listener gets true for that row.
                           if (holder.action_switch.isChecked()) {

                               itemClickListener.onToggleSwitchClicked(holder.getBindingAdapterPosition(), true);

                               Log.i("TAG", "onClick: switched on");
                           } else {
                               itemClickListener.onToggleSwitchClicked(holder.getBindingAdapterPosition(), false);
                               Log.i("TAG", "onClick: switched off");
                           }
                       }
                   });
                }


    }



    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if (sceneLists!=null) {
            return sceneLists.size();
        }else return 0;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView delete;

        TextView tv;

        ImageView scene;

        Switch action_switch;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv = itemView.findViewById(R.id.textView);

            scene = itemView.findViewById(R.id.scene_image);

            action_switch = itemView.findViewById(R.id.switch_enable);

            // A row tap is dropped when no listener is set or when the holder has no adapter
            // position, as happens while its item is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (itemClickListener!=null){
                        int pos = getBindingAdapterPosition();

                        if (pos!=RecyclerView.NO_POSITION){
                            itemClickListener.onItemClick(pos);
                        }
                    }


                }
            });

            // Long presses use the same guards as taps.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (itemClickListener!=null){
                        int pos = getBindingAdapterPosition();

                        if (pos!=RecyclerView.NO_POSITION){
                            itemClickListener.onLongClick(pos);
                        }
                    }
                    // Returning true consumes the long press, so no item click follows on release.
                    return true;
                }
            });


        }

    }

}
