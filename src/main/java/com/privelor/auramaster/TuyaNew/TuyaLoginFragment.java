/*
 * Logs a user in to the Tuya cloud, then registers that login with a local controller. onClick
 * validates the country code, account and password, logs in by email or phone through TuyaHomeSdk,
 * and registers any stored FCM token for push. It then hands the Tuya uid to Sigin_fromapp, which
 * posts it as JSON to the controller IP from the arguments. A successful reply saves the IP and
 * MAC to shared preferences, calls Communicator.respond(0) on the host and goes back. The attach
 * flag, set in onAttach and cleared in onDetach, guards async callbacks before they touch the
 * context or dialogs.
 */
package com.privelor.auramaster.TuyaNew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.Interface.Communicator;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.model.SigninFromapp;
import com.privelor.auramaster.model.TuyaConfig;
import com.privelor.auramaster.model.TuyaPayload;
import com.privelor.auramaster.model.TuyaSigin;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.privelor.auramaster.supporting.MessageDialog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick dispatches the login, forgot-password and
 * register taps by view id.
 */
public class TuyaLoginFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "TuyaLoginFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    EditText etAccount, etPassword;
    Button btnLogin, btnRegister;
    Button btnForget;
    private String mParam1;
    private String mParam2;
    MessageDialog messageDialog;
    LoadingDialog loadingDialog;
    TextView tvForgotPass;
    /**
     * Read from the "IP" and "mac" arguments. A null controller_ip skips the controller sign-in,
     * and both values are saved only after the controller accepts it.
     */
    String controller_ip,mac_id;
    EditText etCountryCode;
    /**
     * True between onAttach and onDetach. SDK and Volley callbacks check it because requireContext
     * and requireActivity throw IllegalStateException once the fragment is detached.
     */
    boolean attach;
    SharedPreferences sharedPreferences;
    /**
     * Host activity, cast in onAttach; it receives respond(0) after a successful controller
     * sign-in.
     */
    Communicator communicator;
    public TuyaLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Stores only param1 and param2, so a caller that needs the controller sign-in must put "IP"
     * and "mac" into the arguments itself.
     */
    public static TuyaLoginFragment newInstance(String param1, String param2)
    {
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
        View view = inflater.inflate(R.layout.fragment_user_login, container, false);
        initView(view);
        Bundle bundle = getArguments();
        // Without arguments controller_ip stays null, and a successful Tuya login then ends in
        // Sigin_fromapp's no-IP branch.
        if (bundle != null){
            controller_ip = bundle.getString("IP");
            mac_id = bundle.getString("mac");
            Log.i(TAG, "onCreateView: ip " +controller_ip);
            Log.i(TAG, "onCreateView: mac id  " +mac_id);
        }
        messageDialog = new MessageDialog(requireActivity());
        loadingDialog = new LoadingDialog(requireActivity());

        // Bound to the view lifecycle at RESUMED, so the provider acts only while this view is
        // resumed and is removed with it. Up pops the activity's fragment back stack, and other
        // items return false for other handlers.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == android.R.id.home) {
                    Log.i(TAG, "onMenuItemSelected: ");
                    requireActivity().getSupportFragmentManager().popBackStack();
                    return true;
                } else
                    return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // Runs on every resume, including the return from the reset or register screens, so a code
        // typed earlier is replaced.
        etCountryCode.setText(AuraApplication.getCountryDialCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");
    }



    /**
     * Opens the preferences file named by preference_file_key and wires the three clickable views
     * to this onClick. It must run before onResume touches etCountryCode.
     */
    private void initView(@NonNull View view) {
        sharedPreferences = requireActivity().getSharedPreferences
                (getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        btnLogin = view.findViewById(R.id.btnLogin);
        tvForgotPass = view.findViewById(R.id.forgot_password);
        btnRegister = view.findViewById(R.id.btnREG);
        etAccount = view.findViewById(R.id.etAccount);
        etCountryCode = view.findViewById(R.id.etCountryCode);
        etPassword = view.findViewById(R.id.etPassword);

        btnLogin.setOnClickListener(this);
        tvForgotPass.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

    }

    /**
     * Initialises TuyaHomeSdk with an app key and secret, enables SDK debug mode and installs a
     * need-login listener that only logs. The SDK must be set up before the login calls in
     * onClick.
     */
    public void initialize() {
        TuyaHomeSdk.init(requireActivity().getApplication(), "YOUR_TUYA_APP_KEY", "YOUR_TUYA_APP_SECRET");
        TuyaHomeSdk.setDebugMode(true);
        TuyaHomeSdk.setOnNeedLoginListener(context -> Log.i(TAG, "onNeedLogin: "));
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden and all three fields are read on every tap, including the
        // navigation ones. Because of trim, whitespace-only input counts as empty.
        AuraApplication.hideKeyboard(view);
        String account = etAccount.getText().toString().trim();
        String countryCode = etCountryCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (view.getId() == R.id.btnLogin) {
            // Checks stop at the first empty field, in the order country code, account, password.
            // With all three empty, only etCountryCode shows the error.
            if (TextUtils.isEmpty(countryCode)) {
                etCountryCode.setError("Field required");
            } else if (TextUtils.isEmpty(account)) {
                etAccount.setError("Field required");
            } else if (TextUtils.isEmpty(password)) {
                etPassword.setError("Field required");
            } else {
                // The dialog stays up across the Tuya login and the controller request; on
                // attached paths, onError or Sigin_fromapp closes it.
                loadingDialog.startLoadingDialog("Processing request..");
                ILoginCallback loginCallback = new ILoginCallback() {
                    @Override
                    public void onSuccess(User user) {
                        Log.i(TAG, "onSuccess: uid "+user.getUid());
                        // Returning early when detached also skips the controller sign-in.
                        if (!attach) {
                            return;
                        }
                        // Push registration is fired but not awaited. Its result is only logged,
                        // and Sigin_fromapp runs at once whatever it returns.
                        if (!TextUtils.isEmpty(HomeModel.getCurrentFCM(requireContext()))){
                            TuyaHomeSdk.getPushInstance().registerDevice(HomeModel.getCurrentFCM(requireContext()),
                                    "fcm", new IResultCallback() {
                                        @Override
                                        public void onError(String s, String s1) {
                                            Log.e(TAG, "onError: "+s+"Error"+s1 );
                                        }

                                        @Override
                                        public void onSuccess() {
                                            Log.i(TAG, "onSuccess: tuya succes push");
                                        }
                                    });
                        }
                        Sigin_fromapp(user.getUid());
                    }
                    @Override
                    public void onError(String s, String s1) {
                        if (!attach) {
                            return;
                        }
                        loadingDialog.dismissDialog();
                        // s goes into the title after "Login Failed - " and s1 becomes the message
                        // body.
                        messageDialog.showMessage(requireContext(), "Login Failed - " + s, s1);
                    }
                };
                // ValidatorUtil.isEmail picks the path. An account shaped like an email address
                // goes to loginWithEmail; anything else, such as a phone number, goes to
                // loginWithPhonePassword. Both use the same country code.
                if (ValidatorUtil.isEmail(account)) {
                    TuyaHomeSdk.getUserInstance().loginWithEmail(countryCode, account, password, loginCallback);
                } else {
                    TuyaHomeSdk.getUserInstance().loginWithPhonePassword(countryCode, account, password, loginCallback);
                }
            }
        } else if (view.getId() == R.id.forgot_password) {
            // Replaces the activity's whole content view and adds the transaction to the back
            // stack. Back therefore returns to this screen, whose onResume refills the country
            // code.
            TuyaResetPassword fragment = new TuyaResetPassword();
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .addToBackStack(TuyaResetPassword.class.getName())
                    .commit();
        }
        else if (view.getId() == R.id.btnREG){
            TuyaRegistrationFragment fragment = new TuyaRegistrationFragment();
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .addToBackStack(TuyaRegistrationFragment.class.getName())
                    .commit();
        }
    }
    /**
     * Called only from the Tuya login success path while the loading dialog is still showing; each
     * attached outcome below dismisses it.
     */
    private void Sigin_fromapp(String uid) {
        Log.i(TAG, "Sigin_fromapp: ");
        if (controller_ip != null){
            // Controller endpoint over plain HTTP on fixed port 9980, built from the IP argument.
            String url ="http://" + controller_ip + ":9980/api/0000/auc";
            Log.i(TAG, "Sigin_fromapp: url "+url);
            try{
                // Builds the nested request: tuyaSigin holds a config with module name tuya, whose
                // payload holds signin_fromapp carrying the uid; Jackson serialises the whole
                // tree.
                TuyaSigin tuyaSigin = new TuyaSigin();
                TuyaConfig tuyaConfig = new TuyaConfig();
                TuyaPayload tuyaPayload = new TuyaPayload();
                SigninFromapp signInFromapp = new SigninFromapp();

                tuyaSigin.setConfig(tuyaConfig);
                tuyaConfig.setModuleName("tuya");
                tuyaConfig.setPayload(tuyaPayload);
                tuyaPayload.setSignin_fromapp(signInFromapp);
                signInFromapp.setUid(uid);

                ObjectMapper obj_mapper = new ObjectMapper();
                String obj = obj_mapper.writeValueAsString(tuyaSigin);
                Log.i(TAG, "Sigin_fromapp: obj "+obj);
                // Posts the JSON body to the controller through VolleyUtils under the tag
                // "tuya_signin_from_app"; the outcome arrives on the two callbacks below.
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 10000, Request.Method.POST, url, obj, "tuya_signin_from_app",
                        new VolleyResponseWithTag() {
                            @Override
                            public void onErrorWithTag(String tag_json_obj, VolleyError error) {
                                Log.i(TAG, "onErrorWithTag: ");
                                Log.e(TAG, "onErrorWithTag: ", error);
                                // Timeout and no-connection errors close the screen after the
                                // message. Other Volley errors show a sign-in failure.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    if (attach) {
                                        loadingDialog.dismissDialog();
                                        messageDialog.showMessage(requireContext(), "Something went wrong", "NO AURA CONTROLLER FOUND, TIMEOUT ERROR",
                                                () -> {
                                                    // Passes a callback that finishes the host activity,
                                                    // so a controller that cannot be reached ends the
                                                    // whole flow instead of returning to the form.
                                                    requireActivity().finish();
                                                });
                                    }

                                } else if (attach) {
                                    loadingDialog.dismissDialog();
                                    messageDialog.showMessage(requireContext(), "Something went wrong", "App sign-in failed");
                                }
                            }

                            @Override
                            public void onResponseWithTag(String tag_json_obj, String json) {
                                JSONObject jsonObject;
                                try {
                                    // Used only for logging, but invalid JSON throws JSONException
                                    // here and lands in the generic failure branch.
                                    jsonObject = new JSONObject(json);
                                    Log.i(TAG, "onResponseWithTag: "+jsonObject);
                                    ObjectMapper mapper = new ObjectMapper();
                                    // isSuccess and getStatus_msg decide the outcome. Parsing
                                    // happens before the attach check; only the UI steps are
                                    // guarded.
                                    Response response = mapper.readValue(json, Response.class);
                                    if (attach) {
                                        loadingDialog.dismissDialog();
                                        if (response.isSuccess()) {
                                            Log.i(TAG, "onResponseWithTag: ");

                                            // apply updates the in-memory preferences immediately,
                                            // so the host can read tuya_controller_ip and
                                            // tuya_mac_id inside respond before the disk write
                                            // finishes.
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("tuya_controller_ip",controller_ip);
                                            editor.putString("tuya_mac_id",mac_id);
                                            editor.apply();

                                            communicator.respond(0);
                                            // Pops this fragment's child back stack, then sends
                                            // Back to the activity to leave the login screen.
                                            getChildFragmentManager().popBackStack();
                                            requireActivity().onBackPressed();

                                        }
                                        else {
                                            // A controller rejection keeps the user on the form,
                                            // with the controller's status_msg as the body, so
                                            // they can retry.
                                            messageDialog.showMessage(requireContext(),"App sign-in failed  ",response.getStatus_msg());
                                        }
                                    }
                                } catch (JSONException | JsonProcessingException e) {
                                    e.printStackTrace();
                                    if (attach) {
                                        loadingDialog.dismissDialog();
                                        messageDialog.showMessage(requireContext(), "Something went wrong", "App sign-in failed");
                                    }
                                }

                            }
                        });
            }
            catch (JsonProcessingException e){
                // Serialising failed, so nothing was sent; the dialog closes without a message. No
                // attach check is needed because this runs synchronously inside the login callback
                // that already checked it.
                e.printStackTrace();
                loadingDialog.dismissDialog();
            }

        } else {
            // No controller IP: the Tuya login has succeeded, but nothing is sent or saved and no
            // message is shown.
            loadingDialog.dismissDialog();
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        // attach is set first. A host that does not implement Communicator fails here with a
        // ClassCastException naming the context.
        attach=true;
        super.onAttach(context);
        try{
            communicator = (Communicator) context;
        }
        catch(ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement onViewSelected");

        }
    }
    @Override
    public void onDetach() {
        // Cleared so that late SDK or Volley callbacks return without calling requireContext.
        attach = false;
        super.onDetach();
    }
}
