package com.privelor.auramaster.supporting;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.privelor.auramaster.TuyaNew.user.DialogClickedListener;

/**
 * The message dialog of device.config.Dialog (title, message, OK), plus a one-text form and a form
 * that calls back when OK closes it.
 */
public class MessageDialog extends com.privelor.auramaster.device.config.Dialog.MessageDialog {

    private final Activity activity;

    public MessageDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Shows one text, as the message under an empty title. */
    public void showMessage(Context context, String message) {
        showMessage(context, "", message);
    }

    /** Shows title and message; OK closes the dialog and then calls listener. */
    public void showMessage(Context context, String title, String message, DialogClickedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) listener.callback();
                })
                .show();
    }
}
