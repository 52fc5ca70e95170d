/*
 * Registers a new account with the Tuya cloud through TuyaHomeSdk from a form of account, country
 * code, password and verification code. One click handler serves both buttons: the code button
 * asks the SDK to send a verification code of type 1, and the register button submits the form. A
 * regex decides whether the account is an email or a phone number, which picks between the SDK's
 * email and phone registration calls. A loading dialog covers each request, and each SDK callback
 * first checks isAdded, so a reply that arrives after the fragment has left does not touch dialogs
 * or the activity.
 */
package com.privelor.auramaster.TuyaNew;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.privelor.auramaster.R;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.privelor.auramaster.supporting.MessageDialog;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.regex.Pattern;

public class TuyaRegistrationFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private final String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private final Pattern regex = Pattern.compile(check);
    // Verification code type for registration
    private final int mRegisterType =  1;
    /**
     * Bound in initView; onClick reads all four on every click, whichever button was pressed.
     */
    EditText etAccount, etCountryCode, etCode, etPassword;
    Button btnRegister, btnCode;
    /**
     * Created in onCreateView after initView; both are used from the SDK callbacks, which return
     * early when the fragment is no longer added.
     */
    MessageDialog messageDialog;
    LoadingDialog loadingDialog;
    private String mParam1;
    private String mParam2;

    /**
     * Kept empty and public so the framework can recreate the fragment; values belong in the
     * arguments set by newInstance.
     */
    public TuyaRegistrationFragment() {
    }

    public static TuyaRegistrationFragment newInstance(String param1, String param2) {
        TuyaRegistrationFragment fragment = new TuyaRegistrationFragment();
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
        View view = inflater.inflate(R.layout.fragment_tuya_registration, container, false);

        initView(view);
        messageDialog = new MessageDialog(requireActivity());
        loadingDialog = new LoadingDialog(requireActivity());

        // Add menu items without overriding methods in the Activity
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            }

            // Returning false leaves every menu item to other handlers; the provider is tied to
            // the view lifecycle and is active only while that lifecycle is at least RESUMED.
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Handle the menu selection
                return false;
            }


        } , getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        return view;
    }

    private void initView(View view) {
        btnRegister = view.findViewById(R.id.btnRegister);
        btnCode = view.findViewById(R.id.btnCode);
        etAccount = view.findViewById(R.id.etAccount);
        etCountryCode = view.findViewById(R.id.etCountryCode);
        etPassword = view.findViewById(R.id.etPassword);
        etCode = view.findViewById(R.id.etCode);

        btnRegister.setOnClickListener(this);
        btnCode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        String countryCode = etCountryCode.getText().toString();
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        String smsCode = etCode.getText().toString();

        // Only the register branch uses this result; the code button passes the account as typed
        // either way.
        boolean isEmail = regex.matcher(account).matches();

        // Fields are checked in the order account, country code, password, code, and only the
        // first empty one gets an error, so the user fixes them one at a time.
        if (v.getId() == R.id.btnRegister) {
            //Check if fields are empty
            if (TextUtils.isEmpty(account)) {
                etAccount.setError("Field required");
            } else if (TextUtils.isEmpty(countryCode)) {
                etCountryCode.setError("Field required");
            } else if (TextUtils.isEmpty(password)) {
                etPassword.setError("Field required");
            } else if (TextUtils.isEmpty(smsCode)) {
                etCode.setError("Field required");
            } else {

                //Show loading dialog
                loadingDialog.startLoadingDialog("Processing request..");
                //register on Tuya
                IRegisterCallback iRegisterCallback = new IRegisterCallback() {
                    // Runs when the SDK reports that the account was created; the returned User is
                    // not used here.
                    @Override
                    public void onSuccess(User user) {
                        if (!isAdded()) return;
                        //Dismiss dialog
                        loadingDialog.dismissDialog();

                        // This leaves the screen after success. A fragment detached before the
                        // callback arrived returns above.
                        getChildFragmentManager().popBackStack();
                        // The child manager pops only fragments nested inside this one; leaving
                        // this screen comes from the activity's back handling on this line.
                        requireActivity().onBackPressed();
                    }

                    @Override
                    public void onError(String code, String error) {
                        if (!isAdded()) return;
                        //Dismiss dialog
                        loadingDialog.dismissDialog();
                        // Shows the SDK's error text as it is; the form keeps its values so the
                        // user can try again.
                        messageDialog.showMessage(requireContext(), "Registration Failed", error);
                    }
                };

                // The regex result picks the SDK call; both calls take the same arguments in the
                // same order, with the password before the code.
                if (isEmail) {
                    TuyaHomeSdk.getUserInstance().registerAccountWithEmail(countryCode, account, password, smsCode, iRegisterCallback);
                } else {
                    TuyaHomeSdk.getUserInstance().registerAccountWithPhone(countryCode, account, password, smsCode, iRegisterCallback);
                }

            }
        } else if (v.getId() == R.id.btnCode) {
            //Check empty fields
            if (TextUtils.isEmpty(countryCode)) {
                // This button checks the country code before the account, the reverse of the
                // register branch, and needs neither password nor code.
                etCountryCode.setError("Field required");
            } else if (TextUtils.isEmpty(account)) {
                etAccount.setError("Field required");
            } else {
                //Show loading dialog
                loadingDialog.startLoadingDialog("Processing request..");

                //Send verification code
                TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(account, "", countryCode, mRegisterType
                        , new IResultCallback() {
                            // Each outcome dismisses the loading dialog before showing a message,
                            // so the dialog never stays open after a reply to an attached screen.
                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                // Without this guard a reply after the fragment is gone would
                                // reach requireContext, which throws when the fragment is not
                                // attached.
                                if (!isAdded()) return;
                                //Dismiss dialog
                                loadingDialog.dismissDialog();
                                //Show message
                                messageDialog.showMessage(requireContext(), "Failed to send verification code", errorMessage);
                            }

                            @Override
                            public void onSuccess() {
                                // The success text is the same whether the account is an email or
                                // a phone number.
                                if (!isAdded()) return;
                                //Dismiss dialog
                                loadingDialog.dismissDialog();
                                //Show message
                                messageDialog.showMessage(requireContext(), "Verification code sent successfully", "Please check "
                                        +"your email for the code.");

                            }
                        });
            }
        }
    }


}
