package com.privelor.auramaster.model;

/**
 * A kind of device that can be added (Z-Wave, KNX, IR, ...): its name and its picture.
 */
public class Devices {
    private final String name;
    private final int image;

    public Devices(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
