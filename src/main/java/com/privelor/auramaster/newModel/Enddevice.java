package com.privelor.auramaster.newModel;

/**
 * A device behind a controller, as the second Controller constructor takes them.
 */
public class Enddevice {
}
