/*
 * No-argument callback fragmentBecameVisible; implementers receive no data with it.
 */
package com.privelor.auramaster.Interface;

public interface YourFragmentInterface {
    void fragmentBecameVisible();
}
