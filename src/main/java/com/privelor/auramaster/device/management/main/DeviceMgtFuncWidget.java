/*
 * Builds the device-management function panel and wires its two entries to open list screens.
 * render inflates the layout and then attaches click listeners, so the returned view is ready to
 * use. Each listener first checks the stored current home. If that is 0, it shows a long toast and
 * opens nothing; otherwise it starts the matching activity with an int "type" extra from
 * DeviceListTypePage.
 */
package com.privelor.auramaster.device.management.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.list.activity.DeviceMgtListActivity;
import com.privelor.auramaster.device.management.list.activity.DeviceSubZigbeeActivity;
import com.privelor.auramaster.device.management.list.tag.DeviceListTypePage;
import com.privelor.auramaster.resource.HomeModel;

public class DeviceMgtFuncWidget {

    public final View render(Context context) {
        // Inflating with a null parent and attachToRoot false means the caller must add the
        // returned view to a hierarchy itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.device_mgt_view_func, null, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.tvDeviceList).setOnClickListener(v -> {
            // The check runs on every click, so a home chosen after rendering is picked up without
            // building the view again.
            if(HomeModel.getCurrentHome(v.getContext()) == 0){
                Toast.makeText(rootView.getContext(),rootView.getContext().getString(R.string.home_current_home_tips),Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(v.getContext(), DeviceMgtListActivity.class);
            intent.putExtra("type", DeviceListTypePage.NORMAL_DEVICE_LIST);
            v.getContext().startActivity(intent);
        });
        rootView.findViewById(R.id.tv_zb_gateway_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(HomeModel.getCurrentHome(v.getContext()) == 0){
                    Toast.makeText(rootView.getContext(),rootView.getContext().getString(R.string.home_current_home_tips),Toast.LENGTH_LONG).show();
                    return;
                }
                // Gateways open DeviceSubZigbeeActivity rather than the general list activity.
                Intent intent = new Intent(v.getContext(), DeviceSubZigbeeActivity.class);
                intent.putExtra("type", DeviceListTypePage.ZIGBEE_GATEWAY_LIST);
                v.getContext().startActivity(intent);
            }
        });
    }
}
