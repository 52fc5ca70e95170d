/*
 * Shows the controller, its IP and the target floor and room for adding a device, and opens
 * AddKNXDeviceFrag when the device row is tapped. onCreate reads the five arguments. The type
 * argument then decides what the labels show and whether tapping navigates. Only "add_device" mode
 * fills labels from the arguments and navigates.
 */
package com.privelor.auramaster.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privelor.auramaster.R;
import com.privelor.auramaster.model.KNXEditModel;

public class DeviceAddLayoutFrag extends Fragment {

    private static final String TAG = DeviceAddLayoutFrag.class.getSimpleName();
    // the fragment initialization parameters

    private static final String ARG_PARAM1 = "param1";
    /**
     * Arguments map in order: param1 controller name, param2 controller IP, param3 floor, param4
     * room, param5 type.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    TextView device_name,controller_name;
    TextView aura_controller_ip;
    TextView floor_room;
    /**
     * The labels come from this model only when type is not "add_device" and the model is
     * non-null.
     */
    KNXEditModel knxEditModel;
    String controller,knx_cont;

    String controller_ip,type;
    String floor,room;


    public DeviceAddLayoutFrag() {
        // Required empty public constructor
    }



    public static DeviceAddLayoutFrag newInstance( String param1, String param2, String param3, String param4, String param5) {
        DeviceAddLayoutFrag fragment = new DeviceAddLayoutFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        args.putString(ARG_PARAM5, param5);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            controller = getArguments().getString(ARG_PARAM1);
            controller_ip = getArguments().getString(ARG_PARAM2);
            floor = getArguments().getString(ARG_PARAM3);
            room = getArguments().getString(ARG_PARAM4);
            Log.i(TAG, "onCreate: "+controller_ip);
            type = getArguments().getString(ARG_PARAM5);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_add_layout, container, false);
        device_name=view.findViewById(R.id.add_device);
        controller_name=view.findViewById(R.id.aura_controller);
        aura_controller_ip=view.findViewById(R.id.aura_controller_ip);
        floor_room = view.findViewById(R.id.floor_room_name);
        // type must be non-null, since equalsIgnoreCase is called on it here and in the click
        // handler.
        if(type.equalsIgnoreCase("add_device")) {
            if (controller != null) {
                controller_name.setText(controller);
            }
            if (controller_ip != null) {
                aura_controller_ip.setText(controller_ip);
            }

            if (floor != null&& room!=null) {
                // Needs both floor and room; floor "1" and room "Hall" give "Add Device on Floor
                // 1, " then a line break and " Room : Hall".
                floor_room.setText("Add Device on Floor "+floor+", \n Room : "+room);
            }
        }else {
            if (knxEditModel != null) {
                floor_room.setText("Add Device on Floor "+knxEditModel.getFloor()+", \n Room : "+knxEditModel.getRoomname());
                controller_name.setText(knxEditModel.getDevicename());

            }
        }


        // Outside "add_device" mode the tap does nothing.
        device_name.setOnClickListener((v)->{
            if(type.equalsIgnoreCase("add_device")) {
                // The controller IP, floor, room and type are passed on, so the next screen adds
                // to the same place.
                loadFragment(AddKNXDeviceFrag.newInstance(controller_ip, floor, room, type), "AddKNXDeviceFrag");
            }
        });
        return view;
    }
    /**
     * Replaces whatever is in container_addition and adds the change to the back stack under the
     * tag, so Back returns here.
     */
    private void loadFragment(Fragment fragment,String tag) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.container_addition,fragment, tag)
                .addToBackStack(tag)
                .commit();
    }


}
