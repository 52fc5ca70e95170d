// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.home.sdk.utils;

import com.tuya.smart.android.device.bean.EnumSchemaBean;
import com.tuya.smart.android.device.bean.ValueSchemaBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the property JSON of a data point (see SchemaBean). Malformed text throws IllegalArgumentException. */
public final class SchemaMapper {
    private SchemaMapper() {
    }

    public static ValueSchemaBean toValueSchema(String property) {
        try {
            JSONObject o = new JSONObject(property);
            return new ValueSchemaBean(o.getInt("min"), o.getInt("max"), o.optInt("step", 1), o.optInt("scale", 0));
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not a value schema: " + property, e);
        }
    }

    public static EnumSchemaBean toEnumSchema(String property) {
        try {
            JSONArray a = new JSONObject(property).getJSONArray("range");
            List<String> range = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) range.add(a.getString(i));
            return new EnumSchemaBean(range);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not an enum schema: " + property, e);
        }
    }
}
