/*
 * confirmClick hands over a list of Endpoints plus a position.
 */
package com.privelor.auramaster.Interface;

import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

public interface OnConfirmListener
{
    void confirmClick(ArrayList<Endpoints> endpoints,int position);
}
