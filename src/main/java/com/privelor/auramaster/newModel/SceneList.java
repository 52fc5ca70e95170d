/*
 * Holds two separate groups of strings: a scene group (sid, scene_name, key, status) and a shd
 * group (shd, loc_shd, shd_name, key_, status_shd). Each constructor fills one group, so the
 * getters for the other group return null.
 */
package com.privelor.auramaster.newModel;

public class SceneList
{
    String sid, scene_name, key, status;
    String shd, loc_shd, shd_name, key_, status_shd;


    public SceneList(String scene_name, String sid, String key, String status) {
        this.scene_name = scene_name;
        this.sid = sid;
        this.key = key;
        this.status = status;

    }

    /**
     * Same as the four-argument scene form but leaves status null.
     */
    public SceneList( String scene_name, String sid, String key) {
        this.scene_name = scene_name;
        this.sid = sid;
        this.key = key;

    }

    /**
     * The five-String form fills only the shd group. Only the argument count separates it from the
     * four-String scene form, so here the first argument is shd_name, not scene_name.
     */
    public SceneList(String shd_name, String shd, String key_, String status_shd, String loc_shd)
    {
        this.shd_name = shd_name;
        this.shd = shd;
        this.key_ = key_;
        this.status_shd = status_shd;
        this.loc_shd = loc_shd;
    }

    public String getStatus() {
        return status;
    }

    public String getScene_name() {
        return scene_name;
    }

    public String getSid() {
        return sid;
    }

    public String getKey() {
        return key;
    }

    public String getShd_name() { return shd_name; }

    public String getShd() { return shd; }

    public String getKey_() { return key_; }

    public String getStatus_shd() { return status_shd; }

    public String getLoc_shd() { return loc_shd; }
}
