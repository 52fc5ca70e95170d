/*
 * Shows the automation_fragment layout as a plain fragment with no further behavior; newInstance
 * is a factory that returns a fresh instance with no arguments.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.ViewModel.AutomationViewModel;

public class AutomationFragment extends Fragment {

    private AutomationViewModel mViewModel;

    public static AutomationFragment newInstance() {
        return new AutomationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.automation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only defers to the base class; no views are bound here.
        super.onViewCreated(view, savedInstanceState);
    }

}
