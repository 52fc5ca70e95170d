/*
 * Shows the signed-in Tuya user's account fields and lets the user log out after confirming in a
 * dialog. onCreate fills the text views from the SDK's current user and wires the log-out button
 * to onClick. A click opens the confirmation dialog, and its okay button leads to logout(). The
 * SDK callback then either clears HomeModel, returns RESULT_OK to the caller and finishes, or
 * shows the error and keeps the screen open. The alertDialog and isShow fields are shared between
 * showConfirmationDialog and dismissDialog.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.app.Activity;
import android.content.Intent;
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

public class UserManagementActivity extends AppCompatActivity implements View.OnClickListener {
    public String lat;
    public String lon;
    List<String> items = new ArrayList<>();
    /**
     * Set true when the confirmation dialog is built and set false only when dismissDialog
     * actually closes it.
     */
    private boolean isShow;
    private static final String TAG = "UserManagementActivity";
    /**
     * Holds the latest confirmation dialog so dismissDialog can close it. It stays null until the
     * first log-out click.
     */
    private AlertDialog alertDialog = null;
    Button log_out, tempUnit;
    LoadingDialog loadingDialog;
    MessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_management);
        Log.i(TAG, "onCreate: ");
        Toolbar topBar = findViewById(R.id.topAuraBar);
        setSupportActionBar(topBar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        messageDialog=new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);
        User userBean = TuyaHomeSdk.getUserInstance().getUser();
        TextView txtName, txtPhone, txtEmail, txtZone;
        txtName = findViewById(R.id.tvName);
        txtPhone = findViewById(R.id.tvPhone);
        txtEmail = findViewById(R.id.tvEmail);
        txtZone = findViewById(R.id.tvCountryCode);
        // When the SDK has no current user, all four text views keep their layout defaults.
        if (null != userBean) {
            txtName.setText(userBean.getEmail());
            txtPhone.setText(userBean.getUid());
            txtEmail.setText(userBean.getEmail());
            txtZone.setText(userBean.getPhoneCode());
        }

        log_out = findViewById(R.id.deactivate);
        log_out.setOnClickListener(this);

        // java.time.ZoneId exists only from API 26 (O), so older devices get a fixed list of three
        // zone IDs instead of the full set.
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
        // The toolbar's up arrow goes through the same finish-then-back path as the hardware back
        // key.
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
        // Only the deactivate button is registered with this listener, so any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.deactivate:
                showConfirmationDialog();
                break;
        }
    }

    private void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.custom_confirmation_dg, null);
        builder.setView(v);
        // With cancel disabled, back presses and outside touches do not close the dialog, so only
        // its two buttons can.
        builder.setCancelable(false);
        isShow = true;
        alertDialog = builder.create();
        alertDialog.show();
        // The window width is applied and the custom views are looked up after show(), once the
        // dialog has built its content. Each lookup may return null, which the checks below
        // handle.
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button okay = alertDialog.findViewById(R.id.btn_okay);
        Button cancel = alertDialog.findViewById(R.id.btn_cancel);
        TextView msgTitle, msgBody;
        msgTitle = alertDialog.findViewById(R.id.title);
        msgBody = alertDialog.findViewById(R.id.message);
        if (msgTitle != null)
            msgTitle.setText("LOG OUT");

        if (msgBody != null){
            msgBody.setText("Do you want to log out of Tuya account?");
        }

        if (cancel != null) {
            cancel.setOnClickListener(view -> {
                dismissDialog();
            });
        }
        if (okay != null) {
            okay.setOnClickListener(view -> {
                // The confirmation dialog closes before the loading dialog opens, so the two are
                // never stacked.
                dismissDialog();
                logout();
            });
        }
    }

    /**
     * Shows a loading dialog until the SDK answers. On success it clears HomeModel, passes an
     * intent naming TuyaHomeActivity back as the RESULT_OK result, and finishes. On error it hides
     * the loading dialog and shows the SDK's error text while the activity stays open.
     */
    private void logout() {
        loadingDialog.startLoadingDialog("Logging out...");
        TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
                HomeModel.INSTANCE.clear(UserManagementActivity.this);
                loadingDialog.dismissDialog();
                Intent intent = new Intent(UserManagementActivity.this, TuyaHomeActivity.class);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String code, String error) {
                loadingDialog.dismissDialog();
                messageDialog.showMessage(UserManagementActivity.this, " LOGOUT FAILED ", error);
            }
        });
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, and isShow is left unchanged in
     * that case.
     */
    public void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            isShow = false;
        }
    }

    public boolean isShowing() {
        return isShow;
    }

}
