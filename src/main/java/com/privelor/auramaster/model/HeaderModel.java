/*
 * List row for the settings list that shows a header string and always reports itself as a header
 * entry.
 */
package com.privelor.auramaster.model;

import com.privelor.auramaster.SettingsFragment;

public class HeaderModel implements SettingsFragment.ListItem {

    String header;

    public void setheader(String header) {
        this.header = header;
    }

    @Override
    public String getName() {
        return header;
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
