/*
 * Single callback passing one int, the clicked position, to its implementer.
 */
package com.privelor.auramaster.Interface;

public interface OnFloorPositionClicked {
    void setOnFloorPositionClicked(int clickedPosition);
}
