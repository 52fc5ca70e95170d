/*
 * Jackson-bound config that holds a module name, mapped from the JSON key "module-name", and a
 * Payload, with public fields and plain accessors.
 */
package com.privelor.auramaster.device.management.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Config{

    public Payload payload;

    @JsonProperty("module-name")
    public String moduleName;

    public String getModuleName ()
    {
        return moduleName;
    }

    public void setModuleName (String moduleName)
    {
        this.moduleName = moduleName;
    }

    public Payload getPayload ()
    {
        return payload;
    }

    public void setPayload (Payload payload)
    {
        this.payload = payload;
    }

}
