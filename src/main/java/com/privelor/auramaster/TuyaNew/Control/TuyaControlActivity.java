/*
 * Screen that inflates activity_tuya_control and uses its toolbar as the action bar.
 */
package com.privelor.auramaster.TuyaNew.Control;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;

import java.util.ArrayList;
import java.util.List;

public class TuyaControlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya_control);
        // findViewById finds the toolbar only after setContentView has inflated the layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        List<ItemObject> itemObjects = new ArrayList<>();
    }
}
