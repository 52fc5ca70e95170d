/*
 * No-argument callback; ConfirmationFragmentConfig calls it on its host activity after the fast
 * card is tapped.
 */
package com.privelor.auramaster.device.config.custom;

public interface CallBackListener {
    void onCallBack();
}
