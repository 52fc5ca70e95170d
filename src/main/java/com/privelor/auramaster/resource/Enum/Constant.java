/*
 * Groups fixed string codes in a class that cannot be instantiated: the numbers "1" to "12" named
 * after appliance kinds, "999" named DIY, and the markers "std" and "nonstd".
 */
package com.privelor.auramaster.resource.Enum;

public final class Constant {
    /**
     * Private so no instance of the holder can be made.
     */
    private Constant() {
    }

    public static final String STB = "1";
    public static final String TV = "2";
    public static final String TVBOX = "3";
    public static final String DVD = "4";
    public static final String AIR = "5";
    public static final String PROJECTOR = "6";
    public static final String AUDIO = "7";
    public static final String FAN = "8";
    public static final String CAMERA = "9";
    public static final String LIGHT = "10";
    public static final String PURIFIER = "11";
    public static final String HEATER = "12";
    public static final String NON_STANDARD = "nonstd";
    public static final String STANDARD = "std";
    public static final String DIY = "999";
}
