/*
 * Backs a ListView with two row kinds. Row 1 shows its list item with the first security entry.
 * Every other row shows its item with an editable field, and text typed there goes into the static
 * ssid or password. Because those fields are static, the values entered remain available after the
 * list goes away, across all instances of the adapter. getView inflates a new row on every call
 * and picks the layout from getItemViewType.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privelor.auramaster.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    private List list;
    private Context context;
    private String data;
    private List<String> security;
    /**
     * TYPE_ITEM1 is used only for position 1; all other positions use TYPE_ITEM2.
     */
    private static final int TYPE_ITEM1 = 0;
    private static final int TYPE_ITEM2 = 1;
    int type;
    /**
     * Written by the text watchers: the field at position 0 sets ssid, and any other editable
     * field sets password.
     */
    public static String ssid;
    public static String password;

    public ListViewAdapter(Context context, List list, ArrayList<String> security) {
        this.context = context;
        this.list = list;
        this.security = security;
    }

    /**
     * Sets only data; list and security stay unset.
     */
    public ListViewAdapter(Context context, String data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1, 2 give types 1, 0, 1: only the second row gets the security layout.
        if (position == 1) {
            type = TYPE_ITEM1;
        } else {
            type = TYPE_ITEM2;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View vi = convertView;
        int type = getItemViewType(position);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (type == TYPE_ITEM1) {
            ViewHolderFirst viewHolderFirst = new ViewHolderFirst();
            vi = mInflater.inflate(
                    R.layout.security_list, null);

            viewHolderFirst.name1 = vi
                    .findViewById(R.id.name);
            viewHolderFirst.securityname = vi
                    .findViewById(R.id.security_name);

            viewHolderFirst.name1.setText(list.get(position).toString());
            // Always shows the first security entry, so security needs at least one element
            // whenever row 1 is shown.
            viewHolderFirst.securityname.setText(security.get(0));
        } else {
            final ViewHolder holder = new ViewHolder();
            vi = mInflater.inflate(
                    R.layout.others_listview, null);
            holder.name = vi
                    .findViewById(R.id.name);
            holder.caption = vi
                    .findViewById(R.id.text);
            // The position goes into the tag and then becomes the field's view id. The watcher
            // reads that id to know which value it is editing; for example, the first row's field
            // gets id 0 and writes ssid.
            holder.caption.setTag(position);
            holder.name.setText(list.get(position).toString());

            vi.setTag(holder);
            int pos = (Integer) holder.caption.getTag();
            holder.caption.setId(pos);
            holder.caption.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    Log.i("TAG", "afterTextChanged");

                    int pos = holder.caption.getId();
                    EditText tempCap = holder.caption;
                    Log.i("TAG", "onTextChanged:1 field " + pos);

                    // Non-empty text is stored as typed. Emptying the field shows a toast and
                    // stores the literal text "null" in the matching value.
                    if (tempCap.getText().toString().length() > 0) {
                        if (pos == 0) {
                            ssid = tempCap.getText().toString();
                        } else {
                            password = tempCap.getText().toString();
                        }
                        Log.i("TAG", "onTextChanged: field " + pos);
                    } else {
                        Toast.makeText(context, "Please enter some value", Toast.LENGTH_SHORT).show();
                        if (pos == 0) {
                            ssid = "null";
                        }else {
                            password = "null";
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    int pos = holder.caption.getId();
                    EditText tempCap = holder.caption;

                }
            });

        }
        return vi;
    }
}
