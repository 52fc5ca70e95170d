/*
 * Holds a scene name and sid, set by the constructor and read back through two getters.
 */
package com.privelor.auramaster.newModel;

public class ScenesFragModel {

    private String scene_name;
    private String sid;

    public ScenesFragModel(String scene_name, String sid){
        this.scene_name = scene_name;
        this.sid = sid;
    }

    public String getScene_name() {
        return scene_name;
    }

    public String getSid() {
        return sid;
    }
}
