/*
 * Shows scene names in card rows, at most ten of them. Each tap on a card passes the row's
 * position and its holder to the ClickInterface supplied in the constructor, which decides what
 * the tap does.
 */
package com.privelor.auramaster.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Interface.ClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Rooms;
import com.privelor.auramaster.newModel.ScenesFragModel;

import java.util.List;

public class LocalScenesAdapter extends RecyclerView.Adapter<LocalScenesAdapter.MyView> {

    private Rooms tr_panel;
    private static final long CLICK_TIME_INTERVAL = 500;
    private List<ScenesFragModel> list;
    private long mLastClickTime = System.currentTimeMillis();
    ClickInterface clickInterface;

    public LocalScenesAdapter(List<ScenesFragModel> list, ClickInterface clickInterface) {
        this.list = list;
        this.clickInterface = clickInterface;
    }
    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_scenes_cardview, parent, false);

        return new MyView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyView holder, final int position) {
        Object tag = holder.textView.getContext();
        // The guard leaves the name unset when the list is null or empty.
        if (list != null && list.size() > 0){
            holder.textView.setText(list.get(position).getScene_name());
        }
        // The lambda captures the position from this bind, so a tap reports the position the row
        // had when it was last bound.
        holder.cardView.setOnClickListener(v -> clickInterface.recyclerviewOnClick(position,holder));
    }

    public class MyView extends RecyclerView.ViewHolder {

        TextView textView;
        public ProgressBar progressBar;
        CardView cardView;

        MyView(View view) {
            super(view);

            textView = view.findViewById(R.id.local_scene_name);
            cardView = view.findViewById(R.id.local_scene_card_view);
        }
    }



    @Override
    public int getItemCount() {
        // Caps the rows at ten, so only the first ten scenes are shown: 14 scenes give 10 rows,
        // and 3 give 3.
        return Math.min(list.size(), 10);
    }
}
