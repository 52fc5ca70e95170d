/*
 * Shows a time picker set to the current hour and minute and reports the chosen time to the host
 * activity.
 */
package com.privelor.auramaster.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // The host activity must implement TimePickerDialog.OnTimeSetListener or this cast
            // throws ClassCastException; false selects 12-hour display.
            return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(), hour, minute, false);

    }
}
