/*
 * Position callback, also fired by SwipeToDeleteCallback when a row is swiped.
 */
package com.privelor.auramaster.resource.callbacks;

public interface LongPressedInterface {
    void longPressedClicked(int position);
}
