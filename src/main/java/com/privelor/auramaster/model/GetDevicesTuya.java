/*
 * Has no fields; it only marks the get-devices entry of the payload.
 */
package com.privelor.auramaster.model;

public class GetDevicesTuya {
}
