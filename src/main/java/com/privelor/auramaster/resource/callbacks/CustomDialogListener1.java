/*
 * Dialog button callback that hands one string to its listener.
 */
package com.privelor.auramaster.resource.callbacks;

public interface CustomDialogListener1 {
    void buttonClickedWithData(String data);
}
