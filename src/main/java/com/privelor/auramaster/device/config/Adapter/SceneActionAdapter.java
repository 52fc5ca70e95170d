/*
 * Declares an empty class with no fields or methods.
 */
package com.privelor.auramaster.device.config.Adapter;

public class SceneActionAdapter {
}
