// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.android.device.bean;

import java.io.Serializable;

/**
 * One data point of a device's schema. id is the dp id ("1"), type is "obj" or "raw" (DataTypeEnum), mode is "rw",
 * "ro" or "wr", schemaType is "bool", "value", "enum", "string" or "bitmap", and property is the JSON text of its
 * range, e.g. {"type":"value","min":0,"max":100,"step":1,"scale":0} or {"type":"enum","range":["low","high"]}.
 */
public class SchemaBean implements Serializable {
    public String id;
    public String code;
    public String name;
    public String type;
    public String mode;
    public String property;
    public String schemaType;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getSchemaType() {
        return schemaType;
    }
}
