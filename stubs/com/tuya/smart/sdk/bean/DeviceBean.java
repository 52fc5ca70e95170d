// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.sdk.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device as the stand-in reports it (a copy: changing it changes nothing kept). protocol is how it talks: "wifi",
 * "zigbee", "433", "sigmesh", "blemesh" or "infrared"; a device with a parentDevId is a sub-device of that gateway.
 */
public class DeviceBean implements Serializable {
    public String devId;
    public String name;
    public String iconUrl;
    public String productId;
    public String gwType;
    /** The schema as JSON text (a list of SchemaBean). */
    public String schema;
    private final String category;
    private final boolean online;
    private final Map<String, Object> dps;
    private final String ip;
    private final String mac;
    private final String parentDevId;
    private final String protocol;

    public DeviceBean(String devId, String name, String iconUrl, String productId, String category, String protocol,
                      String parentDevId, boolean online, Map<String, Object> dps, String ip, String mac, String schema) {
        this.devId = devId;
        this.name = name;
        this.iconUrl = iconUrl;
        this.productId = productId;
        this.category = category;
        this.protocol = protocol;
        this.parentDevId = parentDevId;
        this.gwType = parentDevId == null ? "" : protocol;
        this.online = online;
        this.dps = new LinkedHashMap<>(dps);
        this.ip = ip;
        this.mac = mac;
        this.schema = schema;
    }

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryCode() {
        return category;
    }

    public Boolean getIsOnline() {
        return online;
    }

    /** dp id to value (Boolean, Integer or String). */
    public Map<String, Object> getDps() {
        return dps;
    }

    public ProductBean getProductBean() {
        return new ProductBean(category, schema, "infrared".equals(protocol) && parentDevId == null);
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public String getGwType() {
        return gwType;
    }

    private boolean sub(String p) {
        return p.equals(protocol) && parentDevId != null;
    }

    private boolean direct(String p) {
        return p.equals(protocol) && parentDevId == null;
    }

    public boolean is433SubDev() {
        return sub("433");
    }

    public boolean is433Wifi() {
        return direct("433");
    }

    public boolean isBlueMeshWifi() {
        return direct("blemesh");
    }

    public boolean isInfraredSubDev() {
        return sub("infrared");
    }

    public boolean isSigMesh() {
        return sub("sigmesh");
    }

    public boolean isSigMeshWifi() {
        return direct("sigmesh");
    }

    public boolean isZigBeeSubDev() {
        return sub("zigbee");
    }

    public boolean isZigBeeWifi() {
        return direct("zigbee");
    }
}
