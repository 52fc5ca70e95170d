/*
 * One instance owns at most one dialog, held in its field. showProgress builds a white horizontal
 * layout with a spinner and shows it in a plain Dialog with a transparent window background. The
 * text view is added only when the message is non-empty. hideProgress may be called any number of
 * times.
 */
package com.privelor.auramaster.resource.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A wait dialog: a spinner and an optional line of text, that neither back nor a tap outside
 * closes. showProgress replaces any dialog this object still shows; hideProgress closes it.
 */
public class ProgressDialog {

    private Dialog dialog;

    public ProgressDialog() {
    }

    public void showProgress(Context context) {
        showProgress(context, null);
    }

    public void showProgress(Context context, String message) {
        // Hiding first means a second show never leaves an earlier dialog on screen with no
        // reference to it.
        hideProgress();
        // A finishing activity can't host a new window. The field is already null here, so a later
        // hideProgress does nothing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        // This converts 24dp to pixels. At density 3.0, pad is 72 and the text's left gap is 36.
        int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        if (message != null && !message.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.BLACK);
            text.setPadding(pad / 2, 0, 0, 0);
            layout.addView(text);
        }
        dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void hideProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window's activity is already gone.
                }
            }
            // The field is cleared even when dismiss failed or the dialog was already hidden, so
            // later calls do nothing.
            dialog = null;
        }
    }
}
