/*
 * Activity that lists the infrared remotes attached to one device and routes the user to each
 * remote's controls. onCreate reads the device id from the launching intent and sets up the list
 * with swipe-to-delete. It then shows a blocking progress dialog and requests the remotes with an
 * IRGetDevices call; isSuccess or isError later closes the progress, and isSuccess appends the
 * results. Tapping a row opens a control screen chosen by the remote's category id. The add button
 * opens IRCategoriesListFragment with this activity as its listener, and a picked category comes
 * back through onItemClicked, which swaps in a brand list fragment.
 */
package com.privelor.auramaster.device.management.infrared;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.control.activity.DeviceMgtControlActivity;
import com.privelor.auramaster.device.management.control.activity.bottomsheet.InfraredAirBottomSheet;
import com.privelor.auramaster.device.management.control.activity.fragment.InfraredBrandListFragment;
import com.privelor.auramaster.device.management.control.activity.fragment.TVSTBActivity;
import com.privelor.auramaster.device.management.infrared.Adapter.InfraredDeviceAdapter;
import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.callbacks.FragmentClickListner;
import com.privelor.auramaster.resource.callbacks.LongPressedInterface;
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.privelor.auramaster.resource.callbacks.SwipeToDeleteCallback;
import com.privelor.auramaster.resource.responsemodel.RemoteListResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredCategoriesModel;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class InfraredSubDevices extends AppCompatActivity implements ApiResponseInterface, RecyclerViewClickListener, FragmentClickListner<InfraredCategoriesModel> {
    private static final String TAG = "InfraredSubDevices";
    private MaterialButton add_button;
    /**
     * Backing list shared with InfraredDeviceAdapter; rows are appended in isSuccess and removed
     * on swipe, each change followed by the matching adapter notification.
     */
    private ArrayList<RemoteListResponse> remoteListResponse = new ArrayList<>();
    private ApiManager mApiManager;
    private String deviceID;
    /**
     * Null whenever no progress dialog is showing; hideProgress relies on this to make repeat
     * calls do nothing.
     */
    private KProgressHUD kProgressHUD;
    private InfraredDeviceAdapter infraredDeviceAdapter;
    private InfraredBrandListFragment infraredBrandListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infrared_sub_devices);
        if (getIntent() != null) {
            // Stays null if the extra is absent, and is then sent as-is in the request below and
            // to every screen opened from here.
            deviceID = getIntent().getStringExtra("deviceId");
        }
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        add_button = findViewById(R.id.btn_float_add);
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this activity as the listener is what routes a picked category into
                // onItemClicked.
                IRCategoriesListFragment categoriesListFragment = new IRCategoriesListFragment(deviceID, InfraredSubDevices.this);
                categoriesListFragment.show(getSupportFragmentManager(), "categoriesList");
            }
        });
        infraredDeviceAdapter = new InfraredDeviceAdapter(getApplicationContext(), remoteListResponse, this);
        RecyclerView recyclerView = findViewById(R.id.infrared_sub_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(infraredDeviceAdapter);
        // Fires on every layout pass until data exists; the first pass with at least one remote
        // nudges the first row and then unregisters, so the hint plays once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (remoteListResponse.size() > 0) {

                    // Keyframes 0, 80, 0, -80, 0 pixels over 1500 ms shift the row right, then
                    // left, and return it to rest.
                    ObjectAnimator animator =
                            ObjectAnimator.ofFloat(
                                    recyclerView.getChildAt(0),
                                    "translationX",
                                    0, 80, 0, -80, 0);
                    animator.setDuration(1500);
                    animator.start();

                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // On a swipe the delete request uses the remote id read before removal; the get must come
        // before remove, since removing shifts later rows down one index. The row then leaves the
        // list at once, before any reply arrives.
        ItemTouchHelper helper = new ItemTouchHelper(new SwipeToDeleteCallback<>(infraredDeviceAdapter, new LongPressedInterface() {
            @Override
            public void longPressedClicked(int position) {
                mApiManager.deleteRemote(deviceID, remoteListResponse.get(position).getRemote_id());
                remoteListResponse.remove(position);
                infraredDeviceAdapter.notifyItemRemoved(position);

            }
        }, getApplicationContext()));
        helper.attachToRecyclerView(recyclerView);
        // The dialog is shown before the request so the hideProgress call in isSuccess or isError
        // has something to close.
        showProgress();
        // mApiManager is assigned only here, after the swipe callback that uses it was built; that
        // callback reads it only when a swipe happens, after onCreate has finished.
        mApiManager = new ApiManager(this, this);
        JsonObject object = new JsonObject();
        object.addProperty("device_id", deviceID);
        Log.i(TAG, "onCreate: " + deviceID);
        mApiManager.getIrSubDevices(new IRPostModel("IRGetDevices", object));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_remove, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_delete item opens DeviceMgtControlActivity for this device rather than
        // deleting anything here.
        if (item.getItemId() == R.id.action_delete) {
            Intent intent = new Intent(this, DeviceMgtControlActivity.class);
            intent.putExtra("deviceId", deviceID);
            startActivity(intent);
            return true;
        }
        // After onBackPressed the call still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public void showProgress() {
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setDetailsLabel("Loading")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    public void hideProgress() {
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
            kProgressHUD = null;
        }
    }

    @Override
    public void isError(String e) {
        hideProgress();
        Log.e(TAG, "isError: " + e);
        Toast.makeText(this, "error" + e, Toast.LENGTH_SHORT).show();

    }

    public void loadfragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replaces whatever is in the window's root content container, so the fragment covers the
        // activity's own layout; the transaction is not added to the back stack.
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();

    }


    @Override
    public void isSuccess(Object e, int tag) {
        hideProgress();
        // Checks only that the result is a non-empty ArrayList whose first element is a
        // RemoteListResponse; matching results are appended to any rows already shown.
        if (e instanceof ArrayList<?>) {
            List<?> list = (List<?>) e;
            if (list.size() > 0) {
                if (list.get(0) instanceof RemoteListResponse) {
                    remoteListResponse.addAll((List<RemoteListResponse>) list);
                    infraredDeviceAdapter.notifyDataSetChanged();
                    Log.i(TAG, "isSuccess: " + list.size());
                }
            }
        }
    }

    @Override
    public void onClickListner(int pos, RecyclerView.ViewHolder viewHolder) {
        if (!remoteListResponse.isEmpty()) {
            // Category ids are compared as strings: "1" and "2" both open TVSTBActivity, "5" shows
            // InfraredAirBottomSheet, and any other id does nothing.
            switch (remoteListResponse.get(pos).getCategory_id()) {
                case "1":
                case "2":
                    Gson gson1 = new Gson();
                    Intent intent = new Intent(this, TVSTBActivity.class);
                    intent.putExtra("deviceID",deviceID);
                    // The remote is passed as a Gson JSON string under the key remote, with the
                    // device id under deviceID.
                    intent.putExtra("remote",gson1.toJson(remoteListResponse.get(pos)));
                    startActivity(intent);
                    break;
                case "5":
                    InfraredAirBottomSheet sheet = new InfraredAirBottomSheet(remoteListResponse.get(pos), deviceID);
                    sheet.show(getSupportFragmentManager(), "infraredAir");
            }

        }
    }

    @Override
    public void onItemClicked(InfraredCategoriesModel infraredCategoriesModel) {
        Toast.makeText(this, "Load brand", Toast.LENGTH_SHORT).show();
        // The category is serialized to JSON so it can reach the brand list's factory as a string,
        // along with the device id.
        String irCate = new Gson().toJson(infraredCategoriesModel);
        infraredBrandListFragment = InfraredBrandListFragment.newInstance(irCate, deviceID);
        loadfragment(infraredBrandListFragment);
    }

    @Override
    public void onLongClick(int pos, RecyclerView.ViewHolder viewHolder) {
    }
}
