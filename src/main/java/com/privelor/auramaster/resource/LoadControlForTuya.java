/*
 * The loadControl method has an empty body, so calling it has no effect.
 */
package com.privelor.auramaster.resource;

import android.content.Context;

public class LoadControlForTuya {

    public LoadControlForTuya() {

    }

    public void loadControl(Context context, String homeId) {
    }
}
