/*
 * Callback ItemAdapter invokes when a row is tapped, passing item and position.
 */
package com.privelor.auramaster.TuyaNew.Control;

public interface IClickeListener {
    void clickItem(ItemObject itemObject, int position);
}
