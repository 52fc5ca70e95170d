/*
 * Plain holder pairing an editable caption with a name label.
 */
package com.privelor.auramaster.Adapter;

import android.widget.EditText;
import android.widget.TextView;

class ViewHolder {
    EditText caption;
    TextView name;

}
