/*
 * Integer codes that tell a list screen which device list to show, sent as the "type" intent
 * extra.
 */
package com.privelor.auramaster.device.management.list.tag;

public class DeviceListTypePage {
    public static int NORMAL_DEVICE_LIST = 1;
    public static int ZIGBEE_GATEWAY_LIST = 2;
    public static int ZIGBEE_SUB_DEVICE_LIST = 3;
}
