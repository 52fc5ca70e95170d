/*
 * Bottom sheet that lists the data points the activity keeps out of its grid and shows them
 * through FragmentControlMgtAdapter. It gets its list and device from the constructor or, after
 * recreation, from saved state and the activity-scoped TuyaEndpointsViewModel. onCreateDialog
 * builds the dialog and adapter. onResume then observes the view model's rest list and device,
 * refreshing the rows or rebuilding the adapter when a device first arrives. Both the toolbar
 * close item and the options close item dismiss it.
 */
package com.privelor.auramaster.device.management.control.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.list.adapter.FragmentControlMgtAdapter;
import com.privelor.auramaster.device.management.list.tag.ControlModel;
import com.privelor.auramaster.device.management.model.TuyaEndpointsViewModel;
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;

public class AuraMgtControlBottomSheet extends BottomSheetDialogFragment {
    private static final String TAG = AuraMgtControlBottomSheet.class.getSimpleName();
    /**
     * Built in onCreateDialog over arrayList, and replaced in the device observer once device1
     * becomes available.
     */
    private FragmentControlMgtAdapter controlMgtAdapter;
    private static final String STATE_ITEMS = "items";

    /**
     * The framework uses this constructor to recreate the fragment. The list then comes from saved
     * state and is refilled from the view model's rest list, and device1 comes from the view model.
     */
    public AuraMgtControlBottomSheet() {

    }


    TuyaEndpointsViewModel tuyaEndpointsViewModel;
    ArrayList<ControlModel> arrayList1;
    ITuyaDevice device;

    /**
     * Shares the caller's list when the two-argument constructor is used. The rest observer copies
     * into it only when the view model holds a different object.
     */
    ArrayList<ControlModel> arrayList = new ArrayList<>();

    private RecyclerViewClickListener recyclerViewClickListener;

    /**
     * Keeps references to the given list and device, not copies, so in-place refills of the
     * activity's rest list show up here.
     */
    public AuraMgtControlBottomSheet(ArrayList<ControlModel> arrayList, ITuyaDevice device) {
        this.arrayList = arrayList;
        this.device1 = device;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onOptionsItemSelected receive menu events for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // requireActivity() scopes the lookup to the host activity, which returns the same view
        // model instance the activity filled.
        tuyaEndpointsViewModel = new ViewModelProvider(requireActivity()).get(TuyaEndpointsViewModel.class);
        // This copies a separate list into the adapter's list, then refreshes the adapter.
        tuyaEndpointsViewModel.getRest().observe(this, new Observer<ArrayList<ControlModel>>() {
            @Override
            public void onChanged(ArrayList<ControlModel> models) {
                Log.i(TAG, "onBindViewHolder: " + models.size());
                // When both are the same object, the activity's refill has already updated it, so
                // only a refresh is needed. Clearing it and then adding it to itself would leave
                // it empty.
                if (models != arrayList) {
                    arrayList.clear();
                    arrayList.addAll(models);
                }
                if (controlMgtAdapter != null)
                    controlMgtAdapter.notifyDataSetChanged();
            }
        });
        tuyaEndpointsViewModel.getmDevice().observe(this, new Observer<ITuyaDevice>() {
            @Override
            public void onChanged(ITuyaDevice iTuyaDevice) {
                // A constructor-supplied device takes precedence. The adapter was already built in
                // onCreateDialog, so it is rebuilt when the device arrives here.
                if (device1 == null) {
                    device1 = iTuyaDevice;
                    Dialog dialog = getDialog();
                    if (device1 != null && controlMgtAdapter != null && dialog != null) {
                        RecyclerView recyclerView = dialog.findViewById(R.id.rest_recyview);
                        controlMgtAdapter = new FragmentControlMgtAdapter(arrayList, requireContext(), device1, recyclerViewClickListener);
                        recyclerView.setAdapter(controlMgtAdapter);
                    }
                }

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerViewClickListener = null;
        // Only the rest observers are removed here. The device observer is bound to this
        // fragment's lifecycle as owner.
        tuyaEndpointsViewModel.getRest().removeObservers(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog);
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.rest_bottom_sheet_control, null);
        BottomSheetBehavior<?> bottomSheetBehavior = dialog.getBehavior();
        // Opens fully expanded rather than at its peek height.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setContentView(contentView);


        Toolbar no_home_bar = contentView.findViewById(R.id.no_home_bar);
        no_home_bar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the close item is handled, and other items return false.
                int itemId = menuItem.getItemId();
                if (itemId == R.id.action_close) {
                    AuraMgtControlBottomSheet.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        // After recreation the restored list replaces the one shared with the activity, so later
        // loadUI refills reach it only through the rest observer. Its elements must be serializable when the bundle is
        // written out.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            arrayList = (ArrayList<ControlModel>) savedInstanceState.getSerializable(STATE_ITEMS);

        }


        RecyclerView control_recyclerview = contentView.findViewById(R.id.rest_recyview);
        control_recyclerview.setVisibility(View.VISIBLE);
        recyclerViewClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClickListner(int position, RecyclerView.ViewHolder holder) {
                Log.i(TAG, "onClickListner: in fragment");
            }

            @Override
            public void onLongClick(int position, RecyclerView.ViewHolder holder) {

            }
        };
        // After recreation device1 may still be null here. The device observer in onResume then
        // swaps in a new adapter.
        controlMgtAdapter = new FragmentControlMgtAdapter(arrayList, requireContext(), device1, recyclerViewClickListener);


        final GridLayoutManager layout_Manager = new GridLayoutManager(requireContext(), 2);

        // Same column rule as the activity: 3 on large or bigger screens, otherwise 1, replacing
        // the 2 passed to the constructor.
        if (isTablet(requireContext())) {
            layout_Manager.setSpanCount(3);
        } else {
            layout_Manager.setSpanCount(1);
        }
        layout_Manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each of the three view types fills one column.
                switch (controlMgtAdapter.getItemViewType(position)) {
                    case 0:
                    case 1:
                    case 2:
                        return 1;
                    default:
                        break;

                }
                return -1;
            }
        });
        layout_Manager.setOrientation(RecyclerView.VERTICAL);
        control_recyclerview.setLayoutManager(layout_Manager);
        control_recyclerview.setItemAnimator(new DefaultItemAnimator());
        control_recyclerview.setAdapter(controlMgtAdapter);
        control_recyclerview.requestLayout();


        return dialog;
    }

    /**
     * Same check as the activity's: the screen size bucket is large (3) or extra large (4).
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save the fragment's state here
        outState.putSerializable(STATE_ITEMS, arrayList);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Compares against the close id from the resource module's R class, while the toolbar
        // listener uses this module's R.
        if (itemId == com.privelor.auramaster.resource.R.id.action_close) {
            dismiss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Device handed to the adapter. It is set by the constructor or, while still null, by the view
     * model's device observer.
     */
    ITuyaDevice device1;
}
