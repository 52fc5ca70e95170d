package com.privelor.auramaster.resource.utils;

import android.app.Activity;

/**
 * The message dialog of device.config.Dialog (title, message, an OK button that closes it), under
 * the name the resource package's callers use.
 */
public class MessageDialog extends com.privelor.auramaster.device.config.Dialog.MessageDialog {

    public MessageDialog(Activity activity) {
        super(activity);
    }
}
