/*
 * Puts the Tuya SDK, as LocalCloud serves it, into the states the tests start from, and reads
 * results back. signedInWithHome runs send-code, register and login in that order, then makes a
 * new home current. openHome then reaches TuyaHomeActivity through the tile's screens; plug, dp
 * and scene fill a home, while dps and devices read it. Each SDK call answers through a callback,
 * so a method gathers the answer into a list or an AtomicLong and waits with waitFor. Error
 * callbacks are left empty, so a failing call shows only as a wait that never sees success.
 */
package com.privelor.auramaster.tuyajobs;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.privelor.auramaster.R;
import com.privelor.auramaster.TuyaNew.TuyaLoginActivity;
import com.privelor.auramaster.TuyaNew.TuyaMainFrag;
import com.privelor.auramaster.device.config.Scenes.TuyaHomeActivity;
import com.privelor.auramaster.resource.HomeModel;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.scene.model.action.SceneAction;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.standin.LocalCloud;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** The state that the Tuya sign-in and the home switch (HomeListActivity) leave: an account signed in, a current home. */
final class TuyaHost {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private TuyaHost() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the account with the code the stand-in logs, signs it in, creates a home and makes it current. */
    static long signedInWithHome(String homeName) throws Exception {
        // The same address is used on every call; each registration gets its own code from the
        // log.
        String email = "owner@example.com";
        TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(email, "", "91", 1, new IResultCallback() {
            public void onError(String c, String e) {
            }

            public void onSuccess() {
            }
        });
        // The code is taken from the last TuyaStandIn log line that names this email, so an
        // earlier code from the same test is not reused; get() throws if no such line was logged.
        String line = ShadowLog.getLogsForTag("TuyaStandIn").stream().filter(l -> l.msg.contains(email))
                .reduce((a, b) -> b).get().msg;
        // The code is the line's last six characters, so the log line must end with it.
        String code = line.substring(line.length() - 6);
        List<Object> done = new ArrayList<>();
        // Login is nested in register's success because it needs the account to exist; done fills
        // only when both steps succeed.
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail("91", email, "Secret1!", code, new IRegisterCallback() {
            public void onSuccess(User user) {
                TuyaHomeSdk.getUserInstance().loginWithEmail("91", email, "Secret1!", new ILoginCallback() {
                    public void onSuccess(User u) {
                        done.add(u);
                    }

                    public void onError(String c, String e) {
                    }
                });
            }

            public void onError(String c, String e) {
            }
        });
        waitFor(() -> !done.isEmpty());
        // The home is created after login, so it belongs to the signed-in account.
        long home = home(homeName);
        HomeModel.INSTANCE.setCurrentHome(app(), home);
        return home;
    }

    /**
     * The Tuya tile (LoadModulesActivity's "tuya") once the account is signed in on a controller: TuyaLoginActivity shows
     * TuyaMainFrag, whose device-config row opens TuyaHomeActivity.
     */
    static ActivityController<TuyaHomeActivity> openHome() {
        // commit writes synchronously, so the tile built on the next line already has the
        // controller address.
        prefs().edit().putString("tuya_controller_ip", "127.0.0.1").commit();
        TuyaLoginActivity tile = Robolectric.buildActivity(TuyaLoginActivity.class).setup().get();
        Fragment main = tile.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // TuyaMainFrag in android.R.id.content is the signed-in screen; any other fragment fails
        // the check here.
        assertTrue(main instanceof TuyaMainFrag);
        tap(main.requireView().findViewById(R.id.tvAddDevice));
        Intent next = shadowOf(tile).getNextStartedActivity();
        assertEquals(TuyaHomeActivity.class.getName(), next.getComponent().getClassName());
        // The controller is returned after setup instead of the activity, so callers can pause and
        // resume the screen.
        return Robolectric.buildActivity(TuyaHomeActivity.class, next).setup();
    }

    /** A home of the signed-in account. */
    static long home(String homeName) throws Exception {
        // The AtomicLong carries the id out of the callback; 0 means no answer yet.
        AtomicLong home = new AtomicLong();
        // Latitude and longitude 0, an empty geo name and no rooms.
        TuyaHomeSdk.getHomeManagerInstance().createHome(homeName, 0, 0, "", new ArrayList<>(), new ITuyaHomeResultCallback() {
            public void onSuccess(HomeBean bean) {
                home.set(bean.getHomeId());
            }

            public void onError(String c, String e) {
            }
        });
        // This relies on a created home never having id 0.
        waitFor(() -> home.get() != 0);
        return home.get();
    }

    /**
     * Builds one data-point schema with type fixed to "obj"; mode, schemaType and the JSON
     * property pass through as given, e.g. "rw", "value" and a min/max/scale/step range.
     */
    static SchemaBean dp(String id, String code, String name, String mode, String schemaType, String property) {
        SchemaBean s = new SchemaBean();
        s.id = id;
        s.code = code;
        s.name = name;
        s.type = "obj";
        s.mode = mode;
        s.schemaType = schemaType;
        s.property = property;
        return s;
    }

    /** A Wi-Fi plug with one switch (dp 1), off. */
    static String plug(long homeId, String name) {
        // The product, category and protocol strings pass to LocalCloud unchanged; dp 1 starts
        // false.
        return LocalCloud.addDevice(homeId, name, "plug-product", "cz", "wifi", null,
                Collections.singletonList(dp("1", "switch_1", "Switch", "rw", "bool", "{\"type\":\"bool\"}")),
                Map.of("1", false));
    }

    /**
     * Returns a dp's current value as an Object: Boolean for the bool dps and Integer for the
     * value dps used here, which is why callers compare against Boolean.TRUE or Integer.valueOf.
     */
    static Object dps(String devId, String dp) {
        return TuyaHomeSdk.getDataInstance().getDeviceBean(devId).getDps().get(dp);
    }

    /** A tap-to-run scene kept in the home, as SceneSummaryActivity saves it; with a device, its action switches dp 1 on. */
    static NormalScene scene(long homeId, String name, String devId) throws Exception {
        NormalScene scene = new NormalScene();
        scene.setName(name);
        List<SceneAction> actions = new ArrayList<>();
        if (devId != null) {
            SceneAction a = new SceneAction();
            a.setActionExecutor("dpIssue");
            a.setEntityId(devId);
            // Map.of gives an immutable map, so the action gets its own HashMap copy.
            a.setExecutorProperty(new HashMap<>(Map.of("1", true)));
            actions.add(a);
        }
        scene.setActions(actions);
        // The method returns the scene the service hands back, not the local object built above.
        List<NormalScene> saved = new ArrayList<>();
        TuyaHomeSdk.getSceneServiceInstance().baseService().saveScene(homeId, scene, new com.tuya.smart.scene.api.IResultCallback<NormalScene>() {
            public void onSuccess(NormalScene s) {
                saved.add(s);
            }

            public void onError(String c, String e) {
            }
        });
        waitFor(() -> !saved.isEmpty());
        return saved.get(0);
    }

    /** How many devices the home holds. */
    static int devices(long homeId) throws Exception {
        List<HomeBean> got = new ArrayList<>();
        // Reads the home's detail fresh, so the device count reflects any adds or removes made
        // before the call.
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            public void onSuccess(HomeBean bean) {
                got.add(bean);
            }

            public void onError(String c, String e) {
            }
        });
        waitFor(() -> !got.isEmpty());
        return got.get(0).getDeviceList().size();
    }
}
