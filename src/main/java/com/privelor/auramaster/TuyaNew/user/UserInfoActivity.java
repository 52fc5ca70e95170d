/*
 * Shows the signed-in Tuya user's account fields and lets the user log out after a confirmation
 * dialog. onCreate fills the text views from TuyaHomeSdk and routes the deactivate button to
 * onClick, which opens the dialog. Its okay button dismisses the dialog and calls logout. A
 * successful logout deletes the Firebase messaging token, clears stored data through HomeModel and
 * finishes; a failure shows the error in a MessageDialog.
 */
package com.privelor.auramaster.TuyaNew.user;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.privelor.auramaster.supporting.MessageDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";
    public String lat;
    public String lon;
    /**
     * Replaced in onCreate on API 26 and later by every zone ID java.time knows; earlier releases
     * get three fixed IDs.
     */
    List<String> items = new ArrayList<>();
    Button log_out;
    Button tempUnit;

    LoadingDialog loadingDialog;
    MessageDialog messageDialog;
    private AlertDialog alertDialog = null;
    /**
     * Tracks whether the confirmation dialog is up; isShowing reports it and only dismissDialog
     * clears it.
     */
    private boolean isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_info);

        Log.i(TAG, "onCreate: ");
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        messageDialog = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);

        // Requires a signed-in user, because bean is dereferenced without a null check.
        User bean = TuyaHomeSdk.getUserInstance().getUser();
        TextView tvName = findViewById(R.id.tvName);
        tvName.setText(bean.getEmail());
        TextView tvPhone = findViewById(R.id.tvPhone);
        // The view named tvPhone shows the account uid, while tvName and tvEmail both show the
        // email.
        tvPhone.setText(bean.getUid());
        TextView tvEmail = findViewById(R.id.tvEmail);
        tvEmail.setText(bean.getEmail());

        TextView tvCountryCode = findViewById(R.id.tvCountryCode);
        tvCountryCode.setText(bean.getPhoneCode());

        log_out = (Button) findViewById(R.id.deactivate);
        log_out.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= 26) {
            items = CollectionsKt.toList(ZoneId.getAvailableZoneIds());
        } else {
            items.add("America/Cuiaba");
            items.add("Asia/Shanghai");
            items.add("America/New_York");
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes the activity, so navigating up closes this screen.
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

    private void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.custom_confirmation_dg, null));
        // Not cancelable, so the dialog closes only through the okay or cancel buttons, which
        // keeps isShow in step.
        builder.setCancelable(false);
        isShow = true;
        alertDialog = builder.create();
        alertDialog.show();
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These views come from custom_confirmation_dg and can only be looked up after show();
        // each is null-checked in case the layout lacks it.
        Button btn_okay = alertDialog.findViewById(R.id.btn_okay);
        Button btn_cancel = alertDialog.findViewById(R.id.btn_cancel);
        TextView mTitle = alertDialog.findViewById(R.id.title);
        TextView mMessage = alertDialog.findViewById(R.id.message);

        if (mTitle!=null) mTitle.setText("LOG OUT");

        if (mMessage!=null) mMessage.setText("Do you want to log out of Tuya account?");

        if (btn_cancel!=null)
        btn_cancel.setOnClickListener(view -> dismissDialog());

        if (btn_okay!=null)
        btn_okay.setOnClickListener(view -> {
            // The confirmation closes before logout opens its loading dialog.
            dismissDialog();
            logout();
        });
    }

    private void logout() {
        loadingDialog.startLoadingDialog("Logging out...");
        TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
                // Token deletion runs without being awaited; its result is only logged, and the
                // local cleanup below proceeds at once.
                FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i(TAG, "onComplete: "+task);
                    }
                });
                // Stored token and other HomeModel data are cleared for this context before the
                // activity finishes.
                HomeModel.INSTANCE.clearToken(UserInfoActivity.this);
                HomeModel.INSTANCE.clear(UserInfoActivity.this);
                loadingDialog.dismissDialog();
                finish();
            }

            @Override
            public void onError(String code, String error) {
                // The loading dialog is dismissed on both outcomes; on error the activity stays
                // open and shows the SDK's error text.
                loadingDialog.dismissDialog();
                messageDialog.showMessage(UserInfoActivity.this, " LOGOUT FAILED ", error);
            }
        });
    }

    public void dismissDialog() {
        // Skips a dialog that was never created or is already closed, so a second call does
        // nothing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            isShow = false;
        }
    }

    public boolean isShowing() {
        return isShow;
    }

}
