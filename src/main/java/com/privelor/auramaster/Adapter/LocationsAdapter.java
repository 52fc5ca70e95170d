/*
 * Shows location names as a single-choice list, with a check image on the chosen row.
 * checkedPosition holds the choice and is shared by all holders. A tap moves the choice, asks the
 * old row to rebind so its check hides, and shows the tapped row's check directly. The tap also
 * reports the tapped name to an optional LocationListener.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;

import java.util.ArrayList;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.MyViewHolder> {

    Context context;
    ArrayList<String> locationList;
    LocationListener locationListener;
    /**
     * -1 means nothing is chosen yet, so every row hides its check.
     */
    private int checkedPosition = -1;
    SharedPreferences sharedPref;

    public LocationsAdapter(Context context, ArrayList<String> locationList) {
        this.context = context;
        this.locationList = locationList;
    }

    public void setLocationListener(LocationListener locationListener){
        this.locationListener = locationListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_location_list, parent, false);
        sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.location_names.setTag(position);
        holder.location_names.setText(locationList.get(position));
        Log.i("TAG", "onBindViewHolder: binding adapter pos  "+ holder.getBindingAdapterPosition());
        Log.i("TAG", "onBindViewHolder: checked pos "+checkedPosition);

        // A row shows the check only when its current adapter position equals checkedPosition.
        if (checkedPosition == -1) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            if (checkedPosition == holder.getBindingAdapterPosition()){
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView location_names;
        ImageView imageView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            location_names = itemView.findViewById(R.id.location_name);
            imageView = itemView.findViewById(R.id.itemCheckBox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    /* Update recycler view */
                    if (checkedPosition != getBindingAdapterPosition()) {
                        // Rebinding the old row hides its check. For example, with row 2 checked,
                        // a tap on row 5 rebinds row 2 and sets checkedPosition to 5. Tapping the
                        // row that is already checked skips this step.
                        notifyItemChanged(checkedPosition);
                        checkedPosition = getBindingAdapterPosition();
                    }
                    // The tapped row's check is shown here at once rather than through a rebind.
                    imageView.setVisibility(View.VISIBLE);

                    // The listener is optional. It gets the tapped name on every tap.
                    if (locationListener != null) {
                        locationListener.locationList(locationList.get(getBindingAdapterPosition()));
                        Log.i("TAG", "onClick: "+locationList.get(getBindingAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Receives the name of each tapped location.
     */
    public interface LocationListener {
        void locationList(String location);
    }
}
