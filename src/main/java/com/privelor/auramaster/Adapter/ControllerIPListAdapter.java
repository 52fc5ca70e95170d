/*
 * Lists controller IP addresses as cards named "Aura Controller 1", "Aura Controller 2" and so on.
 * Taps and long presses on a card report that card's IP through OnItemClickInterface. Positions
 * are read with getBindingAdapterPosition when the event happens. An event whose position is
 * NO_POSITION is ignored, so a card that was removed or is not yet laid out sends nothing.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;

import java.util.ArrayList;

public class ControllerIPListAdapter extends RecyclerView.Adapter<ControllerIPListAdapter.MyViewHolder> {
    private static final String TAG = "ControllerIPListAdapter";
    Context mContext;
    /**
     * Supplied by the caller. Its size is the item count, and each entry is shown as one card.
     */
    ArrayList<String> ip_list;
    OnItemClickInterface itemClickInterface;
    private final int SelectedPosition = -1;
    private boolean cloud_sync = false;

    public ControllerIPListAdapter(Context context, ArrayList<String> arrayList) {
        this.mContext = context;
        this.ip_list = arrayList;
    }

    /**
     * Same as the two-argument form, but also stores the cloud_sync flag.
     */
    public ControllerIPListAdapter(Context context, ArrayList<String> arrayList, boolean cloud_sync) {
        this.mContext = context;
        this.ip_list = arrayList;
        this.cloud_sync = cloud_sync;
    }

    public void setClickListener(OnItemClickInterface itemClickInterface) {
        this.itemClickInterface = itemClickInterface;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_controller_ip, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: " + ip_list.size());
        int i = 0;
        while (i < ip_list.size()) {
            Log.i(TAG, "onBindViewHolder: ips" + ip_list.get(position));
            i++;
        }

        // One-based label, so position 0 shows "Aura Controller 1".
        holder.name.setText("Aura Controller " + (position + 1));
        holder.ip.setText("IP : " + ip_list.get(position));

        // A view holds one click listener, so this one replaces the one set in the ViewHolder
        // constructor on every bind. It calls itemClickInterface directly, so setClickListener
        // must have been called before a card is tapped.
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i(TAG, "onClick: ");
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    Log.i(TAG, "onClick: ip" + ip_list.get(holder.getBindingAdapterPosition()));
                    itemClickInterface.onItemSelected(ip_list.get(holder.getBindingAdapterPosition()));

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return ip_list.size();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, ip;
        CheckBox checkBox;
        CardView cardView;
        ImageView imageView;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.controller_name);
            ip = (TextView) itemView.findViewById(R.id.contr_ip);
            cardView = itemView.findViewById(R.id.ip_list_view);


            // Reported only when a listener is set. Returning true marks the long press handled,
            // so the card's click does not also fire when the finger lifts.
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.i(TAG, "onLongClick: ");
                    if (itemClickInterface != null) {
                        int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickInterface.onLongPress(ip_list.get(position));
                        }
                    }
                    return true;
                }
            });


            // In effect only until the first bind, which replaces it with the listener set in
            // onBindViewHolder.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onClick: clicked ");
                    if (itemClickInterface != null) {
                        int position = getBindingAdapterPosition();
                        Log.i(TAG, "onClick: clicked position " + position);
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickInterface.onItemSelected(ip_list.get(position));
                        }
                    }
                }
            });
        }

    }

    /**
     * The host receives the card's IP string, not its position, for both a tap and a long press.
     */
    public interface OnItemClickInterface {
        void onItemSelected(String ip);

        void onLongPress(String ip);
    }

}
