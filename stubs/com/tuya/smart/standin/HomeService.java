// Stand-in for the Tuya Home SDK (com.tuya.smart.*): homes and the device cache (getHomeManagerInstance(), newHomeInstance(long), getDataInstance()), kept by LocalCloud.
package com.tuya.smart.standin;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Homes belong to the account that created them; every call here needs a signed-in account. */
public final class HomeService {
    static final String NOT_LOGGED_IN = "USER_SESSION_LOSS";

    private HomeService() {
    }

    /** TuyaHomeSdk.getHomeManagerInstance(). */
    public static final class Manager {
        /**
         * Unlike the real SDK, which fetches the home list from the Tuya cloud over the network,
         * this reads only the state LocalCloud holds on this machine, so a home created from
         * another phone or another install of the app is not listed.
         */
        public void queryHomeList(ITuyaGetHomeListCallback callback) {
            LocalCloud c = LocalCloud.get();
            ArrayList<HomeBean> list = new ArrayList<>();
            synchronized (c) {
                LocalCloud.Account a = c.session();
                if (a == null) {
                    c.needLogin();
                    c.post(() -> callback.onError(NOT_LOGGED_IN, "not logged in"));
                    return;
                }
                for (LocalCloud.Home h : c.state().homes.values()) {
                    if (a.uid.equals(h.ownerUid)) list.add(c.homeBean(h));
                }
            }
            c.post(() -> callback.onSuccess(list));
        }

        public void createHome(String name, double lon, double lat, String geoName, List<String> rooms,
                               ITuyaHomeResultCallback callback) {
            LocalCloud c = LocalCloud.get();
            HomeBean bean;
            synchronized (c) {
                LocalCloud.Account a = c.session();
                if (a == null) {
                    c.needLogin();
                    c.post(() -> callback.onError(NOT_LOGGED_IN, "not logged in"));
                    return;
                }
                if (name == null || name.trim().isEmpty()) {
                    c.post(() -> callback.onError("HOME_NAME_EMPTY", "a home needs a name"));
                    return;
                }
                LocalCloud.Home h = new LocalCloud.Home();
                h.id = c.nextId();
                h.name = name;
                h.ownerUid = a.uid;
                h.lon = lon;
                h.lat = lat;
                h.geoName = geoName;
                if (rooms != null) h.rooms = new ArrayList<>(rooms);
                c.state().homes.put(h.id, h);
                c.save();
                bean = c.homeBean(h);
            }
            c.post(() -> callback.onSuccess(bean));
        }
    }

    /** TuyaHomeSdk.newHomeInstance(homeId). */
    public static final class Home {
        private final long homeId;

        public Home(long homeId) {
            this.homeId = homeId;
        }

        public void getHomeDetail(ITuyaHomeResultCallback callback) {
            LocalCloud c = LocalCloud.get();
            HomeBean bean = null;
            boolean loggedIn;
            synchronized (c) {
                loggedIn = c.session() != null;
                LocalCloud.Home h = c.ownHome(homeId);
                if (h != null) bean = c.homeBean(h);
            }
            if (!loggedIn) {
                c.needLogin();
                c.post(() -> callback.onError(NOT_LOGGED_IN, "not logged in"));
            } else if (bean == null) {
                c.post(() -> callback.onError("HOME_NOT_EXIST", "no home " + homeId + " in this account"));
            } else {
                HomeBean b = bean;
                c.post(() -> callback.onSuccess(b));
            }
        }

        /** The listener hears of devices added to or removed from this home. */
        public void registerHomeStatusListener(ITuyaHomeStatusListener listener) {
            LocalCloud c = LocalCloud.get();
            synchronized (c) {
                List<ITuyaHomeStatusListener> l = c.homeListeners.get(homeId);
                if (l == null) c.homeListeners.put(homeId, l = new ArrayList<>());
                if (!l.contains(listener)) l.add(listener);
            }
        }
    }

    /** TuyaHomeSdk.getDataInstance(): what the signed-in account's homes hold, read at once. */
    public static final class Data {
        /** Null for a device that is in no home of the signed-in account. */
        public DeviceBean getDeviceBean(String devId) {
            LocalCloud c = LocalCloud.get();
            synchronized (c) {
                LocalCloud.Device d = c.ownDevice(devId);
                return d == null ? null : c.deviceBean(d);
            }
        }

        /** dp id to SchemaBean; empty for an unknown device. */
        public Map<String, SchemaBean> getSchema(String devId) {
            LocalCloud c = LocalCloud.get();
            Map<String, SchemaBean> m = new LinkedHashMap<>();
            synchronized (c) {
                LocalCloud.Device d = c.ownDevice(devId);
                if (d != null) for (SchemaBean s : d.schema) m.put(s.id, LocalCloud.copySchema(s));
            }
            return m;
        }
    }
}
