/*
 * Shows a bottom sheet with one swipeable page and one tab per remote in remoteListResponses, each
 * tab labelled with that remote's name. onCreateDialog inflates the layout, wires the toolbar
 * close action and calls init. init builds ViewPagerAdapter from the list, its size and the device
 * id, then links the tabs to the pages with TabLayoutMediator. isSuccess can later refill the same
 * list in place and notify the adapter.
 */
package com.privelor.auramaster.device.management.infrared;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.infrared.Adapter.ViewPagerAdapter;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.responsemodel.RemoteListResponse;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class IRSubDeviceWithPager extends BottomSheetDialogFragment implements ApiResponseInterface {
    private static final String TAG = "IRSubDeviceWithPager";
    private ViewPager2 viewPager2;
    private TabLayout tabLayout;
    /**
     * Shared by the adapter and the tab labeller; isSuccess clears and refills this same object
     * instead of swapping in a new one, so both read the current contents.
     */
    private List<RemoteListResponse> remoteListResponses = new ArrayList<>();
    ViewPagerAdapter adapter;
    private String deviceID;

    /**
     * With this constructor the list is empty and the device id null, which gives a pager with no
     * pages.
     */
    public IRSubDeviceWithPager() {
    }

    public IRSubDeviceWithPager(List<RemoteListResponse> remoteListResponses, String deviceID) {
        this.remoteListResponses = remoteListResponses;
        this.deviceID = deviceID;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog);
        View bottomSheetDialog = LayoutInflater.from(requireContext()).inflate(R.layout.activity_irsub_device_with_pager, null);
        // Asks the sheet to open fully expanded rather than at its peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setContentView(bottomSheetDialog);
        Toolbar toolbar = bottomSheetDialog.findViewById(R.id.no_home_bar);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_close) {
                dismiss();
                return true;
            }
            return false;
        });
        init(bottomSheetDialog);

        return dialog;
    }

    private void init(View view) {
        tabLayout = view.findViewById(R.id.ir_tab_layout);
        viewPager2 = view.findViewById(R.id.view_pager2);
        // The page count is passed as the list size at this moment, separately from the list
        // itself.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), getLifecycle(), remoteListResponses, remoteListResponses.size(), deviceID);
        viewPager2.setAdapter(adapter);
        new TabLayoutMediator(
                tabLayout,
                viewPager2,
                (tab, position) -> {
                    tab.setText(remoteListResponses.get(position).getRemote_name());
                })
                .attach();
        // Jumps to the first page without a scroll animation.
        viewPager2.setCurrentItem(0, false);
        // Each callback only delegates to the default implementation, so registering it changes no
        // paging behaviour.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });


    }

    @Override
    public void isError(String e) {

    }

    @Override
    public void isSuccess(Object e, int tag) {
        // Accepts only a non-empty ArrayList whose first element is a RemoteListResponse; any
        // other result, including an empty list, leaves the current pages in place.
        if (e instanceof ArrayList<?>) {
            List<?> list = (List<?>) e;
            if (list.size() > 0) {
                if (list.get(0) instanceof RemoteListResponse) {
                    // Clearing first makes the response replace the remotes rather than add to
                    // them.
                    remoteListResponses.clear();
                    remoteListResponses.addAll((List<RemoteListResponse>) list);
                    Log.i(TAG, "isSuccess: " + list.size());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
