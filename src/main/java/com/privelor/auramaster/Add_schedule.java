/*
 * Sets up a screen for picking a schedule time from an hour picker and a minute picker. A label
 * shows the repeat setting and opens the day list when tapped.
 */
package com.privelor.auramaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * The hour picker runs 0 to 23 and the minute picker 0 to 59. Tapping the label opens
 * RepeatDaysList.
 */
public class Add_schedule extends AppCompatActivity {
TextView tvOnce;
NumberPicker npmin;
NumberPicker nphr;
String result = "Once";
String  oneExtra="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_schedule2);


        nphr = findViewById(R.id.nphr);
        npmin= findViewById(R.id.npmin);
        tvOnce = findViewById(R.id.tvOnce);
        Intent intent = getIntent();
        // Either extra may be null when the starting intent lacks it, so the default field values
        // are overwritten.
        result = intent.getStringExtra("result");
        oneExtra = intent.getStringExtra("one");
        Toast.makeText(this, result+" "+oneExtra, Toast.LENGTH_SHORT).show();
        // Objects.equals tolerates a null extra, so the label keeps its layout text unless the
        // "one" extra is exactly "one".
        if (Objects.equals(oneExtra, "one")) {
            Toast.makeText(this, "hello", Toast.LENGTH_SHORT).show();
            tvOnce.setText("");
            tvOnce.setText(result);
        }
        nphr.setMinValue(0);
        nphr.setMaxValue(23);
        npmin.setMinValue(0);
        npmin.setMaxValue(59);
        tvOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), RepeatDaysList.class);
                startActivity(intent);

            }
        });





    }
}
