/*
 * Registers a SIP account through LinphoneSupport and shows the result in a status label,
 * persisting the account in SharedPreferences. On create, the activity either starts the service
 * or, when LinphoneService reports ready, restores the saved account through checkStatus and logs
 * in again. Registration callbacks post their UI changes through runOnUiThread. A successful
 * registration saves the three fields with the SIP_REGISTRATION flag and locks the inputs, while
 * clearing, failure, deletion or an ACTION_UNREGISTER broadcast unlock them. The broadcast
 * receiver is registered in onResume and unregistered in onPause, so those two calls must stay
 * paired.
 */
package com.privelor.auramaster.ui.Activity.SIP

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.privelor.auramaster.R
import com.privelor.auramaster.ui.Activity.SIP.callbacks.PhoneCallback
import com.privelor.auramaster.ui.Activity.SIP.callbacks.RegistrationCallback
import com.privelor.auramaster.ui.Activity.SIP.linphone.LinphoneSupport
import org.linphone.core.Call
import org.linphone.core.Core

class SipRegistration : AppCompatActivity() {
    private val TAG = "SipRegistration"

    private lateinit var username: EditText
    private lateinit var password: EditText
    private lateinit var domain: EditText
    private lateinit var status: TextView
    private lateinit var register: Button
    private lateinit var unregister: Button
    private lateinit var delete: Button
    private lateinit var toggle: TextView
    /**
     * Both permission requests in onResume share this code, and onRequestPermissionsResult matches
     * on it.
     */
    private val REQUEST_CODE = 0x456

    /**
     * Set to true once either RECORD_AUDIO or CAMERA is held or granted; a denial never resets it.
     */
    private var granted = false
    private lateinit var intentFilter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    private lateinit var sharedPref: SharedPreferences
    /**
     * Loaded from the "REMEMBER" key in onCreate.
     */
    private var isREMEMBERED = false

