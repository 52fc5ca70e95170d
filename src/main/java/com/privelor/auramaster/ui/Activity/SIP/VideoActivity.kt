/*
 * Shows the video call screen on top of the lock screen. Before the activity's own setup runs, it
 * wakes the display and asks the keyguard to step aside, choosing one of three paths by API level.
 * It then adds a VideoCallFragment built from the optional "sip_caller" extra. The lifecycle
 * overrides only log before passing on to the superclass.
 */
package com.privelor.auramaster.ui.Activity.SIP

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.privelor.auramaster.R
import com.privelor.auramaster.fragment.VideoCallFragment

class VideoActivity : AppCompatActivity(){
     private val TAG = "VideoCallActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs ahead of super.onCreate and setContentView, so the window type and flags are
        // in place before any content is attached to the window.
        turnScreenOnAndKeyguardOff()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_call_activity)

        val intent = intent
        // This is null when the launching intent has no "sip_caller" extra.
        val sipUrl = intent.getStringExtra("sip_caller")

        // Both branches build the same fragment. The only difference is the address, which becomes
        // an empty string when no caller was passed.
        if (sipUrl != null) {


            loadFragment(VideoCallFragment.newInstance("VideoCallFragment",sipUrl),"")
        } else {
            loadFragment(VideoCallFragment.newInstance("VideoCallFragment",""),"")

        }


    }

    /**
     * This returns LinphoneService.isReady() directly, with nothing cached.
     */
    private fun isServiceRunning(): Boolean {
        return LinphoneService.isReady()
    }


    /**
     * The fragment is added into the R.id.replace container rather than replacing its contents.
     * Because the transaction is on the back stack, Back first pops the fragment and leaves the
     * activity with an empty container.
     */
    private fun loadFragment(frag: Fragment, tag: String?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(tag)
        transaction.add(R.id.replace, frag)
        transaction.commit()
    }





    private fun turnScreenOnAndKeyguardOff() {

        Log.i(TAG, "turnScreenOnAndKeyguardOff: ")
        val window = this.window
        // The window type is set first, before any show-when-locked or turn-screen-on handling on
        // each API path.
        window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG)
        // API 27+ uses the activity-level setShowWhenLocked and setTurnScreenOn instead of the
        // window flags used below 27. A secure keyguard still needs the user to dismiss it; the
        // callbacks only log the outcome.
        if (Build.VERSION.SDK_INT >= 27) {
            Log.i(TAG, "turnScreenOnAndKeyguardOff: >27")
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager =
                getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // Dismissal is requested only after the activity has been marked to show when locked.
            // The outcome arrives later through one of the three callbacks.
            keyguardManager.requestDismissKeyguard(
                this,
                object : KeyguardManager.KeyguardDismissCallback() {


                    override fun onDismissError() {
                        super.onDismissError()
                        Log.i(
                            TAG,
                            "onDismissError: Keyguard Dismiss Error"
                        )
                    }

                    override fun onDismissSucceeded() {
                        super.onDismissSucceeded()
                        Log.i(
                            TAG,
                            "onDismissError: Keyguard Dismiss succeeded"
                        )
                    }

                    override fun onDismissCancelled() {
                        super.onDismissCancelled()
                        Log.i(
                            TAG,
                            "onDismissError: Keyguard Dismiss cancelled"
                        )
                    }

                })
        } else {
            // On API 26 the activity-level calls don't exist yet, so the window flags show the
            // call over the lock screen and wake the screen before keyguard dismissal is requested.
            if (Build.VERSION.SDK_INT >= 26) {
                Log.i(TAG, "turnScreenOnAndKeyguardOff: >=26")
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
                val keyguardManager =
                    getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                // Both lock states are logged before the dismissal request, to help trace why it
                // succeeded or failed.
                Log.i(TAG, "onCreate: " + keyguardManager.isDeviceLocked())
                Log.i(TAG, "onCreate: " + keyguardManager.isKeyguardLocked())
                keyguardManager.requestDismissKeyguard(
                    this,
                    object : KeyguardManager.KeyguardDismissCallback() {
                        // On this path a dismissal error is passed to the superclass without being
                        // logged, unlike the API 27+ branch.
                        override fun onDismissError() {
                            super.onDismissError()
                        }

                        override fun onDismissSucceeded() {
                            super.onDismissSucceeded()
                            Log.i(
                                TAG,
                                "onDismissSucceeded: Keyguard Dismiss Success"
                            )
                        }

                        override fun onDismissCancelled() {
                            super.onDismissCancelled()
                            Log.i(
                                TAG,
                                "onDismissCancelled: Keyguard Dismiss Cancelled"
                            )
                        }
                    })

            } else {
                // Below API 26, requestDismissKeyguard does not exist, so only window flags are
                // used. The screen stays on while the window is visible, and
                // FLAG_ALLOW_LOCK_WHILE_SCREEN_ON still lets the device lock normally.
                window.addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                            or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            }
        }
    }


    /**
     * Each lifecycle override logs first and then calls the superclass unchanged.
     */
    override fun onPause() {
        Log.i(TAG, "onPause: ")

        super.onPause()
    }

    override fun onResume() {
        Log.i(TAG, "onResume: ")

        super.onResume()
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy: ")


        super.onDestroy()
    }
}
