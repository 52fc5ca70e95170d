/*
 * Supplies rows for a list of Wi-Fi entries, each showing a name and a drawable found by its
 * resource name. It keeps the caller's list and signal map by reference rather than copying them.
 * getView inflates a row once and stores a ViewHolder as its tag, so recycled rows skip the view
 * lookups.
 */
package com.privelor.auramaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelor.auramaster.model.WifiData;

import java.util.ArrayList;
import java.util.HashMap;

class WifiAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WifiData> devicelist;
    private HashMap<String, Integer> signal;

    WifiAdapter(Context context, ArrayList<WifiData> devicelist, HashMap<String, Integer> signal) {
        this.context = context;
        this.devicelist = devicelist;
        this.signal = signal;
    }

    @Override
    public int getCount() {
        // The count follows the shared list, so changes made by the caller appear after
        // notifyDataSetChanged.
        return devicelist.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Caches a row's two child views so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        ImageView img;
        TextView txt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.bluetooth_list, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.ble_image);
            holder.txt = (TextView) convertView.findViewById(R.id.ble_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (devicelist.size() > 0) {
                holder.txt.setText(devicelist.get(position).name);
                // Looks up the entry's img string as a drawable name in this package;
                // getIdentifier returns 0 when no drawable has that name.
                int id = context.getResources().getIdentifier(devicelist.get(position).img, "drawable", context.getPackageName());
                holder.img.setImageResource(id);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
