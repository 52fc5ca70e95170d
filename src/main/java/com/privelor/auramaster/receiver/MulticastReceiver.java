package com.privelor.auramaster.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class MulticastReceiver extends Service {

    private Thread thread;
    /**
     * Volatile because the worker thread assigns these fields and onDestroy reads them on the main
     * thread.
     */
    private volatile MulticastSocket socket;
    private volatile WifiManager.MulticastLock lock;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int start_Id) {

        Log.i("TAG", "onStartCommand: reciver service started");
        // A second start while the listener thread is alive returns at once, so only one thread
        // binds the port.
        if (thread != null && thread.isAlive()) {
            return START_NOT_STICKY;
        }
        thread = new Thread(() -> {

            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                lock = wifi.createMulticastLock("mylock");
                lock.acquire();
            }

            try {
                // The 140-byte buffer is reused for every packet, and longer datagrams are cut to
                // 140 bytes.
                byte[] buf = new byte[140];
                socket = new MulticastSocket(10000);
                InetAddress group = InetAddress.getByName("239.255.3.4");
                socket.joinGroup(group);
                while (true) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length, group, 10000);
                        socket.receive(packet);
                        System.out.println("Received from " + packet.getAddress().toString() + "\n");
                    } catch (UnknownHostException e) {
                        Log.e("TAG", "run: ", e);
                    }
                }
            } catch (BindException e) {
                Log.e("TAG", "run: ", e);
            } catch (IOException e) {
                Log.e("TAG", "run: ", e);
            } finally {
                if (socket != null) {
                    socket.close();
                }
                if (lock != null && lock.isHeld()) {
                    lock.release();
                }
            }
        }, "Multicast message");

        thread.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TAG", "onDestroy() called");
        if (socket != null) {
            socket.close();
        }
    }
}
