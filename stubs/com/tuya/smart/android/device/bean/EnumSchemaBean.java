// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.android.device.bean;

import java.util.List;

/** The choices of an "enum" data point, read from its SchemaBean.property. */
public class EnumSchemaBean {
    public List<String> range;

    public EnumSchemaBean(List<String> range) {
        this.range = range;
    }
}
