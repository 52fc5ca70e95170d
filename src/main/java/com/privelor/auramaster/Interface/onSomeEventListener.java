/*
 * someEvent passes a list of Endpoints together with an int position.
 */
package com.privelor.auramaster.Interface;

import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

public interface onSomeEventListener
{
    void someEvent(ArrayList<Endpoints> endpoints,int position);

}
