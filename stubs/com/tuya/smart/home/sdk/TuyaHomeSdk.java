// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.home.sdk;

import android.app.Application;

import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.standin.ActivatorService;
import com.tuya.smart.standin.DeviceHandle;
import com.tuya.smart.standin.HomeService;
import com.tuya.smart.standin.LocalCloud;
import com.tuya.smart.standin.MqttChannel;
import com.tuya.smart.standin.PushService;
import com.tuya.smart.standin.SceneService;
import com.tuya.smart.standin.UserService;

/**
 * The SDK's entry point. init keeps the keys it is given (no check of its own) and reads the state that an earlier
 * start left in the application's filesDir; every service answers from that state (see LocalCloud).
 */
public final class TuyaHomeSdk {
    private static final UserService USER = new UserService();
    private static final HomeService.Data DATA = new HomeService.Data();
    private static final HomeService.Manager HOMES = new HomeService.Manager();
    private static final ActivatorService ACTIVATOR = new ActivatorService();
    private static final PushService PUSH = new PushService();
    private static final MqttChannel MQTT = new MqttChannel();
    private static final SceneService SCENES = new SceneService();

    private TuyaHomeSdk() {
    }

    public static void init(Application application, String appKey, String appSecret) {
        LocalCloud.start(application, appKey, appSecret);
    }

    public static void setDebugMode(boolean debug) {
    }

    /** The listener hears (onNeedLogin) when a call needs a signed-in account and there is none. */
    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        LocalCloud.setNeedLoginListener(listener);
    }

    public static UserService getUserInstance() {
        return USER;
    }

    public static HomeService.Data getDataInstance() {
        return DATA;
    }

    public static HomeService.Manager getHomeManagerInstance() {
        return HOMES;
    }

    public static HomeService.Home newHomeInstance(long homeId) {
        return new HomeService.Home(homeId);
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return DeviceHandle.of(devId);
    }

    public static ActivatorService getActivatorInstance() {
        return ACTIVATOR;
    }

    public static PushService getPushInstance() {
        return PUSH;
    }

    public static MqttChannel getMqttChannelInstance() {
        return MQTT;
    }

    public static SceneService getSceneServiceInstance() {
        return SCENES;
    }
}
