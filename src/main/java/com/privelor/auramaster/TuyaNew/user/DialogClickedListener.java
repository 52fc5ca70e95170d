/*
 * Interface with one callback method that takes no arguments and returns nothing.
 */
package com.privelor.auramaster.TuyaNew.user;

public interface DialogClickedListener {
    void callback();
}
