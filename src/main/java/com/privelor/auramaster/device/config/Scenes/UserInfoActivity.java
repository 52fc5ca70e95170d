/*
 * Shows the logged-in Tuya user's account details and lets the user log out after confirming in a
 * custom dialog. onCreate fills the text views from the SDK's current user and builds a list of
 * time-zone ids. The log-out button opens the confirmation dialog. Confirming closes that dialog
 * and calls logout, which clears HomeModel and closes the screen on success, or shows the SDK's
 * error text on failure. isShow records whether the confirmation dialog is open.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.device.config.Dialog.LoadingDialog;
import com.privelor.auramaster.device.config.Dialog.MessageDialog;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.resource.HomeModel;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = UserInfoActivity.class.getSimpleName();

    public String lat,lon;

    LoadingDialog loadingDialog;

    Button tempUnit;

    Button log_out;

    MessageDialog messageDialog;

    List<String> items = new ArrayList<>();

    /**
     * Set true when the confirmation dialog opens and reset only by dismissDialog; exposed through
     * isShowing.
     */
    private boolean isShow;

    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_info);

        Log.i(TAG, "onCreate: ");

        final Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("User Management");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        messageDialog = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);

        User user = TuyaHomeSdk.getUserInstance().getUser();

        TextView userName = findViewById(R.id.tvName);
        TextView phone = findViewById(R.id.tvPhone);
        TextView email = findViewById(R.id.tvEmail);
        TextView phoneCode = findViewById(R.id.tvCountryCode);

        // When the SDK returns no user, the text views keep whatever the layout gives them.
        if (user != null) {
            userName.setText(user.getEmail());
            phone.setText(user.getUid());
            email.setText(user.getEmail());
            phoneCode.setText(user.getPhoneCode());
        }

        log_out = findViewById(R.id.deactivate);
        log_out.setOnClickListener(this);


        // On API 26 and later the list holds every zone id java.time reports, copied into a List;
        // older versions lack java.time, so three fixed ids are used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            items = CollectionsKt.toList(ZoneId.getAvailableZoneIds());
        } else {
            items.add("America/Cuiaba");
            items.add("Asia/Shanghai");
            items.add("America/New_York");
        }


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


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.deactivate) {
            showConfirmationDialog();
        }

    }


    /**
     * Show confirmation dialog
     * */
    private void showConfirmationDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
        builder.setView(getLayoutInflater().inflate(R.layout.custom_confirmation_dg, null));
        builder.setCancelable(false);
        isShow = true;

        // setLayout and the view lookups come after show(), once the custom layout is installed in
        // the dialog window; setLayout then stretches the window to full width.
        alertDialog = builder.create();
        alertDialog.show();
        Objects.requireNonNull(alertDialog.getWindow())
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button mPositiveButton = alertDialog.findViewById(R.id.btn_okay);
        Button mNegativeButton = alertDialog.findViewById(R.id.btn_cancel);
        TextView title = alertDialog.findViewById(R.id.title);
        TextView message = alertDialog.findViewById(R.id.message);

        if (title != null) {
            title.setText("LOG OUT");
        }
        if (message != null) {
            message.setText("Do you want to log out of Tuya account?");
        }


        // Each null check skips wiring for a view that findViewById did not find in the inflated
        // layout.
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(view -> {
                dismissDialog();
            });
        }

        if (mPositiveButton != null) {
            // The dialog is dismissed first so it is gone before the loading dialog opens for the
            // logout call.
            mPositiveButton.setOnClickListener(view -> {
                dismissDialog();
                logout();
            });
        }

    }

    /**
     * Shows a loading dialog for the duration of the SDK logout call and closes it on both
     * outcomes.
     */
    private void logout(){

        loadingDialog.startLoadingDialog("Logging out...");

        TuyaHomeSdk.getUserInstance()
                .logout(new ILogoutCallback() {
                    @Override
                    public void onSuccess() {

                        // Clears the stored home data before finishing, so screens opened later do
                        // not read values left over from the logged-out account.
                        HomeModel.INSTANCE.clear(UserInfoActivity.this);

                        loadingDialog.dismissDialog();

                        //Finish activity
                        finish();
                    }

                    @Override
                    public void onError(String code, String error) {
                        loadingDialog.dismissDialog();
                        //error
                        messageDialog.showMessage(UserInfoActivity.this, " LOGOUT FAILED ", error);
                    }
                });
    }

    /**
     * Dismisses the dialog and resets isShow only if the dialog exists and is showing; otherwise
     * the call does nothing.
     */
    public void dismissDialog(){
        if (alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            isShow = false;
        }
    }

    public boolean isShowing() {
        return isShow;
    }
}
