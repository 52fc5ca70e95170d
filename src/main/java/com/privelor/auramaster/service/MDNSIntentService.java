/*
 * Binding starts discovery, and unbinding or destruction stops it. onUnbind returns false, so a
 * later bind goes through onBind again and restarts discovery. startDiscovery takes a Wi-Fi
 * multicast lock and creates JmDNS on its own thread. The starter field, guarded by the service's
 * monitor, is the flag both methods test. The found set outlives a stop, so an address already
 * reported is not broadcast again after a restart.
 */
package com.privelor.auramaster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * Looks for Aura controllers on the local network (mDNS service "_auracontrols._udp.local.")
 * while a client is bound to it. Each controller found adds its IPv4 address to the list, which
 * is broadcast (action ACTION_FOUND, string list extra "ip_") every time it grows. Clients bind
 * and reach the service through LocalBinder.getService().
 */
public class MDNSIntentService extends Service {

    private static final String TAG = MDNSIntentService.class.getSimpleName();
    private static final String SERVICE_TYPE = "_auracontrols._udp.local.";
    public static final String ACTION_FOUND = "com.privelor.auramaster.MDNS_FOUND";

    public class LocalBinder extends Binder {
        public MDNSIntentService getService() {
            return MDNSIntentService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * The LinkedHashSet drops repeated addresses and keeps them in the order they were first
     * resolved. Nothing clears it.
     */
    private final Set<String> found = new LinkedHashSet<>();
    private JmDNS jmdns;
    private WifiManager.MulticastLock multicastLock;
    private Thread starter;

    @Override
    public IBinder onBind(Intent intent) {
        startDiscovery();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopDiscovery();
        return false;
    }

    @Override
    public void onDestroy() {
        stopDiscovery();
        super.onDestroy();
    }

    private synchronized void startDiscovery() {
        // A non-null starter means discovery is already running, so a second bind starts nothing
        // new.
        if (starter != null) return;
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            multicastLock = wifi.createMulticastLock(TAG);
            // The lock is not reference counted, so a single release in stopDiscovery frees it
            // however many times it was acquired.
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
        }
        starter = new Thread(() -> {
            try {
                JmDNS dns = JmDNS.create();
                // Inside the lambda, this is the service, so this is the same monitor as
                // startDiscovery and stopDiscovery. If stopDiscovery ran while create was in
                // progress, starter is null, and the new instance is closed instead of kept.
                synchronized (this) {
                    if (starter == null) {
                        dns.close();
                        return;
                    }
                    jmdns = dns;
                }
                dns.addServiceListener(SERVICE_TYPE, new ServiceListener() {
                    @Override
                    public void serviceAdded(ServiceEvent event) {
                        // Requesting the info with a 1000 ms timeout asks JmDNS to resolve the
                        // service, which leads to serviceResolved with its addresses.
                        event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1000);
                    }

                    @Override
                    public void serviceRemoved(ServiceEvent event) {
                    }

                    @Override
                    public void serviceResolved(ServiceEvent event) {
                        // A controller with several IPv4 addresses adds each of them; one with
                        // none adds nothing.
                        for (Inet4Address address : event.getInfo().getInet4Addresses()) {
                            onFound(address.getHostAddress());
                        }
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "startDiscovery: " + e);
            }
        }, "mdns-discovery");
        starter.start();
    }

    private void onFound(String ip) {
        ArrayList<String> list;
        synchronized (found) {
            // add returns false for a known address, so repeats send no broadcast. The list is
            // copied under the lock, and the broadcast is sent outside it.
            if (!found.add(ip)) return;
            list = new ArrayList<>(found);
        }
        Log.i(TAG, "found controller " + ip);
        Intent intent = new Intent(ACTION_FOUND);
        // Naming the package limits delivery to this app's receivers.
        intent.setPackage(getPackageName());
        intent.putStringArrayListExtra("ip_", list);
        sendBroadcast(intent);
    }

    private synchronized void stopDiscovery() {
        // Clearing starter first tells a creation thread that is still running to close its
        // instance.
        starter = null;
        if (jmdns != null) {
            JmDNS dns = jmdns;
            jmdns = null;
            // close runs on its own thread so the caller, which may be the main thread, is not
            // held up.
            new Thread(() -> {
                try {
                    dns.close();
                } catch (IOException e) {
                    Log.e(TAG, "stopDiscovery: " + e);
                }
            }, "mdns-close").start();
        }
        if (multicastLock != null && multicastLock.isHeld()) multicastLock.release();
        multicastLock = null;
    }
}
