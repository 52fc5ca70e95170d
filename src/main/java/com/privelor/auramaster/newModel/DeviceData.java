/*
 * Plain holder for one device's network and sync details: ip and ip_type, the mac, wmac and emac
 * strings, connection state, loc, and the revision strings app_rev, sce_rev, db_rev and state_rev.
 * Seven constructors each fill a different subset of fields, leaving the rest null or zero, so
 * which getters return data depends on how the object was made. MyNetworkThread reads ip, wmac and
 * app_rev from the objects DatabaseHandler.get_all returns.
 */
package com.privelor.auramaster.newModel;

public class DeviceData {

    String ip;
    String mac;
    String id;

    String subid;
    String app_rev;
    String sce_rev;
    String signin;
    String ip_type;

    public int getSign() {
        return sign;
    }

    /**
     * An int rather than a boolean; isConnected(), getIsConnected(), setConnected and
     * setIsConnected all read or write this one field.
     */
    int isConnected;
    String db_rev;
    String state_rev;

    public String getDb_rev() {
        return db_rev;
    }

    public void setDb_rev(String db_rev) {
        this.db_rev = db_rev;
    }

    public String getState_rev() {
        return state_rev;
    }

    public void setState_rev(String state_rev) {
        this.state_rev = state_rev;
    }

    public int getDevice_signin() {
        return device_signin;
    }

    public void setDevice_signin(int device_signin) {
        this.device_signin = device_signin;
    }

    int sign;

    public int isConnected() {
        return isConnected;
    }

    public void setConnected(int connected) {
        isConnected = connected;
    }

    public String getIp_type() {
        return ip_type;
    }

    public void setIp_type(String ip_type) {
        this.ip_type = ip_type;
    }

    String wmac;

    public String getWmac() {
        return wmac;
    }

    public void setWmac(String wmac) {
        this.wmac = wmac;
    }

    public int getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(int isConnected) {
        this.isConnected = isConnected;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getEmac() {
        return emac;
    }

    public void setEmac(String emac) {
        this.emac = emac;
    }

    String head;

    int device_signin;
    String emac;

    public int getState() {
        return state_;
    }

    public void setState(int state) {
        state_ = state;
    }

    int state_;

    public String getConnintf() {
        return connintf;
    }

    public void setConnintf(String connintf) {
        this.connintf = connintf;
    }

    String connintf;

    public String getRss() {
        return rss;
    }

    public void setRss(String rss) {
        this.rss = rss;
    }

    String rss;

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    String loc;

    public String getSubid() {
        return subid;
    }

    public void setSubid(String subid) {
        this.subid = subid;
    }

    public String getApp_rev() {
        return app_rev;
    }

    public void setApp_rev(String app_rev) {
        this.app_rev = app_rev;
    }

    public String getSce_rev() {
        return sce_rev;
    }

    public void setSce_rev(String sce_rev) {
        this.sce_rev = sce_rev;
    }



    public String getSignin() {
        return signin;
    }

    public void setSignin(String signin) {
        this.signin = signin;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * revId goes to db_rev and stateRev to state_rev, not to app_rev. wmac stays null, so code
     * keyed on getWmac, such as MyNetworkThread, gets null from objects built here.
     */
    public DeviceData(String ip, String mac, String signin, int connected, String revId, String stateRev, int signInStatus){
        this.ip = ip;
        this.mac = mac;
        this.signin = signin;
        this.isConnected = connected;
        this.db_rev=revId;
        this.state_rev=stateRev;
        this.device_signin=signInStatus;
    }
    /**
     * The only constructor that sets both wmac and app_rev, the two values besides ip that
     * MyNetworkThread's ping and revision check read.
     */
    public DeviceData(String ip, String ip_type, String wmac,int state_, String emac, String connintf, String rss, String loc, String subid,
                      String app_rev, String sce_rev, int device_signin, String head){
        this.ip = ip;
        this.ip_type=ip_type;
        this.wmac = wmac;
        this.state_=state_;
        this.emac = emac;
        this.connintf = connintf;
        this.rss =rss;
        this.loc = loc;
        this.subid=subid;
        this.app_rev=app_rev;
        this.sce_rev= sce_rev;
        this.device_signin =device_signin;
        this.head =head;

    }

    /**
     * loc comes before ip here; swapping the two strings at a call site still compiles but stores
     * them in the wrong fields.
     */
    public DeviceData(String loc, String ip, String wmac, String emac, String head){
            this.ip = ip;
            this.wmac = wmac;
            this.emac = emac;
            this.loc = loc;
            this.head =head;
    }

    /**
     * Order is ip, emac, wmac; all three are Strings, so a swap compiles silently.
     */
    public DeviceData(String ip, String emac, String wmac)
    {
        this.ip = ip;
        this.emac = emac;
        this.wmac = wmac;
    }

    public DeviceData(String ip, String loc){
        this.ip = ip;
        this.loc =loc;
    }

    /**
     * All four parameters are Strings, in the order ip, head, loc, ip_type.
     */
    public DeviceData(String ip, String head, String loc, String ip_type) {
        this.ip = ip;
        this.head = head;
        this.loc = loc;
        this.ip_type =ip_type;
    }
    /**
     * Same as the longer constructor that takes wmac, except that wmac and emac are left null
     * here.
     */
    public DeviceData(String ip, String ip_type,int state_,  String connintf, String rss, String loc, String subid,
                      String app_rev, String sce_rev, int device_signin, String head){
        this.ip = ip;
        this.ip_type=ip_type;
        this.state_=state_;
        this.connintf = connintf;
        this.rss =rss;
        this.loc = loc;
        this.subid=subid;
        this.app_rev=app_rev;
        this.sce_rev= sce_rev;
        this.device_signin =device_signin;
        this.head =head;

    }
}
