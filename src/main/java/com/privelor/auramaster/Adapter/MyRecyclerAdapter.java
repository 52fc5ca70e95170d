/*
 * Shows notifications, one card per NotificationModel, with its name, message, and floor and room
 * labels. onCreateViewHolder always inflates notification_list into a VHItem, and onBindViewHolder
 * fills that holder from the model at the same index. The constructor also stores the date 24
 * hours before now, formatted as dd/MM/yyyy, in yestr.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.ListItem;
import com.privelor.auramaster.newModel.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;

    Context context;
    List<NotificationModel> notificationModels;
    List<ListItem> list;
    private boolean expandable = true;

    private final String yestr;
    private VHItem VHitem;

    public MyRecyclerAdapter(View view, Context context, List<NotificationModel> notificationModels) {
        this.context = context;
        this.notificationModels = notificationModels;

        // The int product is 86,400,000, well within int range, so it does not overflow; the
        // formatter uses the device's default time zone to turn that instant into a calendar date.
        Date date = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        yestr = formatter.format(date);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_list, viewGroup, false);
        return new VHItem(view);


    }

    private void apply() {

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only VHItem holders are filled in; any other holder is only logged.
        if (viewHolder instanceof VHItem) {
            VHItem VHitem = (VHItem) viewHolder;
            VHitem.name.setText(notificationModels.get(i).getName());
            VHitem.message.setText(notificationModels.get(i).getMessage());
            // The labels join fixed English prefixes to the values, so a floor value of 2 shows
            // "Floor : 2".
            VHitem.floor.setText("Floor : " + notificationModels.get(i).getFloor());
            VHitem.room.setText("Room : " + notificationModels.get(i).getRoom());
        } else {

            Log.d("TAG", "onBindViewHolder: " + "do nothing");
        }

    }

    @Override
    public int getItemCount() {

        // The row count is read live from the notification list, so changes to that list show
        // after a notify call.
        return notificationModels.size();
    }


    /**
     * Finds the card views once, at creation; a tap on a row only writes a log line.
     */
    public static class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, message, floor, room, time;
        ImageView icon_type;
        View top, bottom;
        CardView cardView;

        VHItem(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            message = (TextView) itemView.findViewById(R.id.message_);
            floor = itemView.findViewById(R.id.floor_no);
            room = itemView.findViewById(R.id.room_name);
            time = (TextView) itemView.findViewById(R.id.time_data);
            icon_type = (ImageView) itemView.findViewById(R.id.image);
            top = itemView.findViewById(R.id.top_view);
            bottom = itemView.findViewById(R.id.bottom_view);
            cardView = (CardView) itemView.findViewById(R.id.notification_card);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.i(AuraApplication.TAG, "onClick: clicked");
        }
    }

    /**
     * Header row holder with a title text and a header view, both looked up by id.
     */
    public static class VHHeader extends RecyclerView.ViewHolder {
        TextView txtTitle;
        View header;

        VHHeader(View itemView) {
            super(itemView);
            this.txtTitle = (TextView) itemView.findViewById(R.id.txtHeader);
            header = itemView.findViewById(R.id.header_view);
        }
    }
}
