/*
 * Shows a non-cancelable progress dialog built from the custom_dialog layout and later closes it;
 * startLoadingDialog must run before dismissDialog has anything to close, and isShowing reports a
 * flag that these two methods keep rather than asking the dialog.
 */
package com.privelor.auramaster.device.config.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privelor.auramaster.device.config.R;

public class LoadingDialog {

    private Activity activity;
    private AlertDialog.Builder builder;
    private boolean isShow;
    private AlertDialog alertDialog = null;
    public String text = "Loading..";
    private TextView textView;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call inflates a fresh view and replaces alertDialog, so only the latest dialog can be
     * reached by dismissDialog. Back presses and outside taps cannot close it.
     */
    public void startLoadingDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_dialog, null);

        textView = view.findViewById(R.id.dialog_text);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);

        builder.setView(view);
        builder.setCancelable(false);
        isShow = true;
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void dismissDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                isShow = false;
            }
        }
    }

    public boolean isShowing() {
        return isShow;
    }
}
