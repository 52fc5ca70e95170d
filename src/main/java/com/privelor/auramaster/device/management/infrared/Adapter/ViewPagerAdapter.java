/*
 * Supplies ViewPager2 pages, one per RemoteListResponse, each built as a fragment chosen by the
 * entry's category id. The entry is serialized to JSON with Gson and passed, together with the
 * device id, in the fragment's arguments. Those arguments use the keys "key" and "deviceId". The
 * page count comes from the constructor, not from the list.
 */
package com.privelor.auramaster.device.management.infrared.Adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.privelor.auramaster.device.management.control.activity.bottomsheet.InfraredAcControlFragment;
import com.privelor.auramaster.device.management.infrared.ViewPagerFragment;
import com.privelor.auramaster.resource.responsemodel.RemoteListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStateAdapter {

    /**
     * Returned by getItemCount. It must not exceed remoteListResponse's size, or createFragment's
     * get(position) throws IndexOutOfBoundsException.
     */
    private int numPages;
    private List<RemoteListResponse> remoteListResponse = new ArrayList<>();
    private String deviceID;

    public ViewPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<RemoteListResponse> remoteListResponse, int numPages, String deviceID) {
        super(fragmentManager, lifecycle);
        this.remoteListResponse = remoteListResponse;
        this.numPages = numPages;
        this.deviceID = deviceID;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        Gson gson = new Gson();
        String responseString;
        // The anonymous TypeToken subclass captures the type at runtime. For this non-generic
        // class that type equals RemoteListResponse.class.
        Type type = new TypeToken<RemoteListResponse>() {
        }.getType();
        // Sends a JSON string through the Bundle instead of a Parcelable, so receiving fragments
        // must parse "key" back into a RemoteListResponse.
        responseString = gson.toJson(remoteListResponse.get(position), type);
        // Fallback for ids the switch does not list: an empty Fragment with no arguments, so such
        // a page shows nothing.
        fragment = new Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", responseString);
        bundle.putString("deviceId", deviceID);

        // A switch on a String compares with equals. A null category id throws
        // NullPointerException. For example, "3" yields ViewPagerFragment, "5" yields
        // InfraredAcControlFragment, and "8" yields the empty fallback.
        switch (remoteListResponse.get(position).getCategory_id()){
            case "1": case "2": case "3": case "4": case "6": case "7":
                fragment = new ViewPagerFragment();
                fragment.setArguments(bundle);
                break;
            case "5":
                fragment = new InfraredAcControlFragment();
                fragment.setArguments(bundle);
                break;
        }

        return fragment;
    }

    @Override
    public int getItemCount() {
        return numPages;
    }
}
