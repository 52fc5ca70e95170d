/*
 * Supplies two pager tabs for KNX devices: position 0 builds a KnxRemoveFragment and position 1 a
 * KNXEditFragment, each from the same controller IP, KNX IP and KNX cid given to the constructor.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privelor.auramaster.fragment.KNXEditFragment;
import com.privelor.auramaster.fragment.KnxRemoveFragment;

public class KNXRemoveEditAdapter extends FragmentPagerAdapter {

    Context mContext;
    int tab_count;
    String controller_ip, knx_ip,knx_cid;
    public KNXRemoveEditAdapter(Context mContext , FragmentManager fm , int tab_count ,String controller_ip , String knx_ip, String knxcid) {
        super(fm);
        this.mContext = mContext;
        this.tab_count = tab_count;
        this.controller_ip = controller_ip;
        this.knx_ip = knx_ip;
        this.knx_cid = knxcid;

    }

    @Override
    public int getCount() {
        // The count comes from the caller unchecked, and getItem returns null past position 1, so
        // it should be at most 2.
        return tab_count;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
        // position yet, so newInstance runs once per tab while the fragments are kept.
        switch (position){

            case 0:
                return KnxRemoveFragment.newInstance(controller_ip ,knx_ip , knx_cid);

            case 1:
                return KNXEditFragment.newInstance(controller_ip ,knx_ip , knx_cid);
            default:
                return null;
        }
    }
}
