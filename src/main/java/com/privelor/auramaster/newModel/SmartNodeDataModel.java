/*
 * Holds a SmartNodeConfig in a public field that starts as null until setConfig runs or the field
 * is assigned directly.
 */
package com.privelor.auramaster.newModel;

import com.privelor.auramaster.model.SmartNodeConfig;

public class SmartNodeDataModel
{
    public SmartNodeConfig config;

    public void setConfig(SmartNodeConfig config) {
        this.config = config;
    }
}
