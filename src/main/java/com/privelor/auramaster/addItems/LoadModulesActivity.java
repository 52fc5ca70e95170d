/*
 * Picks which setup screen to show from the "keyFirst" string extra on the launching intent. Most
 * keys put a fragment into the R.id.ram container, and a few start another activity instead.
 * onCreate sets up the toolbar, reads "mqtt_ip" from the shared preferences and registers a result
 * callback. It then calls showView on a fresh start, and again whenever the registered callback
 * receives a successful result. KNX routing is the only branch that depends on stored state: it
 * combines the saved "mqtt_ip" with the saved "knx_controller_id".
 */
package com.privelor.auramaster.addItems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privelor.auramaster.Interface.Communicator;
import com.privelor.auramaster.R;
import com.privelor.auramaster.TuyaNew.TuyaLoginActivity;
import com.privelor.auramaster.fragment.BasicDeviceFragment;
import com.privelor.auramaster.fragment.CCTVFragment;
import com.privelor.auramaster.fragment.DynaliteFragment;
import com.privelor.auramaster.fragment.IPControlFragment;
import com.privelor.auramaster.fragment.IRRepeaterFragment;
import com.privelor.auramaster.fragment.IRSetupFragment;
import com.privelor.auramaster.fragment.SelectControllerFragment;
import com.privelor.auramaster.fragment.VDBFragment;
import com.privelor.auramaster.ui.Activity.AddDevicesActivity;
import com.privelor.auramaster.ui.Activity.SIP.SipSetUp;

public class LoadModulesActivity extends AppCompatActivity implements Communicator {
    private static final String TAG = "LoadModulesActivity";
    /**
     * knx_cont_id is set only when the "knx" branch runs. value holds the same "keyFirst" extra
     * that showView reads again straight from the intent.
     */
    String  knx_cont_id, value;
    /**
     * Read once in onCreate, so a later change to the "mqtt_ip" preference is not seen by showView
     * until the activity is created again.
     */
    String mqtt_ip;
    SharedPreferences sharedPreferences;

    private ActivityResultLauncher<Intent> someActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        Toolbar myToolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
        }

        // The same preference file supplies both "mqtt_ip" here and "knx_controller_id" later in
        // showView.
        sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mqtt_ip = sharedPreferences.getString("mqtt_ip",null);

        if (getIntent().getExtras() != null) {
            value = getIntent().getExtras().getString("keyFirst");
        }
        // The Activity Result API requires registration before the activity reaches STARTED, which
        // is why this happens in onCreate and not later.
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // showView runs again only when all three hold: the result is RESULT_OK, a
                        // data intent came back, and this activity's own launching intent has
                        // "result" set to true.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();
                            if (intent != null && getIntent().getBooleanExtra("result", false)) {
                                showView();

                            }
                        }
                    }
                });

        // After recreation the fragment manager restores the fragment it already had. Calling
        // showView again would replace it, and in the tuya or sip cases it would launch that
        // activity a second time.
        if (savedInstanceState == null) {
            showView();
        }
    }

    private void showView() {
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("keyFirst") != null) {
            String keyFirst = getIntent().getExtras().getString("keyFirst");
            if (keyFirst != null) {
                Log.d("TAG", "onCreate: " + keyFirst);

                // Matching ignores case, so "Smart Node", "SMART NODE" and "smart node" all hit
                // the first case. Any key not listed does nothing and leaves the container empty.
                switch (keyFirst.toLowerCase()) {
                case "smart node":
                    SelectControllerFragment selectControllerFragment = new SelectControllerFragment();
                    Bundle bundle_smartNode = new Bundle();
                    bundle_smartNode.putString("KEY", "Smart Node");
                    selectControllerFragment.setArguments(bundle_smartNode);
                    // replace() with no back stack entry, so Back leaves the activity instead of
                    // returning to an empty container.
                    getSupportFragmentManager().beginTransaction().replace(R.id.ram, selectControllerFragment).commit();
                    break;

                case "cctv":
                    CCTVFragment fragment = new CCTVFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.ram, fragment).commit();
                    break;

                case "door bell":
                    VDBFragment doorBellFragment = new VDBFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.ram, doorBellFragment).commit();
                    break;

                // The Tuya activity is started without finish(), so this activity stays underneath
                // and shows again when that one closes.
                case "tuya":
                    Intent intent = new Intent(LoadModulesActivity.this, TuyaLoginActivity.class);
                    startActivity(intent);
                    break;

                case "ip control":
                    IPControlFragment ipControlFragment = new IPControlFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.ram, ipControlFragment).commit();
                    break;

                // With a saved controller id and no "mqtt_ip", SelectControllerFragment is shown
                // with KEY "knx". With no controller id, or with both values saved, the app goes
                // to AddDevicesActivity and closes this one.
                case "knx":
                    knx_cont_id = sharedPreferences.getString("knx_controller_id", null);
                    if (knx_cont_id != null) {
                        if (mqtt_ip == null) {
                            SelectControllerFragment changeEmailFragment = new SelectControllerFragment();
                            Bundle bundl = new Bundle();
                            bundl.putString("KEY", "knx");
                            changeEmailFragment.setArguments(bundl);
                            getSupportFragmentManager().beginTransaction().replace(R.id.ram, changeEmailFragment).commit();
                        }

                        else {
                            startActivity(new Intent(LoadModulesActivity.this, AddDevicesActivity.class));
                            finish();
                        }
                    }

                    else {
                        startActivity(new Intent(LoadModulesActivity.this, AddDevicesActivity.class));
                        finish();
                    }
                    break;

                case "zwave":
                    BasicDeviceFragment basicDeviceFragment = new BasicDeviceFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.ram, basicDeviceFragment).commit();
                    break;

                case "ir":
                    IRSetupFragment irSetupFragment = new IRSetupFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.ram, irSetupFragment).commit();
                    break;

                case "dynalite":
                    DynaliteFragment dynaliteFragment = new DynaliteFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.ram, dynaliteFragment).commit();
                    break;

                case "lan":
                    IRRepeaterFragment irRepeaterFragment = new IRRepeaterFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.ram, irRepeaterFragment).commit();
                    break;

                // Unlike tuya, this branch finishes the activity, so Back from SipSetUp does not
                // return here.
                case "setup sip":
                    Intent int1 = new Intent(LoadModulesActivity.this, SipSetUp.class);
                    startActivity(int1);
                    finish();
                    break;
                }

            }
        }
    }

    /**
     * Unlike showView, this adds the fragment under a tag on top of what is there and records a
     * back stack entry, so Back pops it. Reordering is allowed so the fragment manager can
     * optimise the transaction.
     */
    private void loadFragment(Fragment fragment, String tag) {

        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.ram, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Delegates the toolbar up arrow to the normal back handling, which pops a back stack entry if
     * one exists and otherwise finishes the activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Part of the Communicator contract. Values passed to this activity have no effect.
     */
    @Override
    public void respond(int data) {

    }
}
