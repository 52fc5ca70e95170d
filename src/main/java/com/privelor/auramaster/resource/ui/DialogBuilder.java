/*
 * The setters only store values in fields and return the builder, so calls can be chained. Nothing
 * is built until create or createWithEdittext, and both go through build with the fields as they
 * are at that moment. Each call makes a new dialog, so settings changed after one create affect
 * only later dialogs.
 */
package com.privelor.auramaster.resource.ui;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.privelor.auramaster.resource.callbacks.CustomDialogListener;
import com.privelor.auramaster.resource.callbacks.CustomDialogListener1;

/**
 * Builds an alert dialog step by step: title, message, whether back or a tap outside closes it,
 * and up to two buttons (labels from string resources). create() gives the dialog with the
 * message; createWithEdittext() gives it with a text field, whose text a CustomDialogListener1
 * primary button receives. A button closes the dialog, then calls its listener.
 */
public class DialogBuilder {

    private final Activity activity;
    private String title;
    private String message;
    /**
     * Defaults to true: back and a tap outside close the dialog unless setCancellable(false) is
     * called.
     */
    private boolean cancellable = true;
    /**
     * Zero means no primary button, because build adds a button only for a nonzero string resource
     * id. secondaryText follows the same rule.
     */
    private int primaryText;
    private CustomDialogListener primaryListener;
    private CustomDialogListener1 primaryDataListener;
    private int secondaryText;
    private CustomDialogListener secondaryListener;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public DialogBuilder setPrimaryButton(int text, CustomDialogListener listener) {
        this.primaryText = text;
        this.primaryListener = listener;
        // The two overloads clear each other's listener, so the one called last decides whether
        // the button receives the field's text.
        this.primaryDataListener = null;
        return this;
    }

    public DialogBuilder setPrimaryButton(int text, CustomDialogListener1 listener) {
        this.primaryText = text;
        this.primaryDataListener = listener;
        this.primaryListener = null;
        return this;
    }

    public DialogBuilder setSecondaryButton(int text, CustomDialogListener listener) {
        this.secondaryText = text;
        this.secondaryListener = listener;
        return this;
    }

    public AlertDialog create() {
        return build(null);
    }

    public AlertDialog createWithEdittext() {
        EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(true);
        return build(editText);
    }

    private AlertDialog build(EditText editText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(cancellable);
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        if (editText != null) {
            FrameLayout frame = new FrameLayout(activity);
            // This converts 20dp to pixels. At density 2.0, pad is 40, which gives 40 px at the
            // sides and 20 px at the top.
            int pad = Math.round(20 * activity.getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad / 2, pad, 0);
            frame.addView(editText);
            builder.setView(frame);
        }
        // With create() there is no text field, so a CustomDialogListener1 on this button receives
        // null rather than text.
        if (primaryText != 0) {
            builder.setPositiveButton(primaryText, (dialog, which) -> {
                if (primaryListener != null) primaryListener.buttonClicked();
                if (primaryDataListener != null)
                    primaryDataListener.buttonClickedWithData(editText != null ? editText.getText().toString().trim() : null);
            });
        }
        if (secondaryText != 0) {
            builder.setNegativeButton(secondaryText, (dialog, which) -> {
                if (secondaryListener != null) secondaryListener.buttonClicked();
            });
        }
        AlertDialog dialog = builder.create();
        // The builder's setCancelable covers only the back key. Outside taps are set here on the
        // created dialog, so both follow the same flag.
        dialog.setCanceledOnTouchOutside(cancellable);
        return dialog;
    }
}
