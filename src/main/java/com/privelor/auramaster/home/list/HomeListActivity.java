/*
 * Shows the user's homes in a vertical list and creates a default home when the account has none.
 * Each time the activity resumes, loadHome queries the home list and hands it to the adapter. An
 * empty result makes createHome run once, and its success callback calls loadHome again so the new
 * home appears. The homeCreateStarted flag is shared across these callbacks and stops repeated
 * empty results from creating more than one home, unless a creation fails.
 */
package com.privelor.auramaster.home.list;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.home.R;
import com.privelor.auramaster.home.list.adapter.HomeListAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

public class HomeListActivity extends AppCompatActivity {
    private static final String TAG = "HomeListActivity";
    /**
     * Set to true just before createHome runs and back to false only when creation fails, so at
     * most one successful creation happens for each activity instance.
     */
    private boolean homeCreateStarted;
    RecyclerView rvList;
    HomeListAdapter adapter;
    public int type;
    MaterialToolbar topAppBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_list);
        Log.i(TAG, "onCreate: ");
        rvList = findViewById(R.id.rvList);
        type = HomeListPageType.LIST;
        Intent intent = getIntent();
        // Replaces the default assigned just above; an intent without a "type" extra keeps LIST.
        type = intent.getIntExtra("type", HomeListPageType.LIST);
        Toolbar topAppBar = findViewById(R.id.topAuraBar);
        setSupportActionBar(topAppBar);
        if (getSupportActionBar() != null){
           // SWITCH mode gets the current-home title; any other value, including LIST, gets the
           // home-list title.
           getSupportActionBar().setTitle(getString(type==HomeListPageType.SWITCH ?R.string.home_current_home: R.string.home_home_list));
        }
        topAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // The adapter gets the page mode so it can present rows for SWITCH or LIST; it starts with
        // no data until loadHome fills it.
        adapter = new HomeListAdapter(type);
        rvList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvList.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        rvList.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after the user returns from another
        // screen.
        loadHome();
    }

    public void loadHome() {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                // A null result leaves the adapter holding whatever it showed before.
                if (homeBeans == null) return;
                // An empty list starts createHome unless one was already started, but the adapter still receives the empty list
                // now. The new home appears only after createHome's success callback calls
                // loadHome again.
                if (homeBeans.size() == 0 && !homeCreateStarted) {
                    homeCreateStarted = true;
                    createHome();
                }
                // The cast requires the SDK to hand back an ArrayList, and the adapter's list is
                // replaced rather than merged.
                adapter.data = (ArrayList<HomeBean>) homeBeans;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String error) {
                // On failure the adapter keeps its previous data; only the error text is shown.
                Toast.makeText(HomeListActivity.this, "Error found" + error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void createHome() {
        // Creates the home with fixed name and location arguments; the outcome reaches this
        // activity only through the callbacks below.
        TuyaHomeSdk.getHomeManagerInstance().createHome("Aura", 0, 0, "BLR", new ArrayList<>(), new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Toast.makeText(HomeListActivity.this, "Create Home success", Toast.LENGTH_LONG).show();
                // refresh home list
                loadHome();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Clearing the flag lets the next empty result, for example on the next resume,
                // try creation again.
                homeCreateStarted = false;
                Toast.makeText(HomeListActivity.this, "Create Home error->" + errorMsg, Toast.LENGTH_LONG).show();

            }
        });
    }
}
