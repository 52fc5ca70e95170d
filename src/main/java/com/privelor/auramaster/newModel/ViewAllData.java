/*
 * Carries one row of data in one of two shapes. The first is a device id with its power, level,
 * color and white-tuning values. The second is an endpoint with an image resource, two text labels
 * and an optional status list. Each constructor fills only the fields for its shape. A getter for
 * a field the chosen constructor did not set returns null. The exceptions are favStatus, which
 * starts false, and status1, which starts as an empty list.
 */
package com.privelor.auramaster.newModel;

import java.util.ArrayList;

public class ViewAllData {
    /**
     * Starts as an empty list. Only the five-argument endpoint constructor replaces it, and that
     * constructor keeps the caller's own list object, so later changes to that list show up here.
     */
    ArrayList<String> status1 = new ArrayList<>();
    public String text1;
    public String text2;
    public String value;
    public int imageId;
    public String val;
    private String mac;
    private String aid;
    private String power, level, rgbw, white_tuning;
    private Endpoints endpoints;
    private Boolean favStatus = false;
    public String status;

    /**
     * favStatus is a Boolean object, so a caller can set it to null, and getFavStatus then returns
     * null.
     */
    public void setFavStatus(Boolean favStatus) {
        this.favStatus = favStatus;
    }

    public Boolean getFavStatus() {
        return favStatus;
    }
    public ViewAllData(String message) {

    }

    public ViewAllData(String aid, String power, String level, String rgbw, String white_tuning) {
        this.aid = aid;
        this.power = power;
        this.level = level;
        this.rgbw = rgbw;
        this.white_tuning = white_tuning;
    }

    public ViewAllData(String aid, String rgbw, String user1, String user2, String user3, String endpointId) {
        this.aid = aid;
        this.rgbw = rgbw;
    }

    public ViewAllData(String aid, String white_tuning, String user1, String user2, String user3, String user4, String endpointId) {
        this.aid = aid;
        this.white_tuning = white_tuning;
    }

    public ViewAllData(String aid, String level, String user2, String endpointId) {
        this.aid = aid;
        this.level = level;
    }

    public ViewAllData(String aid, String power, String level) {
        this.aid = aid;
        this.power = power;
        this.level = level;
    }

    public ViewAllData(String aid, String power) {
        this.aid = aid;
        this.power = power;
    }


    public ArrayList<String> getStatus1() {
        return status1;
    }

    public String getAid() {
        return aid;
    }

    public String getPower() {
        return power;
    }

    public String getLevel() {
        return level;
    }

    public String getVal() {
        return val;
    }

    public String getMac() {
        return mac;
    }

    public String getValue() {
        return value;
    }

    /**
     * The endpoint constructors leave aid, power, level, rgbw and white_tuning null.
     */
    public ViewAllData(Endpoints endpoints, int imageId, String text1, String text2) {
        this.imageId = imageId;
        this.text1 = text1;
        this.text2 = text2;
        this.endpoints = endpoints;
    }

    public ViewAllData(Endpoints endpoints, int imageId, String text1, String text2, ArrayList<String> status1) {
        this.imageId = imageId;
        this.text1 = text1;
        this.text2 = text2;
        this.endpoints = endpoints;
        this.status1 = status1;
    }

    public int getImageId() {
        return imageId;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public Endpoints getEndpoints() {
        return endpoints;
    }

    public String getRgbw() {
        return rgbw;
    }

    public String getWhite_tuning() {
        return white_tuning;
    }
}
