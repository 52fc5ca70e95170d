package com.privelor.auramaster.ui.Activity.SIP.linphone;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;
import com.privelor.auramaster.ui.Activity.SIP.callbacks.PhoneCallback;
import com.privelor.auramaster.ui.Activity.SIP.callbacks.RegistrationCallback;

import org.linphone.core.CoreException;

/**
 * The SIP calls' entry point for screens: it starts LinphoneService, hands it the registration
 * (and call) callbacks, keeps the account given by setAccount, and registers it (login), unregisters it or
 * removes it through LinphoneUtils on the service's core.
 */
public class LinphoneSupport {

    private static final String TAG = "LinphoneSupport";
    private static String username;
    private static String password;
    private static String domain;

    private LinphoneSupport() {
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, LinphoneService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void addCallback(RegistrationCallback callback) {
        LinphoneService.addRegistrationCallback(callback);
    }

    /** Hands the service both callbacks: registration events and call events. */
    public static void addCallback(RegistrationCallback registrationCallback, PhoneCallback phoneCallback) {
        LinphoneService.addRegistrationCallback(registrationCallback);
        LinphoneService.addPhoneCallback(phoneCallback);
    }

    /** Keeps the account that login registers: SIP user, password and domain (server host). */
    public static void setAccount(String username, String password, String domain) {
        LinphoneSupport.username = username;
        LinphoneSupport.password = password;
        LinphoneSupport.domain = domain;
    }

    /** Registers the kept account on the SIP server; nothing happens while one part is missing. */
    public static void login() {
        try {
            LinphoneUtils.getInstance().registerUserAuth(username, password, domain);
        } catch (CoreException e) {
            Log.e(TAG, "login: " + e);
        }
    }

    public static void unRegisterUser(Context context) {
        LinphoneUtils.getInstance().unRegister(context);
    }

    public static void deleteUser() {
        LinphoneUtils.getInstance().delete();
    }
}
