/*
 * Holds one device control entry: a display name, its current value, an int type code and the
 * schema bean it came from. The three constants give the codes 0, 1 and 2.
 */
package com.privelor.auramaster.device.management.list.tag;

import com.tuya.smart.android.device.bean.SchemaBean;

public class ControlModel {
    public static final int BOOL_TYPE = 0;
    public static final int VALUE_TYPE = 1;
    public static final int ENUM_TYPE = 2;
    public String name;
    public Object value;
    public int type;
    public SchemaBean schemaBean;

    public ControlModel(int type, String name, Object value, SchemaBean schemaBean) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.schemaBean = schemaBean;
    }
}
