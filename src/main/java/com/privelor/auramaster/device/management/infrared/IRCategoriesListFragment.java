/*
 * Shows a bottom sheet listing the infrared device categories for one device, and reports the
 * chosen category to a listener supplied by the caller. onCreateDialog builds the sheet and wires
 * a grid RecyclerView to categoriesModelList through CategoriesListAdapter. When a device id is
 * set, it also calls getCategories. getCategories sends an IRGetCategories request carrying that
 * id, with this fragment registered as the response listener, and isSuccess appends the returned
 * categories to the shared list and refreshes the adapter. Tapping a row closes the sheet and
 * hands that category to the listener.
 */
package com.privelor.auramaster.device.management.infrared;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.infrared.Adapter.CategoriesListAdapter;
import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.callbacks.FragmentClickListner;
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredCategoriesModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class IRCategoriesListFragment extends BottomSheetDialogFragment implements ApiResponseInterface, RecyclerViewClickListener {
    private static final String TAG = "IRCategoriesListFragment";
    /**
     * Device whose categories are fetched; when it is null or empty no request is made and the
     * list stays empty.
     */
    private String deviceID;
    private ApiManager mApiManager;
    private CategoriesListAdapter categoriesListAdapter;
    /**
     * Backing list handed to the adapter in onCreateDialog; isSuccess adds to this same instance,
     * so the adapter shows the new rows once notified.
     */
    private List<InfraredCategoriesModel> categoriesModelList = new ArrayList<>();
    /**
     * Receives the tapped category in onClickListner; only the two-argument constructor sets it.
     */
    private FragmentClickListner<InfraredCategoriesModel> fragmentClickListner;

    public IRCategoriesListFragment() {
    }

    public IRCategoriesListFragment(String deviceID) {
        this.deviceID = deviceID;
    }
    public IRCategoriesListFragment(String deviceID,FragmentClickListner<InfraredCategoriesModel> fragmentClickListner){
        this.deviceID=deviceID;
        this.fragmentClickListner=fragmentClickListner;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog);
        View bottomSheetDialog = LayoutInflater.from(requireContext()).inflate(R.layout.rest_bottom_sheet_control, null);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setContentView(bottomSheetDialog);
        Toolbar toolbar = bottomSheetDialog.findViewById(R.id.no_home_bar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_close) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.rest_recyview);
        recyclerView.setVisibility(View.VISIBLE);
        categoriesListAdapter = new CategoriesListAdapter(requireContext(), categoriesModelList, this);
        // The span count of 2 given here is always replaced just below: 3 columns on large or
        // extra-large screens, otherwise a single column.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(requireContext(), 2);
        if (isTablet(requireContext())) {
            linearLayoutManager.setSpanCount(3);
        } else {
            linearLayoutManager.setSpanCount(1);
        }
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(categoriesListAdapter);
        recyclerView.requestLayout();
        // Fetches only when an id was passed in; with the no-argument constructor the sheet opens
        // with an empty list.
        if (deviceID != null && !TextUtils.isEmpty(deviceID)) {
            getCategories();
        }
        return dialog;
    }
    /**
     * Masks the size bits out of screenLayout and compares them with the large bucket, so large
     * and xlarge screens give true while small and normal ones give false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void getCategories() {
        // Builds a new ApiManager on every call, bound to this fragment as its response interface;
        // requireContext means this must run while the fragment is attached.
        mApiManager = new ApiManager(requireContext(), this);
        JsonObject object = new JsonObject();
        object.addProperty("device_id", deviceID);
        mApiManager.getInfraredCategories(new IRPostModel("IRGetCategories", object));
    }

    @Override
    public void isError(String e) {
        Log.e(TAG, "isError: " + e);
    }

    @Override
    public void isSuccess(Object e, int tag) {
        // Accepts only a non-empty list whose first element is an InfraredCategoriesModel; later
        // elements are not checked before the cast, and any other result, including an empty list,
        // leaves the sheet unchanged.
        if (e instanceof List<?>) {
            List<?> list = (List<?>) e;
            if (list.size() > 0) {
                if (list.get(0) instanceof InfraredCategoriesModel) {
                    Log.i(TAG, "isSuccess: " + list.size());
                    // Appends rather than replaces, so each successful response adds to the rows
                    // already shown.
                    categoriesModelList.addAll((List<InfraredCategoriesModel>) list);
                    categoriesListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClickListner(int pos, RecyclerView.ViewHolder viewHolder) {
        // The item is read from categoriesModelList after dismiss, using pos as an index into that
        // list.
        dismiss();
        fragmentClickListner.onItemClicked(categoriesModelList.get(pos));
    }

    @Override
    public void onLongClick(int pos, RecyclerView.ViewHolder viewHolder) {

    }
}
