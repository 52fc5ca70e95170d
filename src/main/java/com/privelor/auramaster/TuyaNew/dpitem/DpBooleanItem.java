/*
 * Renders a boolean data point from a Tuya device schema as a header with On and Off buttons. Each
 * button publishes a one-entry JSON map through ITuyaDevice, keyed by the schema's id and holding
 * true or false. On success the pressed button is made focusable and the other is not. Every
 * constructor funnels into the one taking attrs and defStyleAttr, which does the inflation and
 * wiring.
 */
package com.privelor.auramaster.TuyaNew.dpitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.privelor.auramaster.R;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.HashMap;
import java.util.Map;

public class DpBooleanItem extends FrameLayout {

    private final String TAG = "MeshDpBooleanItem";

    /**
     * Inflates generic_dp_boolean_tuya into this FrameLayout itself, so the header and buttons are
     * found by id on this view.
     */
    public DpBooleanItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, SchemaBean schemaBean, boolean status, ITuyaDevice iTuyaDevice) {
        super(context, attrs, defStyleAttr);
        FrameLayout.inflate(context, R.layout.generic_dp_boolean_tuya, this);

        TextView header = findViewById(R.id.header_textView);
        header.setText(schemaBean.name);
        final Button button_on = findViewById(R.id.dp_lamp_on);
        final Button button_off = findViewById(R.id.dp_lamp_off);
        button_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a schema id of "1" the published payload is {"1":true}.
                Map<String, Boolean> dps = new HashMap<>();
                dps.put(schemaBean.getId(), true);
                iTuyaDevice.publishDps(JSONObject.toJSONString(dps), new IResultCallback() {

                    @Override
                    public void onError(String s, String s1) {
                    }

                    @Override
                    public void onSuccess() {
                        // Focus changes only after the device confirms; on error both buttons keep
                        // their previous state.
                        button_on.setFocusable(true);
                        button_off.setFocusable(false);
                    }
                });
            }
        });
        button_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Boolean> dps = new HashMap<>();
                // Mirrors the On path with false, for example {"1":false}.
                dps.put(schemaBean.getId(), false);
                iTuyaDevice.publishDps(JSONObject.toJSONString(dps), new IResultCallback() {

                    @Override
                    public void onError(String s, String s1) {
                    }

                    @Override
                    public void onSuccess() {
                        button_off.setFocusable(true);
                        button_on.setFocusable(false);
                    }
                });
            }
        });
    }

    public DpBooleanItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, SchemaBean schemaBean, boolean status, ITuyaDevice iTuyaDevice, int mask) {
        this(context, attrs, defStyleAttr, schemaBean, status, iTuyaDevice);
    }

    /**
     * Form for creating the view in code: no attributes and a default style of 0.
     */
    public DpBooleanItem(@NonNull Context context, SchemaBean schemaBean, boolean status, ITuyaDevice iTuyaDevice) {
        this(context, null, 0, schemaBean, status, iTuyaDevice);
    }

    /**
     * Form for use with XML attributes, with default style 0.
     */
    public DpBooleanItem(@NonNull Context context, @Nullable AttributeSet attrs, SchemaBean schemaBean, boolean status, ITuyaDevice iTuyaDevice) {
        this(context, attrs, 0, schemaBean, status, iTuyaDevice);
    }
}
