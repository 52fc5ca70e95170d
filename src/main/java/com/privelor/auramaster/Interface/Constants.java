package com.privelor.auramaster.Interface;

public interface Constants
{
    //message type
    int MESSAGE_STATE_CHANGE = 1;
    /**
     * The message codes must stay distinct, or a handler switching on them cannot tell them apart.
     */
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;

    //key name recieved in messgaer handler
    String DEVICE_NAME = "device_name";
    String TOAST = "toast";
    int NOTIFICATION_ID = 1;
    String FILE_NAME = "final.json";
}
