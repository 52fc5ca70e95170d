/*
 * Declares TVSTBFragment as an empty class with no members.
 */
package com.privelor.auramaster.device.management.control.activity.fragment;

public class TVSTBFragment {
}
