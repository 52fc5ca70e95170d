/*
 * A fragment that only displays the tap-to-run layout. newInstance builds it with no arguments,
 * and onCreateView inflates the layout without attaching it, so the fragment manager adds the view
 * to the container.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.ViewModel.TapToRunViewModel;

public class TapToRunFragment extends Fragment {

    private TapToRunViewModel mViewModel;

    public static TapToRunFragment newInstance() {
        return new TapToRunFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tap_to_run_fragment, container, false);
    }
}
