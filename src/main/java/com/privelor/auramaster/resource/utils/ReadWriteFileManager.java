package com.privelor.auramaster.resource.utils;

import android.content.Context;

import com.privelor.auramaster.supporting.ReadWrite;

/**
 * Reads the app's files for the resource package: readFromFile gives the text of filesDir/name
 * (e.g. "final.json"), or null when it is absent.
 */
public class ReadWriteFileManager {

    public String readFromFile(Context context, String name) {
        return ReadWrite.read(context, name);
    }
}
