/*
 * Shows a video call and adds door-unlock, hang-up, mute and speaker controls on top of it. When
 * the view is built, it reads the controller address from shared preferences. It then starts an
 * async request that finds the door lock's appliance id, and if the call service is ready it
 * accepts the current call with video on. Every button checks isServiceRunning first and then acts
 * through LinphoneService, while unlock also posts a control request that uses the id found
 * earlier. isAttach is set by onAttach/onDetach and read by the Volley and broadcast callbacks, so
 * they skip work once the fragment is gone.
 */
package com.privelor.auramaster.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.android.volley.VolleyError
import com.privelor.auramaster.Api.VolleyResponseListener
import com.privelor.auramaster.Api.VolleyResponseWithTag
import com.privelor.auramaster.Api.VolleyUtils
import com.privelor.auramaster.HomeActivity
import com.privelor.auramaster.R
import com.privelor.auramaster.service.MqttLocalService
import com.privelor.auramaster.supporting.ReadWrite
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.util.UUID

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

/**
 * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class VideoCallFragment : Fragment() {
    var readWrite: ReadWrite? = null

    private var param1: String? = null
    private var param2: String? = null
    private var bottomSheetBehavior: BottomSheetBehavior<CoordinatorLayout>? = null
    private lateinit var textureView: TextureView
    private lateinit var video_mute: ImageButton
    private lateinit var video_hang : ImageButton
    private lateinit var video_speaker : ImageButton
    private lateinit var door_unlock: ImageButton
    private lateinit var status: TextView
    private lateinit var sharedpref : SharedPreferences
    private lateinit var receiver : BroadcastReceiver
    /**
     * Id of the endpoint whose "type" is "Door Lock", set from getDoc's async response; it stays
     * null until that arrives, and when several endpoints match, the last one iterated wins.
     */
    private var aid:String ?= null
    /**
     * Read from the "mqtt_ip" preference; if absent it is null, and the string templates below
     * then build a URL whose host is the text "null".
     */
    private var controller_ip : String ?= null
    /**
     * True only between onAttach and onDetach; callbacks that may outlive the view check it before
     * touching the fragment.
     */
    private var isAttach : Boolean ?= false
    private val PERMISSION_REQUEST_CODE = 200
    private val sample_json = "sampleJson"
    private val TAG = "VideoCallFragment"

    /**
     * Without arguments, both params stay null and the status text keeps its layout default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view : View = inflater.inflate(R.layout.frag_video_call, container, false)
        // The !! makes a missing view id fail here at inflation rather than later inside a click
        // handler.
        textureView = view.findViewById(R.id.video_rendering)!!
        video_mute  = view.findViewById(R.id.video_mute)!!
        video_hang = view.findViewById(R.id.video_hang)!!
        video_speaker = view.findViewById(R.id.video_speaker)!!
        door_unlock = view.findViewById(R.id.door_unlock)!!
        status = view.findViewById(R.id.username)!!
        // The same preference file must hold the "mqtt_ip" entry written elsewhere, or
        // controller_ip stays null.
        sharedpref= requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        controller_ip = sharedpref.getString("mqtt_ip", null)
        // Started before any button can be pressed, but the reply is async, so an early unlock tap
        // can still see aid as null.
        getDoc(controller_ip)
        door_unlock.setOnClickListener {
            // While the service is not ready, the tap does nothing and logs nothing.
            if(isServiceRunning()) {
                val call = LinphoneService.getLc().currentCall
               if(call != null) {
                   Log.i(TAG, "onCreateView: sending unlock ")
                   // The unlock goes in-band as the DTMF digit "#" on the live call, and to the
                   // controller for the door lock that getDoc found. With no
                   // current call nothing is sent and the button keeps its look.
                   call.sendDtmfs("#")
                   sendApiUnlock(controller_ip)
                   // The drawable is set right away, and executeMethod sets the same one again
                   // when the controller reports success.
                   door_unlock.setBackgroundResource(R.drawable.door_unlock)
               }
                else{
                   Log.i(TAG, "onCreateView: call null  ")
               }
           }
        }
        // Building the view answers the call: whenever a current call exists, it is accepted here
        // with no further user action.
        if (isServiceRunning()) {
            val core = LinphoneService.getLc()
            val currentCall = LinphoneService.getLc().currentCall
            if (currentCall != null) {

                // If the params come back null, the video flags are skipped but acceptWithParams
                // still runs, with null params.
                val params = core.createCallParams(currentCall)
                if (params != null) {
                    params.enableVideo(true)
                    core.enableVideoDisplay(true)
                    core.enableVideoCapture(true)
                } else Log.i(TAG, "onCallStateChanged: params is null")
                currentCall.acceptWithParams(params)

                val remoteParams = currentCall.remoteParams
                // The TextureView is bound as the video window only when the remote side offers
                // video; otherwise nothing is rendered into it.
                if(remoteParams != null && remoteParams.videoEnabled())
                {
                    core.nativeVideoWindowId = textureView
                    Log.i(TAG, "onCreateView: call is not null $textureView")
                }
            } else {
                Log.i(TAG, "onCreateView: call is null ")
            }
        }
        // Hang-up declines the call, then finishAffinity closes this activity and those below it
        // with the same affinity in the task before HomeActivity is started fresh.
        video_hang.setOnClickListener {
            Log.i(TAG, "onCreate: pressed hang up")
            if(isServiceRunning())
            {
                Log.i(TAG, "onCreate: service is running ")
                LinphoneService.declineCall()
                requireActivity().finishAffinity()
                startActivity(Intent(requireActivity(),HomeActivity::class.java))
            }
            else
            {
                Log.i(TAG, "onCreate: service destroyed")
            }
        }
        // Toggles from the service's current mic state rather than a local flag, so the icon
        // follows the real state: unselected__mute when the mic is turned on, selected_mute when
        // it is turned off.
        video_mute.setOnClickListener {
            if(isServiceRunning())
            {
                val micEnabled = LinphoneService.isMicEnabled()
                if(!micEnabled){
                    Log.i(TAG, "onCreate: mic not enabled")
                    LinphoneService.toggleMicro(true)
                    video_mute.setBackgroundResource(R.drawable.unselected__mute)
                }
                else{
                    LinphoneService.toggleMicro(false)
                    video_mute.setBackgroundResource(R.drawable.selected_mute)
                }
            }
        }

        // param2 is used as the text shown in the status view.
        if (param2 != null) {
            status.text = param2
        }
        // Works like the mute toggle: it reads the live speaker state, flips it and swaps the icon
        // to match.
        video_speaker.setOnClickListener {
            if(isServiceRunning())
            {
                Log.i(TAG, "onCreate:  isSpeaker enabled "+ LinphoneService.isSpeakerEnabled())
                val speakerEnabled = LinphoneService.isSpeakerEnabled()
                if(speakerEnabled){
                    Log.i(TAG, "onCreate: speaker is enabled")
                    LinphoneService.removeSpeakerMode()
                    video_speaker.setBackgroundResource(R.drawable.unselected_speaker)
                }
                else{
                    Log.i(TAG, "onCreate: speaker not enabled ----enable speaker mode ")
                    LinphoneService.setSpeakerMode()
                    video_speaker.setBackgroundResource(R.drawable.selected_speaker)
                }
            }

        }
        return view
    }

    /**
     * Sends function "door-lock" with value "unlock" for whatever aid holds at tap time.
     */
    private fun sendApiUnlock(controller_ip: String?) {

        executeMethod("door-lock",aid,"unlock",controller_ip)
    }
    /**
     * Builds {"uuid":<random>,"control":{<sceneId>:{"function":"activate"}}} and publishes it on
     * the "aura/api" topic; control and activate are filled after being nested, which works
     * because JSONObject keeps the reference, not a copy.
     */
    private fun executeScene(sceneId: String) {

        val uuid : String = UUID.randomUUID().toString()
        try {
            val scene = JSONObject()
            val control = JSONObject()
            val activate = JSONObject()
            scene.put("uuid",uuid)
            scene.put("control",control)
            control.put(sceneId,activate)
            activate.put("function","activate")
            val json : String = scene.toString()

            MqttLocalService.publishMqtt("aura/api",json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Posts
     * {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}} to
     * the controller on port 9980; the nested objects are filled after being put, relying on
     * reference semantics.
     */
    private fun getDoc(ip: String?) {
        try {
            val general = JSONObject()
            val json = JSONObject()
            val module_name = JSONObject()
            general.put("general",json)
            json.put("function","get_doc")
            json.put("module-name","db")
            json.put("payload",module_name)
            module_name.put("doc_name","appliances")
            val url = "http://$ip:9980/api/0000/auc"

            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(
                requireContext(),
                2000,
                1,
                url,
                general.toString(),
                "get_db",
                object : VolleyResponseWithTag {
                    override fun onErrorWithTag(tag: String, message: VolleyError) {
                        Log.i(TAG, "onErrorWithTag: $message")
                    }

                    override fun onResponseWithTag(tag: String, responses: String) {
                        try {
                            Log.i(TAG, "onResponseWithTag: success")
                            // Expects {"appliances":{"endpoints":{<key>:{"type":...,"id":...}}}};
                            // a missing level throws JSONException, which the catch below logs,
                            // leaving aid unchanged.
                            val jsonObject = JSONObject(responses).getJSONObject("appliances").getJSONObject("endpoints")
                            val endpoints = jsonObject.keys()
                            endpoints.forEach {
                                // Entries that are not objects are skipped; an object without
                                // "type" throws and ends the whole loop through the catch.
                                if(jsonObject[it] is JSONObject){
                                    val keys = jsonObject.getJSONObject(it)
                                    Log.i(TAG, "onResponseWithTag: key  $keys")
                                    if(keys.getString("type") == "Door Lock")
                                    {
                                        aid = keys.getString("id")
                                        Log.i(TAG, "onResponseWithTag: aid  $aid")
                                    }
                                }
                            }
                        }

                        catch (e : JSONException){
                            e.printStackTrace()
                        }
                    }

                })
        }catch (e : JSONException){
            e.printStackTrace()
        }
    }

    /**
     * For example, type "door-lock", appId "A1" and getvalue "unlock" give
     * {"control":{"A1":{"function":"door-lock","value":"unlock"}}}; a null appId leaves "control"
     * as {}.
     */
    fun executeMethod(type: String?, appId: String?, getvalue: String?, ip: String?) {
        val controlJson = JSONObject()
        val json = JSONObject()
        val value = JSONObject()

        try {
            controlJson.put("control", json)
            appId?.let {
                json.put(it, value)
            }
            value.put("function",type)
            value.put("value",getvalue)
            Log.d(
                TAG,
                "controlJson: $controlJson"
            )
            val baseUrl = "http://$ip:9980/api/0000/auc"
            VolleyUtils.getInstance().makeControlObjectRequest(requireContext(),1,baseUrl,controlJson.toString(),object : VolleyResponseListener{
                override fun onError(message: VolleyError) {
                    // Errors are only logged, and only while attached; the unlock icon is not
                    // changed on failure.
                    if(isAttach!!) {
                        Log.i(TAG, "onError: timed out  ")
                    }
                }

                override fun onResponse(response: String) {
                    if(isAttach!!) {
                        try {
                            val jsonObject = JSONObject(response)
                            // A missing "success" key throws and is caught; false logs the
                            // controller's "status_msg".
                            if (jsonObject.getBoolean("success")) {
                                Log.i(
                                    TAG,
                                    "onResponse: success"
                                )
                                door_unlock.setBackgroundResource(R.drawable.door_unlock)
                            } else {
                                Log.i(
                                    TAG,
                                    "onResponse: " + jsonObject.getString("status_msg")
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }


            })
        } catch (e: JSONException) {
            e.printStackTrace()
            Log.e(
                TAG,
                "controlJson: ",
                e
            )
        }
    }

    /**
     * Re-registers the decline receiver on every resume; onReceive drops the earlier one first.
     */
    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume: ")
        onReceive()

    }
    /**
     * Readiness of LinphoneService is the only gate the call buttons and the auto-accept use.
     */
    private fun isServiceRunning() :Boolean{
        return if(LinphoneService.isReady()){
            true
        } else
            false
    }
    private  fun onReceive() {
        // drop the receiver of an earlier resume so only one stays registered
        if (::receiver.isInitialized) {
            requireContext().unregisterReceiver(receiver)
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.privelor.auramaster.decline")
        // Listens only for the "com.privelor.auramaster.decline" action sent when the call is
        // declined elsewhere.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Opens HomeActivity but does not finish this activity, unlike the hang-up button.
                if(isAttach == true) {
                    startActivity(Intent(requireActivity(), HomeActivity::class.java))
                }
            }
        }
        requireContext().registerReceiver(receiver,intentFilter)
    }

    /**
     * onDestroy runs before onDetach, so requireContext is still available to unregister the last
     * receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::receiver.isInitialized) {
            requireContext().unregisterReceiver(receiver)
        }
        Log.i(TAG, "onDestroy: ")
    }

    override fun onDetach() {
        // Cleared before super.onDetach so callbacks that arrive during or after detach see false.
        isAttach = false
        super.onDetach()
        Log.i(TAG, "onDetach: ")
    }

    override fun onAttach(context: Context) {
        isAttach = true
        super.onAttach(context)
        Log.i(TAG, "onAttach: ")
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment VideoCallFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            VideoCallFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
