/*
 * Holds one Bluetooth socket, one message handler and one ConnectedThread in static fields, so
 * separate screens can share the same connection. Each setter overwrites the previous value, and
 * each getter returns null until its setter has run.
 */
package com.privelor.auramaster.supporting;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

public class SocketSingleton{
    private static Handler mHandler;
    private static BluetoothSocket socket;
    private static ConnectedThread connectedThread;

    public static void setSocket(BluetoothSocket sock){
        socket = sock;
    }

    public static BluetoothSocket getSocket(){
        return socket;
    }

    public static void setHandler(Handler handler){
        mHandler = handler;
    }

    public static Handler getHandler(){ return mHandler;}

    public static void setConnectedThread(ConnectedThread thread){ connectedThread = thread; }

    public static ConnectedThread getConnectedThread(){
        return connectedThread;
    }
}
