/*
 * Callback with no arguments, invoked when a dialog button is clicked.
 */
package com.privelor.auramaster.resource.callbacks;

public interface CustomDialogListener {
    void buttonClicked();
}
