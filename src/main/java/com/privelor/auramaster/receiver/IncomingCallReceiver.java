/*
 * Keeps the current SIP audio call in a static field shared by all callers, with static methods to
 * answer or end it. incomingCall must be assigned before those methods can act. The receiver
 * itself reacts only to the HANG_UP action, by creating a SipService object and calling its
 * rejectIncomingCall.
 */
package com.privelor.auramaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.os.Bundle;
import android.util.Log;

import com.privelor.auramaster.service.SipService;
import com.privelor.auramaster.ui.Activity.IncomingCallActivity;

public class IncomingCallReceiver extends BroadcastReceiver {
    public static SipAudioCall incomingCall = null;
    Bundle bundle;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TAG", "onReceive: from service on reject");
        if (intent != null) {
            if (intent.getAction() != null) {
                // The action is compared ignoring case. Any other action, or a null intent or
                // action, is ignored.
                if (intent.getAction().equalsIgnoreCase("com.privelor.auramaster.HANG_UP")) {
                    SipService service = new SipService();
                    service.rejectIncomingCall();

                }
            }
        }
    }


    private void showIncomingCall(Intent intent, Context context) {
        Intent i = new Intent(context, IncomingCallActivity.class);
        i.putExtra("name", incomingCall.getLocalProfile().getProfileName());
        context.startActivity(i);
    }

    /* Answers the incoming call and starts its audio. */
    public static void answerIncomingCall() {
        try {
            // answerCall takes a timeout in seconds. Speaker mode is switched on only when the
            // call was muted and mute is then turned off.
            incomingCall.answerCall(30);
            incomingCall.startAudio();
            if (incomingCall.isMuted()) {
                incomingCall.toggleMute();
                incomingCall.setSpeakerMode(true);

            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /* Ends and closes the incoming call. */
    public static void rejectIncomingCall() {
        try {
            if (incomingCall != null) {
                incomingCall.endCall();
                incomingCall.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

}
