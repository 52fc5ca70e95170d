package com.privelor.auramaster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privelor.auramaster.R;

/**
 * Shown in the KNX add flow once the controller has saved a device (AddKNXDeviceFrag). It offers
 * to test the new device (TestDeviceFragment) or to go back to the floor/room summary.
 */
public class DeviceAddnSuccessfulFrag extends Fragment implements View.OnClickListener {

    private static final String ARG_ID = "appliance_id";
    private static final String ARG_TYPE = "type";
    private static final String ARG_IP = "controller_ip";

    private String applianceId;
    private String type;
    private String controllerIp;

    public DeviceAddnSuccessfulFrag() {
        // Required empty public constructor
    }

    /**
     * @param applianceId the endpoint id the controller returned for the new device
     * @param type        the device type picked in the form (Light, Curtain, Switch_scene)
     * @param controllerIp the controller the device was added to
     */
    public static DeviceAddnSuccessfulFrag newInstance(String applianceId, String type, String controllerIp) {
        DeviceAddnSuccessfulFrag fragment = new DeviceAddnSuccessfulFrag();
        Bundle args = new Bundle();
        args.putString(ARG_ID, applianceId);
        args.putString(ARG_TYPE, type);
        args.putString(ARG_IP, controllerIp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            applianceId = getArguments().getString(ARG_ID);
            type = getArguments().getString(ARG_TYPE);
            controllerIp = getArguments().getString(ARG_IP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_addn_successful, container, false);
        TextView message = view.findViewById(R.id.added_message);
        message.setText(getString(R.string.device_added_successfully, type == null ? "" : type));
        Button test = view.findViewById(R.id.test_device);
        Button done = view.findViewById(R.id.added_done);
        test.setOnClickListener(this);
        done.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.test_device) {
            loadFragment(TestDeviceFragment.newInstance(applianceId, type, controllerIp), "TestDeviceFragment");
        } else if (view.getId() == R.id.added_done) {
            // Back from the summary must not return into the add flow.
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            for (int i = manager.getBackStackEntryCount(); i > 0; i--) {
                manager.popBackStack();
            }
            loadFragment(FloorRoomSummary.newInstance(controllerIp), "FloorRoomSummary");
        }
    }

    private void loadFragment(Fragment fragment, String tag) {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.container_addition, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
