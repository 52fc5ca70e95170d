package com.privelor.auramaster.supporting;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * The loading dialog of device.config.Dialog (startLoadingDialog, dismissDialog, isShowing), plus
 * the error dialogs its callers show: a title, a message and an OK button that closes it.
 */
public class LoadingDialog extends com.privelor.auramaster.device.config.Dialog.LoadingDialog {

    private final Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Shows title and message until OK is pressed; back and outside taps don't close it. */
    public void showDialog(String title, String message) {
        showDialog1(title, message, false);
    }

    /** Shows title and message with an OK button; cancelable tells whether back or a tap outside closes it too. */
    public void showDialog1(String title, String message, boolean cancelable) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