    private var linphoneService: LinphoneService? = null
    private var core: Core? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sip_registration)
        // The non-null assertions here and below throw at once if the layout lacks one of these
        // ids.
        val toolbar: Toolbar = findViewById(R.id.common_toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // Every key this screen uses ("sip-username", "sip-password", "sip-domain",
        // "SIP_REGISTRATION") lives in this one private preferences file, shared with the
        // callbacks and checkStatus.
        sharedPref = applicationContext.getSharedPreferences(
            getString(R.string.preference_file_key), Context.MODE_PRIVATE
        )

        isREMEMBERED = sharedPref.getBoolean("REMEMBER", false)

        username = findViewById(R.id.username)!!
        password = findViewById(R.id.password)!!
        domain = findViewById(R.id.domain)!!
        status = findViewById(R.id.status_msg)!!
        toggle = findViewById(R.id.toggle_password)!!
        register = findViewById(R.id.register)!!
        unregister = findViewById(R.id.unRegister)!!
        delete = findViewById(R.id.delete)!!

        // A service that is already ready has missed the chance to deliver a fresh registration
        // event for this screen, so the saved account is re-applied and logged in through
        // checkStatus instead.
        if (!LinphoneService.isReady()) {
            Log.i(TAG, "onCreate: not ready")
            LinphoneSupport.startService(this)
        } else {
            Log.i(TAG, "onCreate: LinphoneService is running")
            checkStatus()
        }

        // Two listeners are passed together: one reacts to registration state changes and the
        // other to call events.
        LinphoneSupport.addCallback(object : RegistrationCallback() {
            override fun registrationProgress() {
                super.registrationProgress()
                // Both branches set the same text; the second also makes the label visible first.
                if (status.visibility == View.VISIBLE) {
                    runOnUiThread { status.text = "Registration in Progress" }
                } else {
                    runOnUiThread {
                        status.visibility = View.VISIBLE
                        status.text = "Registration in Progress"
                    }
                }
                Log.i(TAG, "registrationProgress: ")
            }

            override fun registrationOk() {
                super.registrationOk()
                // Empty fields mean the screen did not start this registration itself, so saved
                // preferences decide what to show. For example, fields left blank with saved
                // "alice", a password and a domain under SIP_REGISTRATION=true show "Registered"
                // and fill the boxes.
                if (username.text.isNullOrEmpty()
                    || password.text.isNullOrEmpty()
                    || domain.text.isNullOrEmpty()
                ) {
                    // With the flag false, the label reads "Not Registered" even though the
                    // registration succeeded.
                    if (sharedPref.getBoolean("SIP_REGISTRATION", false)) {
                        val username =
                            sharedPref.getString("sip-username", null)
                        val password =
                            sharedPref.getString("sip-password", null)
                        val domain = sharedPref.getString("sip-domain", null)
                        // The locals shadow the EditText fields, which is why the UI block below
                        // reaches the views through this@SipRegistration.
                        if (!username.isNullOrEmpty() && !password.isNullOrEmpty() && !domain.isNullOrEmpty()) {
                            Log.i(TAG, "onCreate: sip_registered true")
                            runOnUiThread {
                                status.text = "Registered"
                                // Only blank boxes are filled, so any text the user already typed
                                // is kept.
                                if (this@SipRegistration.username.text.isNullOrEmpty()) {
                                    this@SipRegistration.username.setText(username)
                                }
                                if (this@SipRegistration.password.text.isNullOrEmpty()) {
                                    this@SipRegistration.password.setText(password)
                                }
                                if (this@SipRegistration.domain.text.isNullOrEmpty()) {
                                    this@SipRegistration.domain.setText(domain)
                                }
                            }
                        } else {
                            runOnUiThread {
                                status.text = "Not Registered"
                            }
                        }
                    } else {
                        if (status.visibility == View.VISIBLE) {
                            runOnUiThread { status.text = "Not Registered" }
                        } else {
                            runOnUiThread {
                                status.visibility = View.VISIBLE
                                status.text = "Not Registered"
                            }
                        }
                    }
                    Log.i(TAG, "registrationOk: ")
                } else {
                    // All three fields are filled, so the typed values become the saved account
                    // and the inputs are locked against editing while registered.
                    runOnUiThread {
                    if (status.visibility == View.VISIBLE) {
                        // This inner runOnUiThread is already on the UI thread, so the text is set
                        // immediately.
                        runOnUiThread { status.text = "Registered" }
                    } else {
                        status.visibility = View.VISIBLE
                        runOnUiThread { status.text = "Registered" }
                    }
                    // apply writes to memory at once and to disk in the background; checkStatus
                    // later reads these values back.
                    val editor = sharedPref.edit()
                    editor.putString("sip-username", username.text.toString())
                    editor.putString("sip-password", password.text.toString())
                    editor.putString("sip-domain", domain.text.toString())
                    editor.putBoolean("SIP_REGISTRATION", true)
                    editor.apply()

                    username.isEnabled = false
                    username.isFocusable = false

                    password.isFocusable = false
                    password.isEnabled = false
                    domain.isFocusable = false
                    domain.isEnabled = false
                    toggle.isEnabled = false
                    toggle.isFocusable = false
                    }

                    Log.i(TAG, "registrationOk: ")
                }

            }

            // Only the text changes here; visibility and field locks are left as they were.
            override fun registrationNone() {
                super.registrationNone()
                runOnUiThread {
                    status.text = "Registration None"
                }
                Log.i(TAG, "registrationNone: ")
            }

            // Clearing blanks the saved credentials and sets the flag to false, so the next
            // checkStatus takes the unregistered path.
            override fun registrationCleared() {
                super.registrationCleared()
                Log.i(TAG, "registrationCleared: ")
                if (status.visibility == View.VISIBLE) {
                    Log.i(TAG, "registrationCleared: visible")
                    runOnUiThread {
                        status.text = "Unregistered/Registration cleared"
                    }
                } else {
                    Log.i(TAG, "registrationCleared: not visible")
                    runOnUiThread {
                        status.visibility = View.VISIBLE
                        status.text = "Unregistered/Registration cleared"
                    }
                }
                val editor = sharedPref.edit()
                editor.putString("sip-username", "")
                editor.putString("sip-password", "")
                editor.putString("sip-domain", "")
                editor.putBoolean("SIP_REGISTRATION", false)
                editor.apply()

                // Setting isFocusable to false also drops focus in touch mode, so
                // isFocusableInTouchMode must be restored as well, or the boxes cannot be tapped
                // for typing.
                runOnUiThread {
                username.isEnabled = true
                username.isFocusable = true
                password.isFocusable = true
                password.isEnabled = true
                domain.isFocusable = true
                domain.isEnabled = true
                toggle.isEnabled = true
                toggle.isFocusable = true
                username.isFocusableInTouchMode = true
                password.isFocusableInTouchMode = true
                domain.isFocusableInTouchMode = true
                toggle.isFocusableInTouchMode = true
                }
            }

            // A failure unlocks the inputs for correction but leaves the saved preferences
            // untouched.
            override fun registrationFailed() {
                super.registrationFailed()
                Log.i(TAG, "registrationFailed: ")
                if (status.visibility == View.VISIBLE) {
                    runOnUiThread {
                        status.text = "Registration Failed"
                    }
                } else {
                    runOnUiThread {
                        status.visibility = View.VISIBLE
                        status.text = "Registration Failed"
                    }
                }
                runOnUiThread {
                username.isEnabled = true
                username.isFocusable = true
                password.isFocusable = true
                password.isEnabled = true
                domain.isFocusable = true
                domain.isEnabled = true
                toggle.isEnabled = true
                toggle.isFocusable = true
                username.isFocusableInTouchMode = true
                password.isFocusableInTouchMode = true
                domain.isFocusableInTouchMode = true
                toggle.isFocusableInTouchMode = true
                }
            }
        },

            object : PhoneCallback() {
                // Each call event only logs and defers to the base implementation.
                override fun incomingCall(linphoneCall: Call) {
                    Log.i(TAG, "incomingCall: ")
                    super.incomingCall(linphoneCall)
                }

                override fun callEnd() {
                    Log.i(TAG, "callEnd: ")
                    super.callEnd()
                }

                override fun callReleased() {
                    Log.i(TAG, "callReleased: ")
                    super.callReleased()
                }

                override fun callConnected() {
                    Log.i(TAG, "callConnected: ")
                    super.callConnected()
                }
            })


        // Checks run in order and stop at the first field that is blank after trimming, so only
        // one error shows at a time; whitespace alone counts as blank.
        register.setOnClickListener {
            Log.i(TAG, "onClick: register")
            if (username.text.trim().isEmpty()) {
                username.error = "Required"
            } else if (password.text.trim().isEmpty()) {
                password.error = "Required"
            } else if (domain.text.trim().isEmpty()) {
                domain.error = "Required"
            } else {
                login()
            }
        }

        // Only the request is sent here; the inputs unlock when registrationCleared or an
        // ACTION_UNREGISTER broadcast arrives.
        unregister.setOnClickListener {
            LinphoneSupport.unRegisterUser(this)
        }

        delete.setOnClickListener {
            deleteUserDetails()
        }

        // The branch is chosen by the label currently shown, and that label is flipped together
        // with the input type.
        toggle.setOnClickListener {
            // A visible-password text type shows the password as plain text, 129 masks it
            if (toggle.text == "Show") {
                toggle.setText(R.string.hide)
                password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                toggle.setText(R.string.show)
                password.inputType = 129
            }
            // Changing inputType can move the cursor, so it is put back at the end of the text.
            password.setSelection(password.text.length)
        }
    }

    /**
     * Unlike registrationCleared, this also empties the three text boxes before delegating to
     * LinphoneSupport.deleteUser. Called from a click listener, so its runOnUiThread blocks run
     * immediately.
     */
    private fun deleteUserDetails() {
        if (status.visibility == View.VISIBLE) {
            Log.i(TAG, "deleteUserDetails: status visible")
            runOnUiThread {
                status.text = "Deleted user"
            }
        } else {
            Log.i(TAG, "deleteUserDetails: set status visible")
            runOnUiThread {
                status.visibility = View.VISIBLE
                status.text = "Deleted user"
            }
        }
        val editor = sharedPref.edit()
        editor.putString("sip-username", "")
        editor.putString("sip-password", "")
        editor.putString("sip-domain", "")
        editor.putBoolean("SIP_REGISTRATION", false)
        editor.apply()

        username.setText("")
        password.setText("")
        domain.setText("")

        username.isEnabled = true
        username.isFocusable = true
        password.isFocusable = true
        password.isEnabled = true
        domain.isFocusable = true
        domain.isEnabled = true
        toggle.isEnabled = true
        toggle.isFocusable = true
        username.isFocusableInTouchMode = true
        password.isFocusableInTouchMode = true
        domain.isFocusableInTouchMode = true
        toggle.isFocusableInTouchMode = true
        LinphoneSupport.deleteUser()
    }

    /**
     * Restores a saved account: when SIP_REGISTRATION is true it logs in again with whatever
     * values are stored, even null ones, and locks each field that has a non-empty value.
     */
    private fun checkStatus() {
        val sipRegistered =
            sharedPref.getBoolean("SIP_REGISTRATION", false)
        if (sipRegistered) {
            val username =
                sharedPref.getString("sip-username", null)
            val password =
                sharedPref.getString("sip-password", null)
            val domain = sharedPref.getString("sip-domain", null)
            // The nullable preference values go straight to setAccount; the checks below only
            // control the UI.
            LinphoneSupport.setAccount(username, password, domain)
            LinphoneSupport.login()
            if (!username.isNullOrEmpty()) {
                this@SipRegistration.username.setText(username)
                this@SipRegistration.username.isEnabled = false
                this@SipRegistration.username.isFocusable = false
            }
            // Each field is locked independently. A saved empty password, for example, leaves the
            // password box and the toggle editable while the username and domain are locked.
            if (!password.isNullOrEmpty()) {
                this@SipRegistration.password.setText(password)
                this@SipRegistration.password.isFocusable = false
                this@SipRegistration.password.isEnabled = false
                this@SipRegistration.toggle.isEnabled = false
                this@SipRegistration.toggle.isFocusable = false
            }
            if (!domain.isNullOrEmpty()) {
                this@SipRegistration.domain.setText(domain)
                this@SipRegistration.domain.isFocusable = false
                this@SipRegistration.domain.isEnabled = false
            }
        } else {
            // Without a saved registration, all inputs are unlocked, including focus in touch
            // mode, so a new account can be typed.
            runOnUiThread {
                status.text = "Not Registered"
            }
            Log.i(TAG, "onCreate: not registered")
            this@SipRegistration.username.isEnabled = true
            this@SipRegistration.username.isFocusable = true
            this@SipRegistration.password.isFocusable = true
            this@SipRegistration.password.isEnabled = true
            this@SipRegistration.domain.isFocusable = true
            this@SipRegistration.domain.isEnabled = true
            this@SipRegistration.toggle.isEnabled = true
            this@SipRegistration.toggle.isFocusable = true
            this@SipRegistration.username.isFocusableInTouchMode = true
            this@SipRegistration.password.isFocusableInTouchMode = true
            this@SipRegistration.domain.isFocusableInTouchMode = true
            this@SipRegistration.toggle.isFocusableInTouchMode = true
        }
    }

    /**
     * The untrimmed text is passed on, so " alice " passes validation and reaches setAccount with
     * its spaces.
     */
    private fun login() {
        val u = username.text.toString()
        val p = password.text.toString()
        LinphoneSupport.setAccount(u, p, domain.text.toString())
        LinphoneSupport.login()
    }

    /**
     * Each permission is checked and requested on its own. When both are missing, two requests are
     * issued back to back with the same REQUEST_CODE.
     */
    override fun onResume() {
        if (ContextCompat.checkSelfPermission(baseContext, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(RECORD_AUDIO), REQUEST_CODE)
        } else {
            granted = true
        }
        if (ContextCompat.checkSelfPermission(baseContext, CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(CAMERA), REQUEST_CODE)
        } else {
            granted = true
        }
        // The receiver is attached on every resume to match the unregister call in onPause.
        setReceiver()
        super.onResume()
    }

    /**
     * Each call builds a fresh filter and receiver and replaces the previous references, which is
     * what lets onPause unregister the current one.
     */
    private fun setReceiver() {
        intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_UNREGISTER")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                runOnUiThread {
                status.text = "Unregistered"
                }
                // onReceive for a receiver registered this way runs on the main thread, so these
                // view changes happen directly.
                username.isEnabled = true
                username.isFocusable = true
                password.isFocusable = true
                password.isEnabled = true
                domain.isFocusable = true
                domain.isEnabled = true
                toggle.isEnabled = true
                toggle.isFocusable = true
                username.isFocusableInTouchMode = true
                password.isFocusableInTouchMode = true
                domain.isFocusableInTouchMode = true
                toggle.isFocusableInTouchMode = true
            }
        }
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering ACTION_UNREGISTER to this
        // receiver.
        ContextCompat.registerReceiver(
            this,
            receiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Only the first result is inspected, and request codes REQUEST_CODE and 1111 are handled the
     * same way. A denial leaves granted as it was.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true
            }
            return
        } else if (requestCode == 1111) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true
            }
            return
        }
    }

    /**
     * Unlocks the inputs in the same way as the other unlock paths, but makes no call to
     * LinphoneSupport and leaves the preferences unchanged.
     */
    private fun unregister() {
        Log.i(TAG, "unregister: ")
        username.isEnabled = true
        username.isFocusable = true
        password.isFocusable = true
        password.isEnabled = true
        domain.isFocusable = true
        domain.isEnabled = true
        toggle.isEnabled = true
        toggle.isFocusable = true
        username.isFocusableInTouchMode = true
        password.isFocusableInTouchMode = true
        domain.isFocusableInTouchMode = true
        toggle.isFocusableInTouchMode = true
    }

    val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            TODO("Not yet implemented")
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * The toolbar's up arrow is routed through onBackPressed, which finishes the activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Detaching here means ACTION_UNREGISTER is only handled while the activity is resumed; a
     * broadcast sent while paused is not seen by this screen.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }
}
