// Stand-in for the Tuya Home SDK (com.tuya.smart.*): accounts (TuyaHomeSdk.getUserInstance()), kept by LocalCloud.
package com.tuya.smart.standin;

import android.util.Log;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.api.IResultCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Accounts by email, or by country code and phone number, with a password (kept as a salted SHA-256). A verification
 * code (type 1 to register, 3 to reset a password) is written to the log (tag TuyaStandIn), is valid for 10 minutes
 * and is used up by the call it was sent for. Registering does not sign in; logging in does, until logout.
 */
public final class UserService {
    private static final int CODE_REGISTER = 1;
    private static final int CODE_RESET_PASSWORD = 3;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private LocalCloud cloud() {
        return LocalCloud.get();
    }

    public boolean isLogin() {
        return cloud().session() != null;
    }

    /** The signed-in user, or null. */
    public User getUser() {
        LocalCloud c = cloud();
        LocalCloud.Account a = c.session();
        return a == null ? null : c.user(a);
    }

    public void sendVerifyCodeWithUserName(String userName, String region, String countryCode, int type,
                                           IResultCallback callback) {
        LocalCloud c = cloud();
        String err = null;
        String code = null;
        synchronized (c) {
            if (userName == null || userName.trim().isEmpty()) {
                err = "no user name";
            } else {
                String key = key(countryCode, userName);
                boolean exists = c.state().accounts.containsKey(key);
                if (type == CODE_REGISTER && exists) err = "this account is already registered";
                else if (type == CODE_RESET_PASSWORD && !exists) err = "no account " + userName.trim();
                else {
                    code = String.format("%06d", RANDOM.nextInt(1000000));
                    c.codes.put(type + "|" + key, new String[]{code, Long.toString(System.currentTimeMillis() + CODE_LIFETIME_MS)});
                }
            }
        }
        if (err != null) {
            String e = err;
            c.post(() -> callback.onError("INVALID_ACCOUNT", e));
            return;
        }
        Log.i(LocalCloud.TAG, "verification code for " + userName.trim() + " (type " + type + "): " + code);
        // The Tuya Home SDK delivers the verification code to the user's email or phone through
        // the Tuya cloud. This stub never reaches them: the code is found only in the log.
        c.post(callback::onSuccess);
    }

    public void registerAccountWithEmail(String countryCode, String email, String password, String code,
                                         IRegisterCallback callback) {
        register(countryCode, email, password, code, callback);
    }

    public void registerAccountWithPhone(String countryCode, String phone, String password, String code,
                                         IRegisterCallback callback) {
        register(countryCode, phone, password, code, callback);
    }

    private void register(String countryCode, String account, String password, String code, IRegisterCallback cb) {
        LocalCloud c = cloud();
        String err;
        User user = null;
        synchronized (c) {
            String key = key(countryCode, account);
            if (c.state().accounts.containsKey(key)) err = "this account is already registered";
            else if (password == null || password.isEmpty()) err = "no password";
            else err = useCode(c, CODE_REGISTER, key, code);
            if (err == null) {
                LocalCloud.Account a = new LocalCloud.Account();
                a.uid = LocalCloud.newId("vuid");
                a.email = ValidatorUtil.isEmail(account.trim()) ? account.trim() : null;
                a.countryCode = countryCode == null ? "" : countryCode.trim();
                a.salt = LocalCloud.newId("");
                a.hash = hash(a.salt, password);
                c.state().accounts.put(key, a);
                c.save();
                user = c.user(a);
            }
        }
        if (err != null) {
            String e = err;
            c.post(() -> cb.onError("REGISTER_FAILED", e));
        } else {
            User u = user;
            c.post(() -> cb.onSuccess(u));
        }
    }

    public void loginWithEmail(String countryCode, String email, String password, ILoginCallback callback) {
        login(countryCode, email, password, callback);
    }

    public void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback) {
        login(countryCode, phone, password, callback);
    }

    private void login(String countryCode, String account, String password, ILoginCallback cb) {
        LocalCloud c = cloud();
        User user = null;
        synchronized (c) {
            String key = account == null ? null : key(countryCode, account);
            LocalCloud.Account a = key == null ? null : c.state().accounts.get(key);
            if (a != null && password != null && a.hash.equals(hash(a.salt, password))) {
                c.state().session = key;
                c.save();
                user = c.user(a);
            }
        }
        if (user == null) {
            c.post(() -> cb.onError("USER_PASSWD_WRONG", "wrong account or password"));
        } else {
            User u = user;
            c.post(() -> cb.onSuccess(u));
        }
    }

    public void resetEmailPassword(String countryCode, String email, String code, String newPassword,
                                   IResetPasswordCallback callback) {
        reset(countryCode, email, code, newPassword, callback);
    }

    public void resetPhonePassword(String countryCode, String phone, String code, String newPassword,
                                   IResetPasswordCallback callback) {
        reset(countryCode, phone, code, newPassword, callback);
    }

    private void reset(String countryCode, String account, String code, String newPassword, IResetPasswordCallback cb) {
        LocalCloud c = cloud();
        String err;
        synchronized (c) {
            String key = account == null ? null : key(countryCode, account);
            LocalCloud.Account a = key == null ? null : c.state().accounts.get(key);
            if (a == null) err = "no account " + account;
            else if (newPassword == null || newPassword.isEmpty()) err = "no password";
            else err = useCode(c, CODE_RESET_PASSWORD, key, code);
            if (err == null) {
                a.salt = LocalCloud.newId("");
                a.hash = hash(a.salt, newPassword);
                c.save();
            }
        }
        if (err != null) {
            String e = err;
            c.post(() -> cb.onError("RESET_FAILED", e));
        } else {
            c.post(cb::onSuccess);
        }
    }

    public void logout(ILogoutCallback callback) {
        LocalCloud c = cloud();
        synchronized (c) {
            c.state().session = null;
            c.save();
        }
        // The Tuya Home SDK's logout goes to the Tuya cloud and can end in the callback's onError.
        // This stub only clears the local session and always reports success.
        c.post(callback::onSuccess);
    }

    /** An email account is keyed by its address; a phone account by country code and number. */
    private static String key(String countryCode, String account) {
        String a = account.trim();
        if (ValidatorUtil.isEmail(a)) return "email:" + a.toLowerCase();
        return "phone:" + (countryCode == null ? "" : countryCode.trim()) + ":" + a;
    }

    /** Null if the code is the one last sent for this account and purpose and still valid (it is then used up). */
    private static String useCode(LocalCloud c, int type, String key, String code) {
        String[] sent = c.codes.get(type + "|" + key);
        if (sent == null) return "no verification code was sent to this account";
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) {
            c.codes.remove(type + "|" + key);
            return "the verification code has expired";
        }
        if (code == null || !sent[0].equals(code.trim())) return "wrong verification code";
        c.codes.remove(type + "|" + key);
        return null;
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
