/*
 * Integer constants for the two page modes that HomeListActivity reads from its "type" intent
 * extra.
 */
package com.privelor.auramaster.home.list;

public class HomeListPageType {
    public static final int SWITCH = 0x00;
    public static final int LIST = 0x01;
}
