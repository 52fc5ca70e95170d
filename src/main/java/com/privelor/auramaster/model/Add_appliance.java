package com.privelor.auramaster.model;

/**
 * The "add-appliance" part of a Smart Node request: manufacturer, model, devicetype, user, pin,
 * protocol and ip, written under their field names.
 */
public class Add_appliance {
    public String manufacturer;
    public String model;
    public String devicetype;
    public String user;
    public String pin;
    public String protocol;
    public String ip;

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
