/*
 * Two-callback contract for a dialog's OK and cancel choices.
 */
package com.privelor.auramaster.Interface;

public interface DialogListerner {
    void onOkPressed();

    void onCancelPressed();

}
