/*
 * Shows the fragment_parent layout and rebuilds it on a configuration change, so
 * resource-qualified variants of that layout are inflated again; onCreateView stores the inflater
 * and container that each rebuild reuses.
 */
package com.privelor.auramaster.controller;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privelor.auramaster.R;

public class ParentFragment extends Fragment {

    private LayoutInflater inflater;
    private ViewGroup container;

    public View initalizeViewsInLayout(){
        if(container!=null)
            container.removeAllViews();
        return inflater.inflate(R.layout.fragment_parent,container,false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        this.inflater = inflater;
        return initalizeViewsInLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        View view = initalizeViewsInLayout();
        // The view was inflated with attachToRoot false, so it must be added by hand once the old
        // children are removed.
        container.addView(view);
        super.onConfigurationChanged(newConfig);
    }
}
