/*
 * Callbacks a screen implements for adding a remote: field errors, success, failure, null data and
 * progress bar display.
 */
package com.privelor.auramaster.device.management.control.activity.view;

public interface AddRemoteView {
    void setRemotenameError();
    void setBrandnameError();
    void hikdeProgressBar();
    void showProgressBar();
    void onRemoteAddSuccess();
    void onRemoteAddError(String error);
    void onDataNullError();
}
