package com.privelor.auramaster.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker that starts on today's date. The hosting activity must implement
 * DatePickerDialog.OnDateSetListener, or the cast throws ClassCastException.
 */
public class DatePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the current date as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int year=c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January = 0), which is what DatePickerDialog expects.
        int monthOfYear=c.get(Calendar.MONTH);
        int dayOfMonth=c.get(Calendar.DAY_OF_MONTH);

        // The hosting activity handles the date set event
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener)getActivity(), year, monthOfYear, dayOfMonth);
    }

}
