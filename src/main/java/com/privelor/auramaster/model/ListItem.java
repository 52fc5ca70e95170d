package com.privelor.auramaster.model;

/**
 * A row of a list with headers: a header or an item, with the name it shows.
 */
public interface ListItem {
    boolean isHeader();

    String getName();
}
