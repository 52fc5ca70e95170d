/*
 * AndroidViewModel with no fields or methods of its own; it only passes the Application to super.
 */
package com.privelor.auramaster.device.config.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class SceneHomeViewModel extends AndroidViewModel {
    public SceneHomeViewModel(@NonNull Application application) {
        super(application);
    }
}
