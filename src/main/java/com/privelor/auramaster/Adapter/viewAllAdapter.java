/*
 * Lists ViewAllData items as cards showing a name, a status line, an image and a favourite toggle.
 * On each bind the status text is replaced by ON or OFF, based on the power value the database
 * holds for the item's endpoint id. The favourite button is marked from the favDevices object in a
 * local favJson.json file. Toggling the button updates ViewAllScenesActivity's static favourite
 * state and file. Tapping the card shows a progress bar and hands the row to clickInterface.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentHostCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.Interface.ItemClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.ui.Activity.ViewAllScenesActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class viewAllAdapter extends RecyclerView.Adapter<viewAllAdapter.ViewHolder> {
    List<ViewAllData> list;
    Context context;
    ItemClickInterface clickInterface;
    ReadWrite readWrite;
    static List<ViewAllData> favList;
    /**
     * Base name of the favourites file in the FavJson folder. The existence check uses it bare,
     * and the read adds ".json".
     */
    static String file_name = "favJson";
    FragmentHostCallback<?> mHost;
    int isVisible;
    /**
     * Fetched once per adapter. It may be null, in which case every row keeps its text2 status.
     */
    private final DatabaseHandler databaseHandler = AuraApplication.getNewDatabaseHelper();
    private final String TAG = viewAllAdapter.class.getSimpleName();

    public viewAllAdapter(List<ViewAllData> list, Context context, ItemClickInterface clickInterface) {
        this.list = list;
        this.context = context;
        this.clickInterface = clickInterface;
        System.out.println("called adapter");
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_view_all_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.header.setText(list.get(position).getEndpoints().getName());
        holder.item.setText(list.get(position).text2);
        holder.image.setImageResource(list.get(position).imageId);
        // Power "1" in any letter case shows ON, and any other non-null value shows OFF. No stored
        // value leaves text2 in place, and a failed lookup is logged and also leaves text2.
        if (databaseHandler != null) {
            try {
                String id = list.get(position).getEndpoints().getId();
                String power = databaseHandler.getPower(id);
                if (power != null) {
                    if (power.equalsIgnoreCase("1")) {
                        Log.i(TAG, "onBindViewHolder: power is 1");
                        holder.item.setText("ON");
                    } else {
                        Log.i(TAG, "onBindViewHolder: power is:" + power);
                        holder.item.setText("OFF");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The favourites folder and file are checked, read and parsed again on each bind.
        readWrite = new ReadWrite();
        if (readWrite.isFolderPresent(context, "FavJson")) {
            Log.i("TAG", "Folder checked");
            if (readWrite.isMacFileExists(context, file_name, "FavJson")) {
                Log.i("TAG", "file exists");
                String favJsonContent = readWrite.readMacJson(context, file_name + ".json", "FavJson");
                Log.i("TAG", "onReceive: local fav json" + favJsonContent);
                if (favJsonContent != null) {
                    if (favJsonContent.length() > 0) {
                        try {
                            Log.i("TAG", "FavJson: local" + favJsonContent);

                            Log.i("TAG", "FavJson: mac file present");
                            // Expects a top-level "favDevices" object whose keys are endpoint ids.
                            // A missing key or malformed JSON throws, and the exception is only
                            // logged.
                            JSONObject localObj = new JSONObject(favJsonContent);
                            JSONObject favDeviceObj = localObj.getJSONObject("favDevices");


                            String device_Id = list.get(position).getEndpoints().getId();

                            Log.i("TAG", String.valueOf(favDeviceObj.length()));
                            // An empty favDevices and an id absent from it both clear the button.
                            // For example, favDevices {"12": ...} selects only the row whose id is
                            // "12".
                            if (favDeviceObj.length() > 0) {
                                if (favDeviceObj.has(device_Id)) {
                                    Log.i("TAG", "onBindViewHolder: true ");
                                    holder.favBtn.setSelected(true);
                                } else {
                                    Log.i("TAG", "onBindViewHolder: false ");
                                    holder.favBtn.setSelected(false);
                                }
                            } else {
                                Log.i("TAG", "onBindViewHolder: false ");
                                holder.favBtn.setSelected(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // With no file, or no folder (below), the row is treated as not a favourite.
                Log.i("TAG", "file does not exist");
                Log.i("TAG", "onBindViewHolder: false ");
                holder.favBtn.setSelected(false);
            }
        } else {
            Log.i("TAG", "folder does not exist");
            Log.i("TAG", "onBindViewHolder: false ");
            holder.favBtn.setSelected(false);
        }
        // The listener captures the position from this bind. The button's current selected state
        // decides whether this tap removes or adds the favourite.
        holder.favBtn.setOnClickListener(view -> {
            if (holder.favBtn.isSelected()) {
                Log.i("TAG", "onBindViewHolder: to remove");
                list.get(position).setFavStatus(false);
                holder.favBtn.setSelected(false);
                // Removal updates the item's flag and the button, then ViewAllScenesActivity's
                // static status, favourite list and JSON file, in that order.
                ViewAllScenesActivity.setStatusRemove(list.get(position).getEndpoints().getId());
            ViewAllScenesActivity.removeFavouriteDevice(list.get(position).getEndpoints());

                try {
                    ViewAllScenesActivity.removeFromJsonFile(list.get(position).getEndpoints(),
                            list.get(position).imageId, list.get(position).getEndpoints().getName(), list.get(position).getEndpoints().getRoomname());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("TAG", "onBindViewHolder: to add");
                list.get(position).setFavStatus(true);
                holder.favBtn.setSelected(true);
                // Adding mirrors removal; addtoJsonfile receives 0 as its last argument.
                ViewAllScenesActivity.setStatus1(list.get(position).getEndpoints().getId());
                ViewAllScenesActivity.addFavouriteDevices(list.get(position).getEndpoints(),
                        list.get(position).imageId, list.get(position).getEndpoints().getName(), list.get(position).getEndpoints().getRoomname());
                ViewAllScenesActivity.addtoJsonfile(list.get(position).getEndpoints(), list.get(position).imageId,
                        list.get(position).getEndpoints().getName(), list.get(position).getEndpoints().getRoomname(), 0);
            }

        });

        holder.scence_layout.setOnClickListener(view -> {
            // The bar is shown before the callback receives the holder. progressBar is public, so
            // code holding the holder can reach it.
            holder.progressBar.setVisibility(View.VISIBLE);
            clickInterface.itemviewOnClick(position, holder);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView header, item;
        ImageView image;
        Button favBtn;
        ConstraintLayout scence_layout;
        public ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            favBtn = (Button) itemView.findViewById(R.id.favs_button);
            image = (ImageView) itemView.findViewById(R.id.image_view_all);
            header = (TextView) itemView.findViewById(R.id.device_name_textbox);
            item = (TextView) itemView.findViewById(R.id.view_all_capability);
            scence_layout = (ConstraintLayout) itemView.findViewById(R.id.view_all_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar3);
        }
    }
}
