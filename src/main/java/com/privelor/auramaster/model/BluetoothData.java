/*
 * Plain holder pairing a name with a hometown, both public fields.
 */
package com.privelor.auramaster.model;

public class BluetoothData {
    public String name;
    public String hometown;

    public BluetoothData(String name, String hometown) {
        this.name = name;
        this.hometown = hometown;
    }
}
