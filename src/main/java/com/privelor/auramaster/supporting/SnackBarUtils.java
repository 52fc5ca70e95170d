/*
 * Shows Material snackbars restyled as white floating bars with black text, lifted from the bottom
 * edge by margins. One kind only shows a message; the other adds a blue action button that starts
 * a screen chosen by a target string. Both build the snackbar from the given view, restyle its
 * view and layout params, then show it.
 */
package com.privelor.auramaster.supporting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.MDNSActivity;
import com.privelor.auramaster.login.LoginActivity;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtils {

    /**
     * Target names compared case-insensitively with the target argument of showSnackWithAction.
     */
    private final String loginActivity = "LoginActivity";
    private final String mdnsActivity = "MDNSActivity";
    private final String setUpDevice = "SetUpDevice";

    /**
     * Shows the message for Snackbar.LENGTH_LONG with 60 px side margins and a 120 px bottom
     * margin; these are pixels, not dp, so the gap differs between screen densities.
     */
    public void showBottomSnack(Context context, View view, String message) {
        Log.i("TAG", "showBottomSnack: ");
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(context.getColor(R.color.white));
        snackbar.setTextColor(Color.BLACK);
        // Gravity is set only when the snackbar view has FrameLayout params. A CoordinatorLayout
        // parent supplies its own params type, which keeps its default placement.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        params.leftMargin = 60;
        params.rightMargin = 60;
        params.bottomMargin = 120;
        // Writing the params back is what makes the gravity and margin changes take effect.
        snackbar.getView().setLayoutParams(params);
        snackbar.show();
    }


    /**
     * Like showBottomSnack, with an action labelled btnText. The target picks what it opens:
     * "WIFI_SETTINGS" opens the system Wi-Fi settings, "MDNSActivity" and "SetUpDevice" both open
     * MDNSActivity, and "LoginActivity" opens LoginActivity with the extra type set to new_login,
     * so "loginactivity" matches as well. Any other target gives a button that starts nothing.
     */
    public void showSnackWithAction(Context context, View view, String message, String btnText, String target) {
        Log.i("SnackBarUtils", "showSnackWithAction: ");
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(context.getColor(R.color.white));
        snackbar.setTextColor(Color.BLACK);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        params.leftMargin = 60;
        params.rightMargin = 60;
        params.bottomMargin = 120;
        snackbar.getView().setLayoutParams(params);
        snackbar.setActionTextColor(context.getColor(R.color.blue));
        snackbar.setAction(btnText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (target.equalsIgnoreCase("WIFI_SETTINGS")) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(intent);
                } else if (target.equalsIgnoreCase(mdnsActivity)) {
                    Intent mdnsActivity = new Intent(context, MDNSActivity.class);
                    context.startActivity(mdnsActivity);
                } else if (target.equalsIgnoreCase(loginActivity)) {
                    Intent mdnsActivity = new Intent(context, LoginActivity.class);
                    mdnsActivity.putExtra("type", "new_login");
                    context.startActivity(mdnsActivity);
                } else if (target.equalsIgnoreCase(setUpDevice)) {
                    Intent mdnsActivity = new Intent(context, MDNSActivity.class);
                    context.startActivity(mdnsActivity);
                }
            }
        });
        // Setting 5000 ms after make replaces the LENGTH_LONG duration.
        snackbar.setDuration(5000);
        snackbar.show();
    }
}
