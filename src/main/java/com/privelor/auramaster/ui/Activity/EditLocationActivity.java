/*
 * Shows the stored location beside a field for a new one. On the select button it passes the new
 * location to SelectControllersActivity under the loc extra, and it writes nothing back to
 * preferences itself.
 */
package com.privelor.auramaster.ui.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privelor.auramaster.Adapter.SelectControllersAdapter;
import com.privelor.auramaster.R;
import com.privelor.auramaster.supporting.MessageDialog;

public class EditLocationActivity extends AppCompatActivity implements View.OnClickListener,
        SelectControllersAdapter.SelectControllerListener {


    EditText current_loc, new_loc;
    Button btn_select;
    ConstraintLayout constraintLayout;
    SharedPreferences sharedPreferences;
    String current_location;
    MessageDialog messageDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_location);
        Toolbar mToolbar = findViewById(R.id.common_toolbar);
        mToolbar.setTitle("Edit Location");
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Must run before the preference read below, since initView is where sharedPreferences is
        // assigned; reading it earlier would throw.
        initView();

        // The key is spelled location_postion; when it is absent, the current location field stays
        // empty.
        current_location = sharedPreferences.getString("location_postion", null);
        if (current_location != null)
            current_loc.setText(current_location);

    }

    private void initView() {
        current_loc = findViewById(R.id.eT_current_loc);
        new_loc = findViewById(R.id.eT_new_loc);
        btn_select = findViewById(R.id.select_devices);
        btn_select.setOnClickListener(this);
        constraintLayout = findViewById(R.id.edit_loc_layout);

        sharedPreferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        messageDialog = new MessageDialog(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_devices:
                // An empty new location sets an error on the field instead of navigating; any
                // non-empty text, even spaces alone, is passed on because isEmpty does not trim.
                if (!TextUtils.isEmpty(new_loc.getText().toString())) {
                    Intent intent = new Intent(EditLocationActivity.this,
                            SelectControllersActivity.class);
                    intent.putExtra("loc", new_loc.getText().toString());
                    startActivity(intent);
                } else {
                    new_loc.setError("Required field");
                }
                break;
        }
    }

    @Override
    public void deviceList(String mac_id) {

    }
}
