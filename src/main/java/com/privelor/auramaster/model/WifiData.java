/*
 * Plain holder pairing a name with an image string, both public fields.
 */
package com.privelor.auramaster.model;

public class WifiData {
    public String name;
    public String img;

    public WifiData(String name, String img) {
        this.name = name;
        this.img = img;
    }
}
