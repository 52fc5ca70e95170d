/*
 * Feeds a list widget with one text row per name. Rows the framework hands back for reuse keep
 * their holder in the row's tag.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelor.auramaster.R;

import java.util.ArrayList;

public class BleAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<String> name;

    public BleAdapter(Context context, ArrayList<String> name){
        this.context = context;
        this.name = name;

    }

    @Override
    public int getCount() {
        return name.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the name, so callers wanting the text must read the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int positiion, View view, ViewGroup parent) {
        ViewHolder holder;
        View rowView = view;
        // Only a fresh row is inflated and has its image hidden. A reused row already carries its
        // holder and its hidden image, so only the text is reset below.
        if(view==null){
            holder = new ViewHolder();
            LayoutInflater  inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.bluetooth_list, parent, false);
            holder.txtName = (TextView) rowView.findViewById(R.id.ble_name);
            holder.info = (ImageView)rowView.findViewById(R.id.ble_image);
            holder.info.setVisibility(View.GONE);
            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) rowView.getTag();
        }
        holder.txtName.setText(name.get(positiion));
        return rowView;
    }

    static class ViewHolder {
        ImageView info;
        TextView txtName;

    }



}
