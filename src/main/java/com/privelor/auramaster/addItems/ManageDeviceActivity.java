/*
 * Shows the current location's endpoints in a three-tab ViewPager ("Devices", "Rooms", "Floor").
 * initView builds the tabs and creates MyAdapter with the sametappliances list. ReadData then
 * parses the JSON string held by ReadGlobalVariable, clears that same list object and refills it,
 * so both methods share this one list. The location is chosen by matching the "location_postion"
 * preference against each entry's "location". Tapping a list item opens EditDeviceActivity with
 * that endpoint and its functions, and the save button opens AddEndpointActivity.
 */
package com.privelor.auramaster.addItems;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.privelor.auramaster.Adapter.MyAdapter;
import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.ManageDeviceItemFragment;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.ui.Activity.EditDeviceActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageDeviceActivity extends AppCompatActivity implements ManageDeviceItemFragment.OnListFragmentInteractionListener,View.OnClickListener{
    private static final String TAG = "ManageDeviceActivity";
    private ViewPager viewPager;
    private MyAdapter adapter;
    private SharedPreferences sharedPref;
    /**
     * Created once and never replaced. ReadData only clears and appends to it, so the reference
     * passed to MyAdapter in initView stays the same object. Positions passed to
     * onListFragmentInteraction index into it.
     */
    private ArrayList<Endpoints> sametappliances=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");

        setContentView(R.layout.activity_manage_device);
        Toolbar myToolbar = findViewById(R.id.manage_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

      CollapsingToolbarLayout  collapsingToolbarLayout = findViewById(R.id.manage_collapse_bar);
        AppBarLayout  appBarLayout = findViewById(R.id.manage_app_bar);

        // scrollRange is cached on the first callback. The bar is fully collapsed when the offset
        // equals minus the range. For example, with a range of 300, an offset of -300 gives 0.
        // Both branches set the same "Manage" title, and isShow only records whether the last
        // state was collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("Manage");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle("Manage");
                    isShow = false;
                }
            }
        });

        // initView must run before ReadData, because it creates the adapter that is handed the
        // list ReadData fills.
        initView();

        ReadData(ReadGlobalVariable.getInstance().getGlobalVar1());
    }

    private void initView(){
        Button button=findViewById(R.id.save_new_devices);
        button.setOnClickListener(this);


        TabLayout tabLayout = findViewById(R.id.manage_tabLayout);
        // The TabLayout's first child is the strip that holds the tab views. A 1x1 gray drawable
        // with SHOW_DIVIDER_MIDDLE draws a thin line between tabs, but not before the first tab or
        // after the last.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.GRAY);
        drawable.setSize(1, 1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);

        viewPager = findViewById(R.id.manage_pager);

        tabLayout.addTab(tabLayout.newTab().setText("Devices"));
        tabLayout.addTab(tabLayout.newTab().setText("Rooms"));
        tabLayout.addTab(tabLayout.newTab().setText("Floor"));

        // The tabs must already be added for this loop to reach them. Each tab view gets 10px
        // margins and elevation 3, and requestLayout is needed so the changed margins are applied.
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            //noinspection ConstantConditions
            View tabItem = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(index);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabItem.getLayoutParams();

            tabItem.setElevation( 3.0f);

            layoutParams.setMargins(10,10,10,10);
            tabItem.requestLayout();
        }
        // The page count comes from the tab count, 3 here, so pages and tabs line up by index.
        adapter = new MyAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount(),sametappliances);
        viewPager.setAdapter(adapter);
        // Together with the tab listener below, this keeps both controls in step: swiping the
        // pager selects the tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onListFragmentInteraction(Endpoints item,int pos) {
        Log.i(TAG, "onListFragmentInteraction: ");
        Intent  intent = new Intent(ManageDeviceActivity.this, EditDeviceActivity.class);

        // When the list is empty, EditDeviceActivity is still started, but with no extras.
        // Otherwise pos must be a valid index into sametappliances.
        if (sametappliances != null && sametappliances.size()>0) {

            intent.putExtra("endpoints", sametappliances.get(pos));
            if (sametappliances.get(pos).getFunctions() != null) {
                // The functions are converted to a String array and then to an ArrayList, because
                // that is the form a string-list intent extra takes.
                String[] convertedArray = getStringArray(sametappliances.get(pos).getFunctions());
                intent.putStringArrayListExtra("functions", new ArrayList<>(Arrays.asList(convertedArray)));
                Log.i("TAG", "onListFragmentInteraction: " + sametappliances.get(pos).getFunctions());
            }
        }

        startActivity(intent);
    }

    /**
     * Expects a root object with a "username" array. Each entry has a "location" and
     * "data.floors[].rooms[].endpoints[]", and every endpoint in the chosen entry is flattened
     * into sametappliances. An empty string leaves the list unchanged.
     */
    public void ReadData(String mJsonResponse) {

     if (mJsonResponse.length() > 0) {
         Log.i(TAG, "ReadData: "+mJsonResponse);
            sametappliances.clear();
            try {
                JSONObject jsonRootObject = new JSONObject(mJsonResponse);

                //Get the instance of JSONArray that contains JSONObjects
                JSONArray getUserJsonArray = jsonRootObject.getJSONArray("username");

                String locationpostion= null;
                try {
                    // Defaults to "0" when the key is missing. If the key holds a non-string
                    // value, the ClassCastException leaves locationpostion null, so no entry can
                    // match and the first one is used.
                    locationpostion = sharedPref.getString("location_postion", "0");
                }
                catch(ClassCastException cce){
                    Log.e("TAG","onReceive: ", cce);
                }

                boolean contains=false;
                int poss = 0;
                //Find the entry whose location matches the saved one; falls back to the first
                for (int i = 0; i < getUserJsonArray.length(); i++) {
                    JSONObject jsonObj = getUserJsonArray.getJSONObject(i);

                    if(locationpostion!=null) {
                        if (locationpostion.equalsIgnoreCase(jsonObj.getString("location"))) {
                            poss = i;
                            contains = true;
                        }
                    }
                }
                if (!contains){
                        if(getUserJsonArray.length()>0)
                            poss=0;
                    }

                // An empty "username" array makes getJSONObject(0) throw a JSONException, leaving
                // the list empty. Any missing or mistyped endpoint key also throws and ends
                // parsing there, and endpoints added before that point stay in the list.
                for (int x = 0; x < getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").length(); x++) {
                    for (int y = 0; y < getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").length(); y++) {
                        for (int z = 0; z < getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").length(); z++) {

                            var id = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("id");
                            var endp = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("id");
                            var name = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("name");
                            var floor = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getInt("floor");
                            var room = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("roomname");
                            var manufacturer = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("manufacturer");
                            var model = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("model");
                            var type = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("type");
                            var owner = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("owner");
                            // "floor" and "permissions" are read as ints. Every other scalar field
                            // is read as a string.
                            var permission = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getInt("permissions");
                            var master = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("master");
                            var capability = getStringArray(getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getJSONArray("capabilities"));
                            var mac = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("macid");
                            var devicename_ = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("devicename");




                            // "functions" is optional. Endpoints carrying it use the constructor
                            // that takes the array, and the rest use the shorter constructor.
                            if(getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).has("functions")){

                                var functions = getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getJSONArray("functions");
                                System.out.println("home  frag" + getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("model"));

                                sametappliances.add(new Endpoints(id,endp,name,floor,room,manufacturer,model,type,owner,permission,master,capability,mac,devicename_,functions));
                            }else {

                                System.out.println("home  frag" + getUserJsonArray.getJSONObject(poss).getJSONObject("data").getJSONArray("floors").getJSONObject(x).getJSONArray("rooms").getJSONObject(y).getJSONArray("endpoints").getJSONObject(z).getString("model"));
                                sametappliances.add(new Endpoints(id,endp,name,floor,room,manufacturer,model,type,owner,permission,master,capability,mac,devicename_));
                            }

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.save_new_devices){
            startActivity(new Intent(ManageDeviceActivity.this, AddEndpointActivity.class));
        }

    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        // Returns true after onBackPressed to report the up press as handled, instead of falling
        // back to the default up navigation.
        return true;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();

    }

    /**
     * Returns null for a null array and a zero-length array for an empty one. Each element is
     * taken with optString, so ["on","off"] becomes {"on","off"} and non-string values become
     * their string form.
     */
    public static String[] getStringArray(JSONArray jsonArray) {
        String[] stringArray = null;
        if (jsonArray != null) {
            int length = jsonArray.length();
            stringArray = new String[length];
            for (int i = 0; i < length; i++)
                stringArray[i] = jsonArray.optString(i);
        }
        return stringArray;
    }


}
