/*
 * Signs the user in to a Tuya account through the local controller whose host is stored under
 * mqtt_ip, then asks that controller for the account's devices. initView binds the views and reads
 * the host, and onCreateView makes the password field's right-hand icon toggle between hidden and
 * visible text. onClick checks both fields, swaps the button for a progress layout and calls
 * siginTuya. A successful sign-in records tuya_login in shared preferences and chains to
 * getTuyaDetails, whose success finishes the host activity. isAttach, kept by onAttach and
 * onDetach, guards the popups, toasts and follow-up calls that need a context once a response
 * arrives.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.supporting.ShowPopUp;

import org.json.JSONException;
import org.json.JSONObject;

public class TuyaLoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "TuyaLoginFragment";

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // fields
    private String mParam1;
    private String mParam2;
    /**
     * Whether the password is currently shown as plain text; flipped on each tap of the right-hand
     * icon.
     */
    private boolean selected=false;

    // UI elements
    private EditText password,username;
    private Button button;
    private LinearLayout login_layout,details_layout;
    private LinearLayout procesing_layout;
    private ProgressBar progressBar;
    private String ip;
    private String port=":9980";
    private ShowPopUp showPopUp;
    /**
     * Network callbacks check this before calling requireContext or requireActivity, which throw
     * once the fragment is detached.
     */
    private boolean isAttach=false;
    SharedPreferences sharedPref;

    public TuyaLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TuyaLoginFragment.
     */
    public static TuyaLoginFragment newInstance(String param1, String param2) {
        TuyaLoginFragment fragment = new TuyaLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tuya_login, container, false);

        // initView runs before the password field is looked up, so it must not touch password.
        initView(view);

        password=view.findViewById(R.id.eT_password);

        // manage sufix navigation
        password.requestFocus();
        password.setFocusableInTouchMode(true);
        password.setOnTouchListener((view1, motionEvent) -> {
            // Index into getCompoundDrawables, which returns the left, top, right and bottom
            // drawables in that order.
            final  int RIGHT = 2;

            Log.i(TAG, "onCreateView: setOnTouchListner ");
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                password.requestFocus();

                // The hit zone is as wide as the right-hand drawable's bounds, measured back from
                // the field's right edge.
                int paddingRight = password.getCompoundDrawables()[RIGHT].getBounds().width();

                // A down event whose raw x falls in that zone toggles visibility; taps elsewhere
                // only refocus the field.
                if (motionEvent.getRawX() >= (password.getRight() - paddingRight)) {
                    Log.i(TAG, "onCreateView: password layout");
                    // Not selected means the text is hidden: show it as plain text and switch to
                    // the visibility icon; the else branch reverses both steps.
                    if (!selected) {
                        // show eye button

                        password.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_visibility), null);

                        password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        selected = true;
                        Log.i(TAG, "onCreateView: true");


                    } else {
                        // hide eye button

                        password.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_visibility_off), null);

                        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        selected = false;
                        Log.i(TAG, "onCreateView: false");

                    }

                    password.requestFocus();
                }

                // Returning true consumes every down event, so the field's own touch handling does
                // not run; focus is requested by hand above instead.
                return true;
            }
            // Other actions, such as move and up, pass through unhandled.
            return false;
        });


        return view;
    }

    private void initView(View view) {
        // initializing the UI fields
        sharedPref= requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        username=view.findViewById(R.id.eT_username);
        button=view.findViewById(R.id.button);
        login_layout=view.findViewById(R.id.login_layout);
        details_layout=view.findViewById(R.id.details);
        procesing_layout=view.findViewById(R.id.login_progress_layout);
        progressBar=view.findViewById(R.id.login_progress);

        // Null when no controller host has been saved; both requests build their URL from this
        // value.
        ip = sharedPref.getString("mqtt_ip", null);


        showPopUp=new ShowPopUp();

        // register on click listener
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
                // validate the fields and sign in
                if (TextUtils.isEmpty(username.getText().toString())) {
                    username.setError("Username field is empty");

                }
                else if (TextUtils.isEmpty(password.getText().toString())) {
                    password.setError("Password field is empty");

                } else {
                    // Hiding the button stops a second tap while the request runs; each callback
                    // outcome below makes it visible again.
                    if (procesing_layout.getVisibility() == View.GONE) {
                        button.setVisibility(View.GONE);
                        procesing_layout.setVisibility(View.VISIBLE);
                    }

                     siginTuya();
                }
        }
    }

    private void siginTuya() {
        // Body: {"config": {"module-name": "tuya", "payload": {"signin": {username, password,
        // username_type, country_code}}}}, where the last two are fixed strings.
        JSONObject sendjson = new JSONObject();
        JSONObject configJson = new JSONObject();
        JSONObject payloadJson = new JSONObject();

        JSONObject sigInJson = new JSONObject();

        try {

            sendjson.put("config", configJson);

            configJson.put("module-name", "tuya");
            configJson.put("payload", payloadJson);

            payloadJson.put("signin", sigInJson);

            sigInJson.put("username", username.getText() .toString());
            sigInJson.put("password", password.getText().toString());


            sigInJson.put("username_type", "2");
            sigInJson.put("country_code", "91");

            String url="http://" + ip + port + "/api/0000/auc";
            // The empty string is the tag handed back to the callbacks, which do not read it here.
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 8000, 1, url, sendjson.toString(), "", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag, VolleyError error) {
                    // The layout is restored before the attach check, and the same timed-out
                    // message is shown for any Volley error.
                    button.setVisibility(View.VISIBLE);
                    procesing_layout.setVisibility(View.GONE);

                    Log.i(TAG, "onError: time out");
                    if (isAttach)
                        showPopUp.showPopUp(requireContext(),username,"TIMED OUT, PLEASE TRY AGAIN");
                }

                @Override
                public void onResponseWithTag(String tag, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A body without a boolean success field throws JSONException and falls to
                        // the catch, which only restores the button.
                        if (jsonObject.getBoolean("success")) {
                            button.setVisibility(View.VISIBLE);
                            procesing_layout.setVisibility(View.GONE);
                            if (isAttach)
                                showPopUp.showPopUp(requireContext(),username,"Successfully signed in to Tuya-Aura account");

                            // The tuya_login flag is set only after a successful sign-in; apply()
                            // writes it in the background.
                            SharedPreferences.Editor editor=sharedPref.edit();
                            editor.putBoolean("tuya_login", true);
                            editor.apply();
                            // The device fetch starts only while attached, because it calls
                            // requireContext.
                            if (isAttach)
                                getTuyaDetails();

                        }else {
                            button.setVisibility(View.VISIBLE);
                            procesing_layout.setVisibility(View.GONE);


                           // The controller's status_msg is shown as it is; if that field is
                           // missing, getString throws and the catch restores the layout again.
                           if (isAttach)
                            Toast.makeText(requireContext(), "ERROR : "+jsonObject.getString("status_msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        button.setVisibility(View.VISIBLE);
                        procesing_layout.setVisibility(View.GONE);
                    }

                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getTuyaDetails() {

        // Body: {"config": {"module-name": "tuya", "payload": {"get-devices": {}}}}, with an empty
        // command object.
        JSONObject sendjson = new JSONObject();
        JSONObject configJson = new JSONObject();
        JSONObject payloadJson = new JSONObject();

        JSONObject getdeviceJson = new JSONObject();

        try {
            sendjson.put("config", configJson);

            configJson.put("module-name", "tuya");
            configJson.put("payload", payloadJson);

            payloadJson.put("get-devices", getdeviceJson);

            String url="http://" + ip + port + "/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), 1, url, sendjson.toString(), new VolleyResponseListener() {
                @Override
                public void onError( VolleyError error) {
                    Log.i(TAG, "onError: time out");
                    if (isAttach)
                        showPopUp.showPopUp(requireContext(),username,"Failed to get Tuya devices, please try again");
                }

                @Override
                public void onResponse(String response)  {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a true success finishes the host activity; false or an unparsable
                        // body leaves this screen as it is.
                        if (jsonObject.getBoolean("success")) {
                            Log.i(TAG, "onResponse: " + response);
                            if (isAttach)
                                requireActivity().finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here and cleared in onDetach so that late network callbacks can tell whether a
        // context is still available.
        isAttach=true;
        Log.i(TAG, "onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach=false;
        Log.i(TAG, "onDetach: ");
    }
}
