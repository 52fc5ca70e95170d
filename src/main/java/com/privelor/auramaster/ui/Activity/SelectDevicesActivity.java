/*
 * Shows the model names from a string-array resource as a checkable list and, when Save is
 * pressed, returns a map from row position to checked state. The map passed in the intent as
 * "check_item" seeds the adapter, and the click listener writes into that same object, so a tap
 * and the redraw of recycled rows agree. Save returns the map under "MESSAGE" with result code
 * 1002 and finishes the activity. The collapsing app bar shows the same title whether it is
 * expanded or collapsed.
 */
package com.privelor.auramaster.ui.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectDevicesActivity extends AppCompatActivity implements View.OnClickListener {
    private ArrayList<Integer> arrayList = new ArrayList<>();
    private ArrayList<Integer> old_position = new ArrayList<>();
    /**
     * Keys are list positions and values are checked states. onCreate replaces this initial map
     * with the one from the intent.
     */
    private HashMap<Integer, Boolean> checked_item = new HashMap<>();
    private CheckedTextView checkedTextView;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_devices);

        Toolbar toolbar = findViewById(R.id.toolbar);
        save = findViewById(R.id.save_devices);
        save.setOnClickListener(this);
        Intent i = getIntent();
        old_position = i.getIntegerArrayListExtra("old_position");

        // Unchecked cast of the extra. The adapter and the click listener then share this one map
        // object.
        checked_item = (HashMap<Integer, Boolean>) i.getSerializableExtra("check_item");

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        // The listener keeps isShow and scrollRange as its own state across callbacks.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is measured once, on the first callback, and reused afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Fully collapsed when the offset cancels the range. For example, a range of 300
                // and an offset of -300 give 0.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(getResources().getString(R.string.devices));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(getResources().getString(R.string.devices));
                    isShow = false;
                }
            }
        });
        final String[] device_list = getResources().getStringArray(R.array.model);
        ListView list_device = findViewById(R.id.select_device_list);
        list_device.setNestedScrollingEnabled(true);
        // The adapter reads the model array again and takes the checked map as its state.
        CustomDeviceAdapter customDeviceAdapter = new CustomDeviceAdapter(getApplicationContext(), getResources().getStringArray(R.array.model), checked_item);
        list_device.setAdapter(customDeviceAdapter);

        list_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is the same index that getView uses as the map key, so the stored
                // state matches the row drawn later.
                checkedTextView = view.findViewById(R.id.device_checkedtext);

                // Toggle the tapped row and remember its state by position
                if (checkedTextView.isChecked()) {
                    checkedTextView.setChecked(false);
                    checked_item.put(position, false);

                } else {
                    checkedTextView.setChecked(true);
                    checked_item.put(position, true);

                }

            }
        });

    }

    /**
     * Binds one CheckedTextView per model name and caches it in a ViewHolder stored in the row's
     * tag.
     */
    private static class CustomDeviceAdapter extends BaseAdapter {

        private String[] stringArray;
        private ArrayList<Integer> old_position;
        private HashMap<Integer, Boolean> checked_item = new HashMap<>();

        private Context context;
        private final LayoutInflater inflter;

        /**
         * The map passed as old_position is stored as checked_item, so the adapter reads the
         * activity's live map.
         */
        CustomDeviceAdapter(Context context, String[] stringArray, HashMap<Integer, Boolean> old_position) {


            this.stringArray = stringArray;
            this.context = context;
            this.checked_item = old_position;
            inflter = (LayoutInflater.from(context));
        }


        @Override
        public int getCount() {
            // Rows run from 0 to length minus 1, which gives the range of keys the map can hold.
            return stringArray.length;
        }

        @Override
        public Object getItem(int i) {
            return stringArray[i];
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        static class ViewHolder {
            CheckedTextView checkedTextView;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            // A recycled view still shows the last row's check state, so every path below sets it
            // explicitly.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflter.inflate(R.layout.checktextview_item, null);
                viewHolder.checkedTextView = view.findViewById(R.id.device_checkedtext);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // An empty map shows every row unchecked. Once the map holds any entry, a shown
            // position with no entry also shows unchecked.
            if (checked_item.size() > 0) {

                // Using Boolean.TRUE.equals treats a missing key (null) as unchecked without
                // unboxing null.
                if (Boolean.TRUE.equals(checked_item.get(i))) {
                    viewHolder.checkedTextView.setChecked(true);
                } else {
                    viewHolder.checkedTextView.setChecked(false);
                }
            } else {
                viewHolder.checkedTextView.setChecked(false);
            }


            // Text is set on every bind because recycled rows keep the previous label.
            viewHolder.checkedTextView.setText(stringArray[i]);

            return view;

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.save_devices:
                Intent i = new Intent();
                // HashMap is Serializable, so the map travels as a Serializable extra.
                i.putExtra("MESSAGE", checked_item);
                // Uses 1002 rather than RESULT_OK (-1), so the caller has to test for 1002.
                setResult(1002, i);
                finish();
                break;
        }

    }
}
