/*
 * Plain holder for two text labels, name1 and securityname.
 */
package com.privelor.auramaster.Adapter;

import android.widget.TextView;

class ViewHolderFirst {
    TextView name1,securityname;

}
