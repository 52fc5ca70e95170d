/*
 * Shows a list of controller address strings as rows and lets the user pick at most one, marking
 * it with a check image. The picked row is kept as an index in checkedPosition, which the row
 * click handler changes and onBindViewHolder reads to decide whether each row shows its check
 * image. Each pick or un-pick goes to the optional SelectControllerListener, with the row's string
 * or with null when the picked row is tapped again.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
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

public class SelectControllersAdapter extends RecyclerView.Adapter<SelectControllersAdapter.MyViewHolder> {

    Context mContext;

    private static final String TAG = SelectControllersAdapter.class.getSimpleName();

    ArrayList<String> deviceData = new ArrayList<>();

    public SelectControllersAdapter(Context context, ArrayList<String> data){
        this.mContext = context;
        this.deviceData = data;
    }
       /**
        * Index of the picked row, or -1 when none is picked. Binding and every holder's click
        * handler share it.
        */
       int checkedPosition = -1;

    SelectControllerListener selectControllerListener;

    public interface SelectControllerListener{
        /**
         * Receives the picked row's string, or null when the pick is cleared.
         */
        void deviceList(String ip);
    }

    public void setDeviceListener(SelectControllerListener listener){
        this.selectControllerListener = listener;
    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_devices_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.ip.setTag(position);

        holder.ip.setText(deviceData.get(position));

        Log.i(TAG, "onBindViewHolder: binding adapter pos  "+holder.getBindingAdapterPosition());

        Log.i(TAG, "onBindViewHolder: checked pos "+checkedPosition);



        // With nothing picked, every row hides its check image. Otherwise only the row whose
        // current position equals checkedPosition shows it, and every other row hides it, so a
        // recycled view does not keep an old mark.
        if ((checkedPosition == -1)) {
            holder.imageView.setVisibility(View.GONE);

        } else {
            if (checkedPosition == holder.getBindingAdapterPosition()) {
                holder.imageView.setVisibility(View.VISIBLE);
            }else holder.imageView.setVisibility(View.GONE);

        }

    }




    @Override
    public int getItemCount() {
        return deviceData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView ip;

        ImageView imageView;

        public MyViewHolder(View view) {
            super(view);

            ip = view.findViewById(R.id.device_ip);


            imageView = view.findViewById(R.id.itemCheckBox);

             view.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Log.i(TAG, "onClick: ");
                     // Tapping a different row first rebinds the previous pick so its check image
                     // is hidden, then stores the new index. For example, with row 2 picked,
                     // tapping row 5 refreshes row 2 and sets checkedPosition to 5.
                     if ((checkedPosition != getBindingAdapterPosition())){
                         notifyItemChanged(checkedPosition);
                         checkedPosition = getBindingAdapterPosition();

                     }else{
                        imageView.setVisibility(View.GONE);
                        checkedPosition = -1;
                        // The listener is told that no device is picked any more.
                        if (selectControllerListener != null) {
                            selectControllerListener.deviceList(null);
                        }
                        return;
                     }
                     // The tapped row shows its mark at once instead of waiting for a rebind.
                     imageView.setVisibility(View.VISIBLE);

                     if(selectControllerListener!=null){
                         selectControllerListener.deviceList(deviceData.get(getBindingAdapterPosition()));

                         Log.i(TAG, "onClick: "+deviceData.get(getBindingAdapterPosition()));
                     }

                 }
             });

        }



    }




}
