/*
 * List row for the settings list that shows a child string and always reports itself as a
 * non-header entry.
 */
package com.privelor.auramaster.model;

import com.privelor.auramaster.SettingsFragment;

public class ChildModel implements SettingsFragment.ListItem {

    String child;

    public void setChild(String child) {
        this.child = child;
    }

    @Override
    public String getName() {
        return child;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

}
