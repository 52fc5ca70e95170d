package com.privelor.auramaster.newModel;

import java.io.Serializable;

/**
 * An endpoint of a room, as Rooms holds them.
 */
public class Endpoint implements Serializable {
}
