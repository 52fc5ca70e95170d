/*
 * Holds one scene action as plain data: the device it targets (name, id, product id, status, icon
 * URL), the function name and value to apply, and a map of further values. The constructor sets
 * every field at once, and each setter can later replace one field. Nothing here checks or
 * converts the values.
 */
package com.privelor.auramaster.device.config.Scenes;

import java.util.HashMap;

public class SceneActionModel {
    private String icon_url;
    private String dev_name;
    private String fun_name;
    private String fun_value;
    private String dev_Status;
    private String dev_id;
    private String product_id;
    /**
     * Extra key-value data for the action. The constructor and setter keep the given map by
     * reference, so changes made through getHashMap or by the caller show up in this model.
     */
    private HashMap<String,Object>hashMap;

    public SceneActionModel(String icon_url, String dev_name, String fun_name, String fun_value, String dev_Status, String dev_id, String product_id, HashMap<String, Object> hashMap) {
        this.icon_url = icon_url;
        this.dev_name = dev_name;
        this.fun_name = fun_name;
        this.fun_value = fun_value;
        this.dev_Status = dev_Status;
        this.dev_id = dev_id;
        this.product_id = product_id;
        this.hashMap = hashMap;
    }

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, Object> hashMap) {
        this.hashMap = hashMap;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public String getFun_name() {
        return fun_name;
    }

    public void setFun_name(String fun_name) {
        this.fun_name = fun_name;
    }

    public String getFun_value() {
        return fun_value;
    }

    public void setFun_value(String fun_value) {
        this.fun_value = fun_value;
    }

    public String getDev_Status() {
        return dev_Status;
    }

    public void setDev_Status(String dev_Status) {
        this.dev_Status = dev_Status;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
