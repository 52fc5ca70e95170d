/*
 * Shows one room's KNX devices and handles their removal. newInstance puts the device list, the
 * floor, the room name and the controller IP into arguments, and onCreate copies them into fields.
 * The nested DevicesAdapter shares the fragment's devices list, so a removal edits that list and
 * then notifies the adapter. The flow runs from a row tap to the sheet, back through
 * onEventListener to a confirmation dialog, then to removeAppliance's Volley POST. On a success
 * reply the row is dropped. The attach flag, set in onAttach and cleared in onDetach, makes late
 * Volley replies skip any UI work once the fragment has left its activity.
 */
package com.privelor.auramaster.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privelor.auramaster.Api.VolleySingleton;
import com.privelor.auramaster.Interface.OnDeviceClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.KNXEditModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KNX devices of one room, opened from a room row of FloorRoomSummary. A tap opens
 * TestEditRemoveBottomSheet for the device (test, edit, remove); Remove comes back here through
 * onEventListener, asks for confirmation and deletes the appliance on the controller.
 */
public class DevicesSummary extends Fragment implements OnDeviceClickInterface {

    private static final String TAG = "DevicesSummary";
    private static final String ARG_LIST = "devices";
    private static final String ARG_FLOOR = "floor";
    private static final String ARG_ROOM = "room";
    private static final String ARG_IP = "controller_ip";

    /**
     * Starts empty, so missing arguments give an empty list and the empty text. onCreate replaces
     * it with a copy, and that same object is then handed to the adapter.
     */
    private ArrayList<KNXEditModel> devices = new ArrayList<>();
    /**
     * An Integer so that "no floor" can be null; the title then shows the room name alone.
     */
    private Integer floor;
    private String roomName;
    private String controllerIp;
    private DevicesAdapter adapter;
    private TextView emptyText;
    /**
     * True only between onAttach and onDetach. Reply callbacks check it before calling
     * requireContext, which throws once the fragment is detached.
     */
    private boolean attach;

    public DevicesSummary() {
        // Required empty public constructor
    }

    /**
     * @param list         the room's devices
     * @param floor        the floor number
     * @param roomName     the room's name, as FloorRoomSummary passes it
     * @param controllerIp the controller that holds the devices
     */
    public static DevicesSummary newInstance(ArrayList<KNXEditModel> list, Integer floor, String roomName, String controllerIp) {
        DevicesSummary fragment = new DevicesSummary();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_LIST, list);
        // Bundle.putInt cannot take null, so the key is left out and onCreate tests for it with
        // containsKey.
        if (floor != null) {
            args.putInt(ARG_FLOOR, floor);
        }
        args.putString(ARG_ROOM, roomName);
        args.putString(ARG_IP, controllerIp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ArrayList<KNXEditModel> list = getArguments().getParcelableArrayList(ARG_LIST);
            if (list != null) {
                // A new list, which removeAppliance edits, rather than the list read back from the
                // arguments.
                devices = new ArrayList<>(list);
            }
            // When the key is absent, floor stays null.
            floor = getArguments().containsKey(ARG_FLOOR) ? getArguments().getInt(ARG_FLOOR) : null;
            roomName = getArguments().getString(ARG_ROOM);
            controllerIp = getArguments().getString(ARG_IP);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices_summary, container, false);
        TextView title = view.findViewById(R.id.devices_summary_title);
        // With floor 2 and room "Kitchen", the title is floor_room_title formatted with 2 and
        // "Kitchen"; with no floor it is just "Kitchen".
        title.setText(floor == null ? roomName : getString(R.string.floor_room_title, floor, roomName));
        emptyText = view.findViewById(R.id.devices_summary_empty);
        RecyclerView recyclerView = view.findViewById(R.id.devices_summary_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new DevicesAdapter(devices, this);
        recyclerView.setAdapter(adapter);
        // Needs emptyText, so it runs only after the view lookup; removeAppliance calls it again
        // after each removal.
        showEmpty();
        return view;
    }

