/*
 * Supplies the fragment for each page of a tabbed pager. Position 0 builds the device-management
 * page from the endpoints given to the constructor, position 1 a room editor, position 2 a floor
 * editor, and any other position returns null. The page count is the totalTabs value passed in.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privelor.auramaster.fragment.EditFloorFragment;
import com.privelor.auramaster.fragment.EditRoomFragment;
import com.privelor.auramaster.fragment.ManageDeviceItemFragment;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

public class MyAdapter extends FragmentPagerAdapter {

    private Context mycontext;
    private final int totalTabs;
    private ArrayList<Endpoints> endpoints;

    public MyAdapter(Context mycontext, FragmentManager fm, int totalTabs, ArrayList<Endpoints> endpoints) {
        super(fm);
        this.mycontext = mycontext;
        this.totalTabs = totalTabs;
        this.endpoints = endpoints;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                // Only this page receives the endpoints list; the other two pages are created with
                // no arguments.
                fragment = ManageDeviceItemFragment.newInstance(endpoints);
                return fragment;
            case 1:
                return new EditRoomFragment();
            case 2:
                return new EditFloorFragment();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
