/*
 * Builds a view that shows one data point's name, taken from its SchemaBean, next to a fault
 * value, inflating its layout into itself. The shorter constructors fill in a null AttributeSet
 * and a zero style attribute, and each of them leads to the first constructor.
 */
package com.privelor.auramaster.device.management.control.dpItem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privelor.auramaster.device.management.R;
import com.tuya.smart.android.device.bean.SchemaBean;

public class DpFaultItem extends FrameLayout {

    /**
     * The inflated layout is attached to this view before the lookups, which is what lets
     * findViewById find tvDpName and tvFault. A null schemaBean throws a NullPointerException when
     * its name is read.
     */
    public DpFaultItem(Context context, AttributeSet attrs, int defStyleAttr, SchemaBean schemaBean, String faultValue) {
        super(context, attrs, defStyleAttr);
        inflate(context,R.layout.device_mgt_item_dp_fault,this);
        ((TextView) findViewById(R.id.tvDpName)).setText(schemaBean.name);
        ((TextView) findViewById(R.id.tvFault)).setText(faultValue);

    }

    // The trailing flags argument is ignored.
    public DpFaultItem(Context context, AttributeSet attrs, int defStyleAttr, SchemaBean schemaBean, String faultValue, int flags) {
        this(context,attrs,defStyleAttr,schemaBean,faultValue);
    }

    public DpFaultItem(Context context, AttributeSet attrs, SchemaBean schemaBean, String faultValue) {
        this(context,attrs,0,schemaBean,faultValue);
    }

    public DpFaultItem(Context context,SchemaBean schemaBean, String faultValue) {
        this(context,null,schemaBean,faultValue);
    }
}