    private void showEmpty() {
        emptyText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRecyclerViewClick(KNXEditModel knxEditModel, int position) {
        // This fragment is passed as the listener, so Remove in the sheet calls onEventListener
        // here.
        new TestEditRemoveBottomSheet(knxEditModel, this)
                .show(requireActivity().getSupportFragmentManager(), "TestEditRemoveBottomSheet");
    }

    /**
     * Remove was picked in the sheet for this device.
     */
    @Override
    public void onEventListener(KNXEditModel knxEditModel) {
        // A null root is passed because the AlertDialog supplies the parent for the custom view.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.remove_end_device_dialog_box, null);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(view).setCancelable(true).create();
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        Button remove = view.findViewById(R.id.btnRemove);
        Button cancel = view.findViewById(R.id.btnCancel);
        title.setText(getString(R.string.remove_device_title, knxEditModel.getName()));
        message.setText(R.string.remove_device_message);
        cancel.setOnClickListener(v -> dialog.dismiss());
        // The dialog closes before the request is sent; the result is reported later by a toast.
        remove.setOnClickListener(v -> {
            dialog.dismiss();
            removeAppliance(knxEditModel);
        });
        dialog.show();
    }

    /**
     * Sends {"config":{"module-name":"knx","payload":{"delete-appliance":{"appliance-id":id}}}} to the
     * controller, and drops the row once it answers with success.
     */
    private void removeAppliance(KNXEditModel model) {
        // Without a controller address, nothing is sent and no message is shown.
        if (controllerIp == null) {
            return;
        }
        try {
            JSONObject request = new JSONObject();
            JSONObject config = new JSONObject();
            JSONObject payload = new JSONObject();
            JSONObject delete = new JSONObject();
            delete.put("appliance-id", model.getId());
            payload.put("delete-appliance", delete);
            config.put("module-name", "knx");
            config.put("payload", payload);
            request.put("config", config);
            // Plain HTTP to port 9980 on the controller.
            String url = "http://" + controllerIp + ":9980/api/0000/auc";
            VolleySingleton.getInstance(requireContext()).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, request, response -> {
                if (!attach) {
                    return;
                }
                // optBoolean gives false when "success" is missing or not a boolean, so such a
                // reply counts as a failure.
                if (response.optBoolean("success")) {
                    // Removes the same KNXEditModel object that the tapped row came from, then
                    // redraws. The adapter holds this list, so it sees the change at once.
                    devices.remove(model);
                    adapter.notifyDataSetChanged();
                    showEmpty();
                    Toast.makeText(requireContext(), getString(R.string.device_removed, model.getName()), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireContext(), R.string.remove_device_failed, Toast.LENGTH_SHORT).show();
                }
            }, error -> {
                // Errors are logged even when the fragment is detached; only the toast needs the
                // attach check.
                Log.e(TAG, "removeAppliance: ", error);
                if (attach) {
                    Toast.makeText(requireContext(), R.string.remove_device_failed, Toast.LENGTH_SHORT).show();
                }
            }));
        } catch (JSONException e) {
            // Only the JSON building can throw here; in that case no request is queued and the
            // user sees nothing.
            Log.e(TAG, "removeAppliance: ", e);
        }
    }

    @Override
    public void onAttach(@NonNull android.content.Context context) {
        super.onAttach(context);
        attach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attach = false;
    }

    /**
     * One row per device: its name, and its type below.
     */
    static class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.Holder> {
        /**
         * The fragment's own list, not a copy, so the fragment's removals show up here after
         * notifyDataSetChanged.
         */
        private final ArrayList<KNXEditModel> devices;
        private final OnDeviceClickInterface clickInterface;

        DevicesAdapter(ArrayList<KNXEditModel> devices, OnDeviceClickInterface clickInterface) {
            this.devices = devices;
            this.clickInterface = clickInterface;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The platform's two-line row layout, whose text1 and text2 views Holder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            Holder holder = new Holder(view);
            view.setOnClickListener(v -> {
                // The position is read at tap time, not at bind time, so it stays right after rows
                // are removed. It is NO_POSITION while the holder is not bound to the adapter, and
                // such taps are ignored.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    clickInterface.onRecyclerViewClick(devices.get(position), position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.name.setText(devices.get(position).getName());
            holder.type.setText(devices.get(position).getType());
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * Looks up the name and type views once per row view.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView type;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(android.R.id.text1);
                type = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
