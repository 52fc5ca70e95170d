package com.privelor.auramaster.TuyaNew.Control;

/**
 * A row of the control list: a name and whether it is on.
 */
public class ItemObject {

    private final String name;
    private final boolean status;

    public ItemObject(String name, boolean status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public boolean isStatus() {
        return status;
    }
}
