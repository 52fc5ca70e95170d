// Stand-in for the AWS SDK's com.amazonaws.regions.Region (the AWS SDK is replaced here): a region by name.
package com.amazonaws.regions;

public class Region {
    private final String name;

    private Region(String name) {
        this.name = name;
    }

    public static Region getRegion(String name) {
        return new Region(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
