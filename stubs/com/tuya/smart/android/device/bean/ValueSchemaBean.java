// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.android.device.bean;

/** The range of a "value" data point, read from its SchemaBean.property. */
public class ValueSchemaBean {
    public int min;
    public int max;
    public int step;
    private final int scale;

    public ValueSchemaBean(int min, int max, int step, int scale) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }
}
