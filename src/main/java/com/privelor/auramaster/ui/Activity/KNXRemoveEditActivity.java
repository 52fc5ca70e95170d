package com.privelor.auramaster.ui.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privelor.auramaster.Adapter.KNXRemoveEditAdapter;
import com.privelor.auramaster.R;

/**
 * The KNX IP interface of a controller, opened from FloorRoomSummary with the controller in "IP",
 * the interface's controller id in "knx_controller_id" and its address in "knx_ip". Two tabs
 * (KNXRemoveEditAdapter): Remove (KnxRemoveFragment) and Edit (KNXEditFragment); each closes this
 * screen when it is done.
 */
public class KNXRemoveEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knx_remove_edit);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("KNX IP interface");
        }
        String ip = getIntent().getStringExtra("IP");
        String knx_ip = getIntent().getStringExtra("knx_ip");
        String knx_cid = getIntent().getStringExtra("knx_controller_id");

        TabLayout tabLayout = findViewById(R.id.knx_tabs);
        ViewPager viewPager = findViewById(R.id.knx_pager);
        tabLayout.addTab(tabLayout.newTab().setText("Remove"));
        tabLayout.addTab(tabLayout.newTab().setText("Edit"));
        viewPager.setAdapter(new KNXRemoveEditAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount(), ip, knx_ip, knx_cid));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
