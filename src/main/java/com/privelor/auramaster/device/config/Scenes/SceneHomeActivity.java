/*
 * Home screen for scenes, with two tabs, Tap to Run and Automation, each backed by its own
 * fragment in a ViewPager2. Fragments and titles are added to the adapter in the same order, and
 * TabLayoutMediator reads the titles back by page position to label each tab. Back and Up both
 * finish the screen.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.privelor.auramaster.device.config.Adapter.ViewPagerAdapter;
import com.privelor.auramaster.device.config.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class SceneHomeActivity extends AppCompatActivity {
    private static final String TAG = SceneHomeActivity.class.getSimpleName();
    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_home);
        Log.i(TAG, "onCreate: ");
        Toolbar toolbar = (Toolbar) findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager2 viewPager2 = findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        adapter.addFragment(new TapToRunFragment(), "Tap to Run");
        adapter.addFragment(new AutomationFragment(), "Automation");
        viewPager2.setAdapter(adapter);
        // The mediator labels tab N with the Nth title added above; for example, position 1 gets
        // "Automation". attach must come after setAdapter, because the mediator needs the pager's
        // adapter when it attaches.
        new TabLayoutMediator(tabLayout, viewPager2,(tab, position) -> tab.setText(adapter.fragmentTitleList.get(position))
        ).attach();

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
