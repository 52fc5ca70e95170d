/*
 * Lists action types by name and opens a screen for the tapped row, chosen only by its position.
 * Rows 0 and 1 both open SenseDevicesTypeActivity with action 22 and the location name, and differ
 * only in sense_type, 11 or 12. Row 2 opens AddSchedule with no extras.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.TypesModel;
import com.privelor.auramaster.ui.Activity.AuraSense.AddSchedule;
import com.privelor.auramaster.ui.Activity.AuraSense.SenseDevicesTypeActivity;

import java.util.ArrayList;

public class SelectActionAdapter extends RecyclerView.Adapter<SelectActionAdapter.ViewHolder> {
    Context context;
    ArrayList<TypesModel> types;
    /**
     * Passed unchanged to SenseDevicesTypeActivity as location_name; AddSchedule does not receive
     * it.
     */
    String location;

    public SelectActionAdapter(Context context, ArrayList<TypesModel> types, String location) {
        this.context=context;
        this.types=types;
        this.location=location;
    }

    @NonNull
    @Override
    public SelectActionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_select_action_type,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TypesModel model = types.get(position);
        holder.textView.setText(model.getName());

    }

    @Override
    public int getItemCount() {

        return types.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);


            textView=itemView.findViewById(R.id.type_name);
            itemView.setOnClickListener(this);
            itemView.setClickable(true);
        }

        @Override
        public void onClick(View view) {

            int pos=getBindingAdapterPosition();
            // Any other position, including NO_POSITION (-1) while the item is being removed,
            // matches no case, and the tap does nothing. The type names are never checked, so the
            // order of the types list decides which screen each row opens.
            switch (pos)
            {
                case 0:
                        Intent intent = new Intent(context, SenseDevicesTypeActivity.class);
                        intent.putExtra("action", 22);
                        intent.putExtra("location_name",location);
                        intent.putExtra("sense_type",11);
                       // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                       // and these intents do not set it, so the adapter expects an Activity
                       // context.
                       context.startActivity(intent);
                    break;
                case 1:
                    Intent intent1 = new Intent(context, SenseDevicesTypeActivity.class);
                    intent1.putExtra("action", 22);
                    intent1.putExtra("location_name",location);
                    intent1.putExtra("sense_type",12);
                    context.startActivity(intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent(context, AddSchedule.class);
                    context.startActivity(intent2);
                    break;

            }
        }
    }
}
