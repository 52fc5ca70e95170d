/*
 * Details of one cluster node as read from JSON: an address, an IPv4 flag, wireless and wired MAC
 * strings, a location, a sub ID, an API key, an app revision and a scenes timestamp, all strings
 * except the flag. Each field carries both Jackson's @JsonProperty key and Gson's @Expose mark,
 * and Gson ignores @JsonProperty. Under Gson the keys are therefore the Java field names, such as
 * isIpv4 and apiKey, not is_ipv4 and api_key.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

public class Nodes_Value {
    @JsonProperty("ip")
    @Expose
    private String ip;
    /**
     * A boxed Boolean, so an absent key leaves null, which is distinct from false.
     */
    @JsonProperty("is_ipv4")
    @Expose
    private Boolean isIpv4;
    @JsonProperty("wlanMac")
    @Expose
    private String wlanMac;
    @JsonProperty("ethMac")
    @Expose
    private String ethMac;
    @JsonProperty("location")
    @Expose
    private String location;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Boolean getIsIpv4() {
        return isIpv4;
    }

    public void setIsIpv4(Boolean isIpv4) {
        this.isIpv4 = isIpv4;
    }

    public String getWlanMac() {
        return wlanMac;
    }

    public void setWlanMac(String wlanMac) {
        this.wlanMac = wlanMac;
    }

    public String getEthMac() {
        return ethMac;
    }

    public void setEthMac(String ethMac) {
        this.ethMac = ethMac;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAppRev() {
        return appRev;
    }

    public void setAppRev(String appRev) {
        this.appRev = appRev;
    }

    public String getScenesTimestamp() {
        return scenesTimestamp;
    }

    public void setScenesTimestamp(String scenesTimestamp) {
        this.scenesTimestamp = scenesTimestamp;
    }

    /**
     * These fields are declared after their accessors; field order here does not change how either
     * library maps them.
     */
    @JsonProperty("subId")
    @Expose
    private String subId;
    @JsonProperty("api_key")
    @Expose
    private String apiKey;
    @JsonProperty("app_rev")
    @Expose
    private String appRev;
    @JsonProperty("scenes_timestamp")
    @Expose
    private String scenesTimestamp;
}
