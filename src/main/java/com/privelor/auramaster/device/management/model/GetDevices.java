/*
 * Empty type with no fields, used as Payload's "get-devices" value.
 */
package com.privelor.auramaster.device.management.model;

public class GetDevices {
}
