package com.privelor.auramaster.Interface;

/**
 * TuyaLoginFragment calls respond(0) on its host activity after controller sign-in succeeds.
 */
public interface Communicator
{

    //activities that are going to be attached with this interface must implement these methods


    void respond(int i);

}
