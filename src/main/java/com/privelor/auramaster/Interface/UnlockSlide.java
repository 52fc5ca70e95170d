/*
 * Single no-argument callback named unlock; no data is passed along.
 */
package com.privelor.auramaster.Interface;

public interface UnlockSlide {
     void unlock();
}
