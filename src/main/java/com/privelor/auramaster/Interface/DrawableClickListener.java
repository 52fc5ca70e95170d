/*
 * Callback reporting which of four DrawablePosition sides was clicked.
 */
package com.privelor.auramaster.Interface;

public interface DrawableClickListener {

    void onClick(DrawablePosition target);

    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT};
}
