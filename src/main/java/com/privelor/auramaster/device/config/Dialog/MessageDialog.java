/*
 * Pops up a non-cancelable dialog with a title and a message from the custom_message_dialog
 * layout, and its OK button closes it through dismissDialog. showMessage creates, shows and
 * records the dialog. dismissDialog closes it only while it is still showing, and isShowing
 * returns the flag those two methods keep.
 */
package com.privelor.auramaster.device.config.Dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privelor.auramaster.device.config.R;

import java.util.Objects;

public class MessageDialog {

    private Activity activity;
    private boolean isShow;
    private AlertDialog alertDialog = null;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void showMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_message_dialog, null);


        builder.setView(view);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
        isShow = true;

        // Stretches the shown dialog's window to full width; requireNonNull throws
        // NullPointerException if the dialog has no window.
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(MATCH_PARENT, WRAP_CONTENT);

        Button btn_ok = alertDialog.findViewById(R.id.btn_ok);
        TextView tv_message = alertDialog.findViewById(R.id.message);
        TextView tv_title = alertDialog.findViewById(R.id.title);

        // The texts are set only when both title and message are non-null, so a null for either
        // one leaves both as the layout defines them.
        if (title != null & message != null) {
            if (tv_title != null)
                tv_title.setText(title);
            if (tv_message != null)
                tv_message.setText(message);
        }

        if (btn_ok != null) {
            // Tapping OK calls dismissDialog, which also clears the isShow flag.
            btn_ok.setOnClickListener(view1 -> {
                dismissDialog();
            });
        }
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
