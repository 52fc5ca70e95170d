/*
 * Wraps the Linphone core held by LinphoneService in a lazily created singleton that adds,
 * unregisters and removes SIP accounts. The core is read once, when the instance is built. If the
 * service is not ready then, mLinphoneCore stays null for the singleton's lifetime and every
 * method returns without acting. registerUserAuth builds credentials and account parameters, makes
 * the account the default, attaches the service's core listener and starts the core. unRegister,
 * delete and deleteAllUsers then act on the default account or on all accounts of that same core.
 */
package com.privelor.auramaster.ui.Activity.SIP.linphone;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;

import java.util.Objects;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.Factory;
import org.linphone.core.TransportType;

public class LinphoneUtils {
    private static final String TAG = "LinphoneUtils";

    /**
     * Volatile, so a thread passing the unlocked null check sees a fully constructed instance.
     */
    private static volatile LinphoneUtils sLinphoneUtils;
    private Core mLinphoneCore = null;
    /**
     * Broadcast by unRegister only when there is no default account to unregister.
     */
    public final static String action_unregister = "ACTION_UNREGISTER";

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from both constructing one.
     */
    public static LinphoneUtils getInstance() {
        if (sLinphoneUtils == null) {
            synchronized (LinphoneUtils.class) {
                if (sLinphoneUtils == null) {
                    sLinphoneUtils = new LinphoneUtils();
                }
            }
        }

        return sLinphoneUtils;
    }

    private LinphoneUtils() {
        if (LinphoneService.isReady()) {
            mLinphoneCore = LinphoneService.getLc();
        } else {
            Log.e(TAG, "LinphoneUtils: core/service is destroyed ");
        }
    }

    public void registerUserAuth(String sipID, String sipPassword, String sipHost) throws CoreException {
        // A null core or any null argument returns silently, with no exception and no account
        // added.
        if (mLinphoneCore == null || sipID == null || sipPassword == null || sipHost == null) return;
        Log.e(TAG, "registerUserAuth name = " + sipID);
        Log.e(TAG, "registerUserAuth pw = ***");
        Log.e(TAG, "registerUserAuth host = " + sipHost);

        // The credentials are tied to sipHost, so they can answer that host's authentication
        // challenges.
        AuthInfo authInfo = Factory.instance().createAuthInfo(sipID, null, sipPassword, null, null, sipHost, null);
        AccountParams params = mLinphoneCore.createAccountParams();
        params.setIdentityAddress(Factory.instance().createAddress("sip:" + sipID + "@" + sipHost));
        // 填写服务器及端口信息
        Address address = Factory.instance().createAddress("sip:" + sipHost);
        // 设置Transport TLS,Tcp, TCPTLS
        if (address != null) {
            // The transport is forced to TCP. If the host does not parse, no server address is
            // set, registration stays off, and the account is still added.
            address.setTransport(TransportType.Tcp);
            params.setServerAddress(address);
            params.setRegisterEnabled(true);
        }
        // 添加当前配置好参数的account
        Account account = mLinphoneCore.createAccount(params);
        // Credentials are added before the account, so they are already present when the account
        // starts registering.
        mLinphoneCore.addAuthInfo(authInfo);
        mLinphoneCore.addAccount(account);
        mLinphoneCore.setDefaultAccount(account);
        mLinphoneCore.addListener(LinphoneService.coreListener);
        mLinphoneCore.start();

    }

    public void unRegister(Context context) {
        Log.i(TAG, "unregister: user ");
        if (mLinphoneCore != null) {
            Account account = Objects.requireNonNull(mLinphoneCore).getDefaultAccount();
            if (account != null) {
                Log.i(TAG, "unRegister: default acct not null");
                // The parameters are cloned, changed and set back, because the change takes effect
                // only through setParams.
                AccountParams params = account.getParams().clone();
                params.setRegisterEnabled(false);
                account.setParams(params);
                Log.i(TAG, "unregister: default acct " + Objects.requireNonNull(Objects.requireNonNull(mLinphoneCore.getDefaultAccount()).getContactAddress()).getDisplayName());
                Log.i(TAG, "unregister: default acct " + mLinphoneCore.getDefaultAccount().getParams().getIdentityAddress());
            } else {
                Log.i(TAG, "unRegister: default acct is null");
                // Everything below runs only when there is no default account: listeners get the
                // unregister broadcast, then proxies, accounts, credentials and call logs are
                // cleared.
                context.sendBroadcast(new Intent(action_unregister));
                mLinphoneCore.clearProxyConfig();
                mLinphoneCore.setDefaultProxyConfig(null);
                mLinphoneCore.clearAccounts();
                mLinphoneCore.clearAllAuthInfo();
                mLinphoneCore.clearCallLogs();
            }
        }
    }

    public void delete() {
        if (mLinphoneCore != null) {
            Log.i(TAG, "deleteUser: ");
            Account acct = mLinphoneCore.getDefaultAccount();
            Log.i(TAG, "delete: default acct " + mLinphoneCore.getDefaultAccount());
            if (acct != null) {
                // Only the default account is removed; stored credentials and any other accounts
                // stay.
                mLinphoneCore.removeAccount(acct);
            } else {
                Log.i(TAG, "delete: account is null ");
            }
        }
    }

    public void deleteAllUsers() {
        if (mLinphoneCore != null) {
            Log.i(TAG, "deleteAllUsers: ");
            // Removes every account but keeps the credentials and call logs that unRegister would
            // clear.
            mLinphoneCore.clearAccounts();
        }
    }
}
