// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.sdk.bean;

import java.io.Serializable;

/** The product of a device: its category and its schema (as JSON text). */
public class ProductBean implements Serializable {
    private final String category;
    private final String schemaInfo;
    private final boolean infrared;

    public ProductBean(String category, String schemaInfo, boolean infrared) {
        this.category = category;
        this.schemaInfo = schemaInfo;
        this.infrared = infrared;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryCode() {
        return category;
    }

    public String getSchemaInfo() {
        return schemaInfo;
    }

    /** True for a product that sends infrared itself (an IR hub), i.e. protocol "infrared" without a parent. */
    public boolean hasInfrared() {
        return infrared;
    }
}
