package com.privelor.auramaster.supporting;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privelor.auramaster.Interface.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Talks over a connected Bluetooth socket (the one SocketSingleton holds). run() reads until the
 * socket closes and hands every chunk to the handler as Constants.MESSAGE_READ (arg1 = length,
 * obj = the bytes); write sends bytes and reports them as MESSAGE_WRITE. A lost connection is
 * reported as MESSAGE_TOAST with the text under Constants.TOAST.
 */
public class ConnectedThread extends Thread {

    private static final String TAG = "ConnectedThread";

    private final BluetoothSocket socket;
    private final Handler handler;
    private final InputStream in;
    private final OutputStream out;

    public ConnectedThread(BluetoothSocket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "streams not available: " + e);
        }
        in = tmpIn;
        out = tmpOut;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (in != null) {
            try {
                int n = in.read(buffer);
                if (n < 0) break;
                if (handler != null)
                    handler.obtainMessage(Constants.MESSAGE_READ, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
            } catch (IOException e) {
                Log.d(TAG, "connection closed: " + e);
                break;
            }
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(Constants.MESSAGE_TOAST);
            Bundle bundle = new Bundle();
            bundle.putString(Constants.TOAST, "Device connection was lost");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /** Sends bytes to the remote device; false when the socket can't take them. */
    public boolean write(byte[] bytes) {
        if (out == null) return false;
        try {
            out.write(bytes);
            out.flush();
            if (handler != null)
                handler.obtainMessage(Constants.MESSAGE_WRITE, bytes.length, -1, bytes).sendToTarget();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e);
            return false;
        }
    }

    /** Closes the socket, which also ends run(). */
    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed: " + e);
        }
    }
}
