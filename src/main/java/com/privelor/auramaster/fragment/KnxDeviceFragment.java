/*
 * Shows the device models the user has picked from the R.array.model string array as a wrapping
 * row of items, and lets the user add or drop picks. selected_items maps each index of array_data
 * to whether it is picked, and alldata holds the names that CustomAdpater displays. Binding the
 * slot after the last name opens SelectDevicesActivity with the current map. onActivityResult
 * merges the returned map back in, and onCloseTapped removes a single name and clears its flag.
 */
package com.privelor.auramaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Adapter.CustomAdpater;
import com.privelor.auramaster.Interface.OnBindCallback;
import com.privelor.auramaster.Interface.OnCloseListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.ui.Activity.SelectDevicesActivity;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class KnxDeviceFragment extends Fragment implements OnBindCallback, View.OnTouchListener, OnCloseListener {
    /**
     * Identifies the SelectDevicesActivity result when it comes back in onActivityResult.
     */
    private static int REQUEST_CODE = 1002;

    private int result_position;

    private ArrayList<Integer> arrayList =new ArrayList<>();
    private HashMap<Integer,Boolean>selected_items =new HashMap<>();
    private ArrayList<String> alldata;
    private String[] array_data;
    private CustomAdpater customAdapter;
    private TextView textView;

    public KnxDeviceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knx_device, container, false);
        array_data = requireContext().getResources().getStringArray(R.array.model);
        alldata = new ArrayList<>();
        // Each view build marks every model index as unpicked, which matches the fresh, empty
        // alldata list.
        for (int i =0;i<array_data.length;i++){
            selected_items.put(i,false);

        }


        RecyclerView recyclerView = view.findViewById(R.id.device_recy);
        customAdapter = new CustomAdpater(requireContext(), alldata, this,this);
        // ROW direction with FLEX_START packs items from left to right and wraps them onto new
        // lines.
        FlexboxLayoutManager flexboxLayoutManager =new FlexboxLayoutManager(requireContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setAdapter(customAdapter);
        return view;
    }

    @Override
    public void onViewBound(CustomAdpater.ViewHolder viewHolder, int position) {
        this.result_position = position;
        // Positions 0 to alldata.size()-1 are picked names, and position alldata.size() is the
        // extra trailing slot. With two picks, binding position 2 starts the picker.
        if (position == alldata.size()){

            Intent intent = new Intent(getContext(), SelectDevicesActivity.class);
            intent.putExtra("old_position",arrayList);
            intent.putExtra("check_item",selected_items);
            startActivityForResult(intent,REQUEST_CODE);



        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE && data != null){
            HashMap<Integer,Boolean> rest= (HashMap<Integer,Boolean>) data.getSerializableExtra("MESSAGE");
            if (rest !=null){
                // alldata is rebuilt from the returned map alone, while putAll overwrites the
                // matching stored flags. With rest {0=true, 1=false, 3=true} the list becomes
                // array_data[0] and array_data[3]. requireNonNull throws if a key maps to null.
                alldata.clear();

                selected_items.putAll(rest);
                for(int result_position : rest.keySet()){

                    if (Objects.requireNonNull(rest.get(result_position))){
                        alldata.add(array_data[result_position]);
                        System.out.println("result"+ result_position);
                    }
                    customAdapter.notifyDataSetChanged();

                }
            }



        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getCompoundDrawables returns the drawables in the order left, top, right, bottom, so
            // index 2 is the right one. An up event whose raw x lies within that drawable's width
            // from the view's right edge counts as a tap on it.
            if (event.getRawX() >= (textView.getRight() - textView.getCompoundDrawables()[2].getBounds().width())) {
                // Drawable x tapped
                System.out.println("clicked drawable");
                customAdapter.notifyDataSetChanged();
                v.performClick();

                // Returning true marks the event as consumed by this listener.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCloseTapped(CustomAdpater.ViewHolder viewHolder, int position) {
        System.out.println("called");
        // Maps the displayed name back to its array_data index, so its flag can be cleared before
        // the name is removed from the list.
        int value  = binarySearch(array_data,alldata.get(position));
        selected_items.put(value,false);
        alldata.remove(position);

        customAdapter.notifyDataSetChanged();
    }


    /**
     * Binary search over arr, which must be sorted ascending by String.compareTo; it returns the
     * index of key, or -1. With {"A","B","C"} and "C": mid 1 holds "B", so low becomes 2, and mid
     * 2 matches and returns 2.
     */
    public static int binarySearch(String[] arr, String key)
    {
        int low = 0, high = arr.length - 1;
        while (low <= high)
        {
            int mid = (low + high) / 2;

            // Check if the key is present at mid
            if (arr[mid].compareTo(key) < 0) {
                low = mid + 1;
            }
            else if (arr[mid].compareTo(key) > 0) {
                high = mid - 1;
            }
            else {
                return mid;
            }
        }
        return -1;
    }

}
