/*
 * Plain ViewModel with no state, data loading or methods of its own.
 */
package com.privelor.auramaster.device.config.ViewModel;

import androidx.lifecycle.ViewModel;

public class SceneSummaryViewModel extends ViewModel {

    public SceneSummaryViewModel() {
    }
}
