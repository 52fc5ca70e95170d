/*
 * Screen callbacks for a test command's success flag or error message.
 */
package com.privelor.auramaster.device.management.control.activity.view;

public interface TestRemoteView {
    void onResultSucess(boolean resultSuccess);
    void onResultError(String errorMessage);
}
