/*
 * Callback pair: success delivers Example objects keyed by string, and failure delivers the
 * exception.
 */
package com.privelor.auramaster.network;

import com.privelor.auramaster.model.Example;

import java.util.Map;

interface ResultHandler <T> {

    void onSuccess(Map<String, Example> resultMap);

    void onFailure(Exception e);
}
