/*
 * Checks whether the device can reach a host by running the system ping binary once against a
 * fixed address, where exit status zero means reachable, or by asking InetAddress.isReachable with
 * a ten-second limit. Each method blocks the calling thread until the ping process or the
 * reachability probe finishes. Any failure is printed to standard output and turns into false, so
 * callers cannot tell an unreachable host from a failed check.
 */
package com.privelor.auramaster.network;

import android.os.Handler;

import java.io.IOException;
import java.net.InetAddress;

public class CheckLocal {

    private Handler mHandler;

    public CheckLocal(){
        // Handler with no arguments binds to the Looper of the thread that builds this object, and
        // it throws on a thread that has no Looper.
        mHandler = new Handler();
    }

    // The argument is not used; the pinged host is fixed.
    public static boolean executeCommand(String host){

        System.out.println("executeCommand");

        boolean result = false;

        Runtime runtime  = Runtime.getRuntime();


        try
        {
            // With -c 1 ping sends a single echo request, so one lost reply is enough to give
            // false.
            Process mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 " + "8.8.8.8");

            // waitFor blocks until ping exits; ping exits with 0 only when a reply came back.
            int mExitValue = mIpAddrProcess.waitFor();
            System.out.println(" mExitValue " + mIpAddrProcess.toString());
            if(mExitValue==0){
                result = true;
            }else{
                result = false;
            }
        }
        catch (InterruptedException ignore)
        {
            // Interruption or a failed exec leaves result at its initial false.
            ignore.printStackTrace();
            System.out.println(" Exception:" + ignore);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println(" Exception:" + e);
        }

        return result;
    }

    /**
     * Instance form of the same single ping check, differing only in logging the numeric exit
     * value.
     */
    public boolean executeCommand(){

        System.out.println("executeCommand");

        boolean result = false;

        Runtime runtime  = Runtime.getRuntime();

        try
        {
            Process mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 " + "8.8.8.8");

            int mExitValue = mIpAddrProcess.waitFor();
            System.out.println(" mExitValue " + mExitValue);
            if(mExitValue==0){
                result = true;
            }else{
                result = false;
            }
        }
        catch (InterruptedException ignore)
        {
            ignore.printStackTrace();
            System.out.println(" Exception:" + ignore);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println(" Exception:" + e);
        }

        return result;
    }

    public static boolean isPing()
    {
        try {

            // The timeout is in milliseconds: 10*1000 = 10000 ms, ten seconds; an unresolvable
            // name throws and falls through to false.
            boolean isReachable = InetAddress.getByName("192.168.0.158").isReachable(10*1000);

            System.out.println("Is host reachable? " + isReachable);
            return isReachable;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
