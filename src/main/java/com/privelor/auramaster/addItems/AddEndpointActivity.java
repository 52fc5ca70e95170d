/*
 * Hosts the endpoint list fragment under a collapsing toolbar and turns a tapped list entry into a
 * launch of LoadModulesActivity. On first creation it adds AddEndpointsFragment to the R.id.row
 * container. The fragment reports each tap through onListFragmentInteraction, which matches the
 * device name and forwards it. Locale handling runs at two points: LocaleManager wraps the base
 * context before resources load, and it is reapplied on configuration changes. Both Up and Back
 * close the activity.
 */
package com.privelor.auramaster.addItems;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.AddEndpointsFragment;
import com.privelor.auramaster.model.Devices;
import com.privelor.auramaster.model.LocaleManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;

public class AddEndpointActivity extends AppCompatActivity implements AddEndpointsFragment.OnListFragmentInteractionListener {

    boolean isChecked = true;
    private NestedScrollView nestedScrollView;
    private ArrayList<Parcelable> controller;
    private RadioGroup radioGroup;
    private static String rbtext;
    private String TAG = "AddEndpointActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        // On recreation the fragment is restored from saved state.
        if (savedInstanceState == null) {
            // Without this guard, recreation would add a second fragment on top of the restored
            // one in R.id.row. The argument 4 is passed unchanged to the fragment factory.
            final Fragment additemfragment = AddEndpointsFragment.newInstance(4);
            loadFragment(additemfragment, "Itemfragment");
        }
        //add device toolbar texts on scroll
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        // The anonymous listener keeps its own isShow and scrollRange state across callbacks, so
        // that state lives as long as this AppBarLayout.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
                // -1 marks "not measured yet". The range is read lazily on the first callback,
                // once the layout has real dimensions, and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the range when fully
                // collapsed. With a range of 300, an offset of -300 sums to 0 and takes this
                // branch.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("Add Device");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle("Add Device");
                    isShow = false;
                }
            }
        });
    }

    /**
     * rbtext is static, so every caller reads the same class-wide value no matter which activity
     * instance is alive.
     */
    public static String getrb() {

        return rbtext;

    }


    public void showBasic(View v) {
    }


    private void loadFragment(Fragment fragment, String fragmentName) {

        // load fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle bundle = new Bundle();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The transaction is named on the back stack. The back handler below finishes the whole
        // activity rather than popping this entry.
        transaction.addToBackStack(fragmentName);
        // add rather than replace, so any fragment already in R.id.row stays underneath.
        transaction.add(R.id.row, fragment);
        transaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale-adjusted context must be supplied here, before super stores it. Resources
        // resolved later through this activity then use that locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext: ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: ");
        // Reapplies the locale after a configuration change, since the change can reset it on this
        // activity.
        LocaleManager.setLocale(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply closes this screen rather than navigating to a declared parent.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onListFragmentInteraction(Devices item) {

        // Names are compared case-insensitively, so "zwave" matches "Zwave". A name that matches
        // none of the branches starts nothing. A null name also falls through every branch,
        // because equalsIgnoreCase on a literal returns false for null.
        Log.d(TAG, "onListFragmentInteraction: " + item.getName());
        if ("Zwave".equalsIgnoreCase(item.getName())) {
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            // The extra carries the item's own name with its original casing, not the literal it
            // was matched against.
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);

        } else if ("Dynalite".equalsIgnoreCase(item.getName())) {

            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);
        } else if ("IR".equalsIgnoreCase(item.getName())) {
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);
        } else if ("CCTV".equalsIgnoreCase(item.getName())) {
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);
        } else if ("KNX".equalsIgnoreCase(item.getName())) {
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);
        } else if ("LAN".equalsIgnoreCase(item.getName())) {
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);
        } else if ("DOOR BELL".equalsIgnoreCase(item.getName())) {
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            intent.putExtra("keyFirst", item.getName());


            startActivity(intent);
        } else if ("SetUp Sip".equalsIgnoreCase(item.getName())) {
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);
        } else if ("TUYA".equalsIgnoreCase(item.getName())) {

            Log.i(TAG, "onListFragmentInteraction: tuya clicked");
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            // NO_HISTORY keeps LoadModulesActivity off the back stack once the user leaves it.
            // CLEAR_TOP means that if an instance already exists in the task, the activities above
            // it are removed and that instance receives the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);


        } else if ("IP Control".equalsIgnoreCase(item.getName())) {
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);
        } else if ("Smart Node".equalsIgnoreCase(item.getName())) {
            Intent intent = new Intent(getApplicationContext(), LoadModulesActivity.class);
            intent.putExtra("keyFirst", item.getName());
            startActivity(intent);
        }

    }
}
