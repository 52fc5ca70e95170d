/*
 * Asks a server at the given host for its appliances document and reports each KNX controller's IP
 * and id, or an error text, through two LiveData holders. init must be called first, since it
 * creates both holders and every setter and getter uses them. getKNXIPInterface builds the
 * request, and its Volley callbacks feed set_IP and setErrorMessage.
 */
package com.privelor.auramaster.ViewModels;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class KNXRemoveEditVM extends AndroidViewModel {
    private final String TAG = "KNXRemoveEditVM";
    private MutableLiveData<String> stringMessage;
    private MutableLiveData<HashMap<String, String>> stringMutableLiveData;

    public KNXRemoveEditVM(Application application) {
        super(application);
    }

    /**
     * Calling it again replaces both holders, so observers attached to the old ones stop receiving
     * values.
     */
    public void init() {
        stringMutableLiveData = new MutableLiveData<>();
        stringMessage = new MutableLiveData<>();
    }

    public void setErrorMessage(String string) {
        stringMessage.setValue(string);
    }

    public LiveData<String> getErrorMessage() {
        return stringMessage;
    }

    /**
     * Each value is a one-entry map from a KNX controller's IP to its id.
     */
    public void set_IP(HashMap<String, String> hashMap) {
        stringMutableLiveData.setValue(hashMap);
    }


    public LiveData<HashMap<String, String>> get_IP() {
        return stringMutableLiveData;
    }

    public void getKNXIPInterface(String mqtt_ip) {
        // The host is placed between the scheme and the fixed port unchanged, so it must be a bare
        // host name or IP without a port of its own.
        String url = "http://"+mqtt_ip+":9980"+"/api/0000/auc";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject general = new JSONObject();
            JSONObject payload = new JSONObject();
            // general and payload are attached before they are filled; org.json keeps the object
            // references, so the later puts still appear in the body, which reads
            // {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}}.
            jsonObject.put("general", general);
            general.put("function", "get_doc");
            general.put("module-name", "db");
            general.put("payload", payload);
            payload.put("doc_name", "appliances");
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(getApplication(), 2000,
                    Request.Method.POST, url, jsonObject.toString(), "get_db", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            // Every failure reported through this callback produces this message,
                            // whatever its cause.
                            setErrorMessage("  TIME OUT ERROR!  \nCould not fetch KNX IP");
                        }

                        @Override
                        public void onResponseWithTag(String tag, String result) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(result).getJSONObject("appliances");
                                JSONObject controllers = jsonObject1.getJSONObject("controllers");
                                Iterator<String> keys = controllers.keys();
                                // Values under controllers that are not JSON objects are skipped,
                                // as are controllers whose protocol is not knx (ignoring case).
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Object controlObject = controllers.get(key);
                                    if (controlObject instanceof JSONObject) {
                                        JSONObject mObject = controllers.getJSONObject(key);
                                        String knx_controller_id = mObject.getString("id");
                                        boolean isProtocolKNX = (mObject.getString("protocol").equalsIgnoreCase("knx"));
                                        if (isProtocolKNX) {
                                            JSONObject mPropertiesObj = mObject.getJSONObject("properties");
                                            String getKNXIP = mPropertiesObj.getString("ip");
                                            Log.d(TAG, "onResponseWithTag: " + getKNXIP);
                                            Log.i(TAG, "onResponseWithTag: cont id  " + knx_controller_id);
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            hashMap.put(getKNXIP, knx_controller_id);
                                            // A fresh map is published for each KNX controller, so
                                            // with several controllers the LiveData ends up
                                            // holding the last one visited.
                                            set_IP(hashMap);
                                        }
                                    }

                                }

                            } catch (JSONException je) {
                                // A missing key anywhere, including a KNX controller without
                                // properties.ip, stops the loop here; maps already published stay,
                                // and this error message follows them.
                                je.printStackTrace();
                                setErrorMessage("Could not fetch KNX IP");
                            }
                        }
                    }
            );
        } catch (JSONException je) {
            // Covers the checked JSONException of the put calls; if one throws, the request is
            // never sent.
            je.printStackTrace();
        }
    }
}
