/*
 * Turns an EditText into a time field: gaining focus or a click opens a TimePickerDialog, and the
 * chosen time is written back as text. The Calendar is kept between picks, so the picker starts at
 * the current time the first time and at the last chosen time afterwards.
 */
package com.privelor.auramaster.supporting;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePickerUniversal implements View.OnFocusChangeListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {
    private EditText mEditText;
    private Calendar mCalendar;
    private SimpleDateFormat mFormat;
    private boolean withAMPM;

    public TimePickerUniversal(EditText editText, boolean ampm) {
        mEditText = editText;
        mEditText.setOnFocusChangeListener(this);
        mEditText.setOnClickListener(this);
        withAMPM = ampm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showPicker(v);
        }
    }

    @Override
    public void onClick(View v) {
        showPicker(v);
    }

    private void showPicker(View v) {
        if (mCalendar == null) mCalendar = Calendar.getInstance();

        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = mCalendar.get(Calendar.MINUTE);
        // The last argument is is24HourView, so ampm true gives a 12-hour dial.
        new TimePickerDialog(v.getContext(), this, hour, minutes, !withAMPM).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);

        // The format is fixed on first use; for example, 14:05 shows as "02:05 PM" with ampm and
        // as "14:05" without, with the AM/PM marker taken from the default locale.
        if (mFormat == null)
            mFormat = new SimpleDateFormat(withAMPM ? "hh:mm a" : "HH:mm", Locale.getDefault());
        mEditText.setText(mFormat.format(mCalendar.getTime()));
        Log.i("TAG", "onTimeSet: "+mFormat.format(mCalendar.getTime()));

    }


}
