/*
 * Runs a two-step password reset through the AWS Mobile Client. In the first step the user enters
 * an email or username and a verification code is requested. The success callback calls
 * showVerify, which swaps in the code and password views and starts a 60-second countdown on the
 * resend link. While the user types into old_password, a ShowPopUp checklist is kept in step with
 * five static character checks. On a confirmed reset LoginActivity is started and the host
 * activity finishes; each client reply is moved onto the main thread before any view is touched.
 */
package com.privelor.auramaster.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.login.LoginActivity;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.ShowPopUp;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Acts as its own focus and click listener; only old_password gets the focus listener and only
 * infoPassword the click listener, so both callbacks branch on the view id.
 */
public class ForgotPasswordFragment extends Fragment  implements View.OnFocusChangeListener, View.OnClickListener {
    TextView forgot_resend,usernameForgot,passwordForgot,reenterForgot;
    private Button verify_button,next,infoPassword;
    /**
     * Text from this field is what confirmForgotPassword sends as the new password, and what the
     * checklist and isvalidinput inspect.
     */
    private EditText old_password;
    /**
     * new_password is the re-entry that isvalidinput requires to equal old_password; verify_code
     * holds the code the user received.
     */
    private TextInputEditText email, verify_code,new_password;
    /**
     * Starts as null and is only created in onCreateView, which is why onDestroy checks it before
     * dismissing.
     */
    private ShowPopUp showPopUp = null;
    /**
     * Shown when the first code is requested; every path that ends that request hides it again.
     */
    private ProgressDialog progressDialog;
    private ImageView image_verified;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // The Up indicator is switched off, yet an explicit navigation icon is set, and tapping it
        // finishes the whole activity rather than popping this fragment.
        Toolbar toolbar = view.findViewById(R.id.common_toolbar);
        ((AppCompatActivity)requireActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_button_new);
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setTitle(" ");
        toolbar.setNavigationOnClickListener(v -> requireActivity().finish());

        showPopUp = new ShowPopUp();
        email = view.findViewById(R.id.forgot_email);
        usernameForgot = view.findViewById(R.id.username_forgot);
        passwordForgot = view.findViewById(R.id.password_forgot);
        reenterForgot = view.findViewById(R.id.reenter_forgot);
        verify_code = view.findViewById(R.id.otp_password);
        old_password = view.findViewById(R.id.old_password);
        new_password = view.findViewById(R.id.new_password);
        verify_button = view.findViewById(R.id.verify_next);
        forgot_resend = view.findViewById(R.id.forgot_resend);
        infoPassword = view.findViewById(R.id.info_forgot);
        image_verified = view.findViewById(R.id.image_verified);

        // set on focus change listener
        old_password.setOnFocusChangeListener(this);
        infoPassword.setOnClickListener(this);

        next = view.findViewById(R.id.forgot_next);

        progressDialog = new ProgressDialog();

        // The progress dialog is shown before the branch, so the empty-email branch and both
        // client callbacks each have to hide it.
        verify_button.setOnClickListener(v -> {
            progressDialog.showProgress(requireContext());
            if (Objects.requireNonNull(email.getText()).length() > 0) {

                    AWSMobileClient.getInstance().forgotPassword(email.getText().toString(), new com.amazonaws.mobile.client.Callback<ForgotPasswordResult>() {
                        @Override
                        public void onResult(ForgotPasswordResult result) {
                            // As in Forgotpasswordconfirming, the views and timers are touched on
                            // the main thread, whichever thread the client answers on.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                progressDialog.hideProgress();
                                // getDestination comes from the code-delivery details in the
                                // result and names where the code was sent.
                                showPopUp.showPopUp(requireContext(), email,"Verification code sent to your registered number "+result.getParameters().getDestination());
                                showVerify();
                            });

                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(() -> {
                                progressDialog.hideProgress();
                                // The raw exception message is shown here, while the resend and
                                // confirm paths pass the exception through
                                // VolleyUtils.checkAwsError first.
                                showPopUp.showPopUp(requireContext(), email, e.getMessage());
                            });
                        }
                    });

            }else {
                progressDialog.hideProgress();
                email.setError("Field cannot be empty");
                email.requestFocus();

            }
        });

        // Checks the code, the password and the re-entry in that order and stops at the first
        // empty one; only when all three are filled does isvalidinput apply its format and match
        // rules, and only a true result sends the reset.
        next.setOnClickListener(v -> {
            if (Objects.requireNonNull(verify_code.getText()).toString().length() == 0) {
                verify_code.setError("Field cannot be empty");
            } else if (Objects.requireNonNull(old_password.getText()).toString().length() == 0) {
                old_password.setError("Field cannot be empty");
            } else if (Objects.requireNonNull(new_password.getText()).toString().length() == 0) {
                new_password.setError("Field cannot be empty");
            } else if (isvalidinput()) {

                progressDialog.hideProgress();

                Forgotpasswordconfirming();

            }
        });

        // adding a text change listener to the old_password field
        old_password.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hidden first so the tick comes back only when the current text passes every
                // check.
                image_verified.setVisibility(View.GONE);
                if (Objects.requireNonNull(old_password.getText()).toString().length() > 0) {
                    if (hasLength(old_password.getText().toString())) {
                        showPopUp.setCheck_length(true);
                    } else {
                        showPopUp.setCheck_length(false);
                    }
                    if (hasSymbol(old_password.getText().toString())) {
                        showPopUp.setCheck_symbol(true);
                    } else {
                        showPopUp.setCheck_symbol(false);
                    }
                    if (hasUpperCase(old_password.getText().toString())) {
                        showPopUp.setCheck_upper(true);
                    } else {
                        showPopUp.setCheck_upper(false);
                    }
                    if (hasLowerCase(old_password.getText().toString())) {
                        showPopUp.setCheck_lower(true);
                    } else {
                        showPopUp.setCheck_lower(false);
                    }
                    if (hasDigit(old_password.getText().toString())) {
                        showPopUp.setCheck_number(true);
                    } else {
                        showPopUp.setCheck_number(false);
                    }

                    // checkAll is consulted after all five flags have been set from the current
                    // text, so its answer reflects this keystroke.
                    if (showPopUp.checkAll()){
                        showPopUp.dismissPasswordLayout();
                        old_password.setTextColor(Color.WHITE);
                        image_verified.setVisibility(View.VISIBLE);
                    }else {
                        old_password.setTextColor(Color.WHITE);
                        image_verified.setVisibility(View.GONE);
                    }
                }else {
                    // Clearing the field resets all five flags and closes the checklist popup.
                    showPopUp.setCheck_number(false);
                    showPopUp.setCheck_length(false);
                    showPopUp.setCheck_symbol(false);
                    showPopUp.setCheck_upper(false);
                    showPopUp.setCheck_lower(false);

                    showPopUp.dismissPasswordLayout();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });

        // Requests a fresh code for whatever text is in the email field; unlike the first request
        // there is no empty check and no progress dialog is shown here.
        forgot_resend.setOnClickListener(v -> {
            // request a new code once per click, then count down until the next resend is allowed
            AWSMobileClient.getInstance().forgotPassword(Objects.requireNonNull(email.getText()).toString(), new Callback<ForgotPasswordResult>() {
                @Override
                public void onResult(ForgotPasswordResult result) {
                    // As for the first request, the views and timers are touched on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        progressDialog.hideProgress();
                        showPopUp.showPopUp(requireContext(), email,"Verification code sended to your registered number "+ result.getParameters().getDestination());
                        showVerify();
                    });

                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        progressDialog.hideProgress();
                        showPopUp.showPopUp(requireContext(), email, VolleyUtils.getInstance().checkAwsError(e));
                    });
                }
            });

            // Starts counting down at once on click, whatever the reply; a successful reply also
            // runs showVerify, which starts a second 60-second countdown on the same view, both
            // ticking every 100 ms.
            new CountDownTimer(60000, 100) {
                public void onTick(long millisUntilFinished) {
                    forgot_resend.setVisibility(View.VISIBLE);
                    forgot_resend.setEnabled(false);
                    forgot_resend.setTextSize(18);
                    // With 45,300 ms left, toSeconds gives 45 and the label reads "Resend OTP in
                    // (46)"; the double space comes from the trailing space in the prefix plus the
                    // space in the format.
                    forgot_resend.setText(String.format(Locale.getDefault(),
                            "%s (%d)",
                            "Resend OTP in ",
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1 // +1 == ceil, because int div rounds down
                    ));
                }

                // Re-enables the link and restores the larger text size so a further resend can be
                // requested.
                public void onFinish() {
                    forgot_resend.setEnabled(true);
                    forgot_resend.setTextSize(22);
                    forgot_resend.setText("Resend OTP");
                }
            }.start();

        });
        return view;
    }


    /**
     * Hides the email step and reveals every second-step view; it is called from both success
     * callbacks, so a repeat call only reapplies the same visibility.
     */
    private void showVerify() {
        email.setVisibility(View.GONE);
        verify_button.setVisibility(View.GONE);
        verify_code.setVisibility(View.VISIBLE);
        old_password.setVisibility(View.VISIBLE);
        new_password.setVisibility(View.VISIBLE);
        usernameForgot.setVisibility(View.VISIBLE);
        passwordForgot.setVisibility(View.VISIBLE);
        reenterForgot.setVisibility(View.VISIBLE);
        infoPassword.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);


        // Keeps forgot_resend disabled for 60 seconds, refreshing its countdown label every 100
        // ms.
        new CountDownTimer(60000, 100) {
            public void onTick(long millisUntilFinished) {
                forgot_resend.setVisibility(View.VISIBLE);
                forgot_resend.setEnabled(false);
                forgot_resend.setTextSize(18);
                forgot_resend.setText(String.format(Locale.getDefault(),
                        "%s (%d)",
                        "Resend Otp in ",
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1 // +1 == ceil, because int div rounds down
                ));
            }

            public void onFinish() {
                forgot_resend.setEnabled(true);
                forgot_resend.setTextSize(22);
                forgot_resend.setText("Resend Otp");
            }
        }.start();


    }
    /**
     * Sends the old_password text as the new password and the verify_code text as the confirmation
     * code, then handles the reply on the main thread.
     */
    public void Forgotpasswordconfirming() {
        AWSMobileClient.getInstance().confirmForgotPassword(Objects.requireNonNull(old_password.getText()).toString(), Objects.requireNonNull(verify_code.getText()).toString(), new Callback<ForgotPasswordResult>() {
            @Override
            public void onResult(final ForgotPasswordResult result) {
                Log.d("userState", "onResult: " + result);
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Created inside the main-thread runnable, this Handler uses the main looper;
                    // its 200 ms delay means the runnable fires after startActivity and finish
                    // below have run, which is why it checks isAdded before using the context.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may be gone by now, and the fragment with it.
                            if (!isAdded()) return;
                            progressDialog.hideProgress();
                            showPopUp.showPopUp(requireContext(), verify_code, "Password reset successfully");
                        }
                    }, 200);
                    // LoginActivity receives the extra "type" set to "password" alongside the
                    // launch.
                    Intent intent = new Intent(requireContext(), LoginActivity.class);
                    intent.putExtra("type","password");
                    startActivity(intent);
                    requireActivity().finish();
                });

            }

            @Override
            public void onError(final Exception e) {
                Log.e("userState", "onError: ", e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    progressDialog.hideProgress();
                    showPopUp.showPopUp(requireContext(), verify_code,  VolleyUtils.getInstance().checkAwsError(e));
                });
            }
        });
    }

    /**
     * Returns false at the first failing rule after setting an error and focus on that field;
     * callers in the next handler have already rejected empty fields, so the length guards here
     * only matter for other callers.
     */
    private boolean isvalidinput() {

       // Repeats the empty-code check so the method also holds when called without the handler's
       // earlier checks.
       if (Objects.requireNonNull(verify_code.getText()).toString().isEmpty()) {
            progressDialog.hideProgress();
            verify_code.setError("Please Enter the Verified Code");
            verify_code.requestFocus();
            return false;
        }

        else if (!Objects.requireNonNull(old_password.getText()).toString().matches("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[$@$!%*#?&])[A-Za-z\\d$@$!%*#?&]{6,}$") && old_password.getText().length() > 0) {
            // Reached when the text fails the regex: at least one letter, one digit and one of
            // $@!%*#?&, built only from letters, digits and those symbols, six or more long;
            // "abc12!" passes, "abc123" fails for lack of a symbol, "Abc 12!" fails on the space.
            progressDialog.hideProgress();
            old_password.setError("password length should be minimum 6 characters wth 1 Capital letter and 1 special character");
            old_password.requestFocus();
            return false;
        }

        else if (!Objects.requireNonNull(new_password.getText()).toString().equals(old_password.getText().toString()) && new_password.getText().length() > 0) {
            // Reached when the re-entry is non-empty and differs from old_password, compared
            // character for character including case.
            progressDialog.hideProgress();
            new_password.setError("Password not matched");
            new_password.requestFocus();
            return false;
        }
        // Reaching here means the code is present, the password matches the format and the
        // re-entry is identical.
        return true;
    }


    /**
     * Closes the checklist popup and the progress dialog so neither outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (showPopUp != null) {
            showPopUp.dismissPasswordLayout();
        }
        progressDialog.hideProgress();
    }


    //password check conditions

    private static boolean hasLength(CharSequence s) {
        // Counts characters after converting to String; the checklist asks for eight, while
        // isvalidinput's regex accepts six, so a seven-character password can pass submission
        // without the length tick.
        return String.valueOf(s).length() >= 8;
    }

    private static boolean hasSymbol(CharSequence s) {
        // The checklist symbol set is :?!@#$%^&*(), which is not the same set isvalidinput allows;
        // '^' ticks this check but is rejected by the regex.
        return Pattern.matches("(.*[:?!@#$%^&*()].*)", s);
    }

    private static boolean hasUpperCase(CharSequence s) {
        // Pattern.matches must match the whole input, so each of these helpers wraps its character
        // class in .* on both sides.
        return Pattern.matches("(.*[A-Z].*)", s);
    }

    private static boolean hasLowerCase(CharSequence s) {
        return Pattern.matches("(.*[a-z].*)", s);
    }

    private static boolean hasDigit(CharSequence s) {
        return Pattern.matches("(.*\\d.*)", s);
    }


    /**
     * Opens the checklist when old_password gains focus and fills it from the current text, as
     * onTextChanged does.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {


        if (v.getId() == R.id.old_password) {
            // When old_password loses focus nothing happens, so the popup stays open; only a view
            // with another id reaches the dismiss branch.
            if (old_password.hasFocus()) {
                showPopUp.showPasswordPopup(requireContext(), old_password);
                if (old_password.getText().toString().length() > 0) {
                    if (hasLength(old_password.getText().toString())) {
                        showPopUp.setCheck_length(true);
                    } else {
                        showPopUp.setCheck_length(false);
                    }
                    if (hasSymbol(old_password.getText().toString())) {
                        showPopUp.setCheck_symbol(true);
                    } else {
                        showPopUp.setCheck_symbol(false);
                    }
                    if (hasUpperCase(old_password.getText().toString())) {
                        showPopUp.setCheck_upper(true);
                    } else {
                        showPopUp.setCheck_upper(false);
                    }
                    if (hasLowerCase(old_password.getText().toString())) {
                        showPopUp.setCheck_lower(true);
                    } else {
                        showPopUp.setCheck_lower(false);
                    }
                    if (hasDigit(old_password.getText().toString())) {
                        showPopUp.setCheck_number(true);
                    } else {
                        showPopUp.setCheck_number(false);
                    }
                }else {
                    // An empty field opens the popup with every item unticked.
                    showPopUp.setCheck_number(false);
                    showPopUp.setCheck_length(false);
                    showPopUp.setCheck_symbol(false);
                    showPopUp.setCheck_upper(false);
                    showPopUp.setCheck_lower(false);
                }
            }
        } else {
            showPopUp.dismissPasswordLayout();
        }
    }

    /**
     * The info button reopens the checklist on demand, with the same five checks run against
     * old_password.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info_forgot) {
            Log.i("TAG", "onClick: Info button clicked");
            // The popup is anchored to old_password even though the click came from the info
            // button.
            showPopUp.showPasswordPopup(requireContext(), old_password);
            if (old_password.getText().toString().length() > 0) {
                if (hasLength(old_password.getText().toString())) {
                    showPopUp.setCheck_length(true);
                } else {
                    showPopUp.setCheck_length(false);
                }
                if (hasSymbol(old_password.getText().toString())) {
                    showPopUp.setCheck_symbol(true);
                } else {
                    showPopUp.setCheck_symbol(false);
                }
                if (hasUpperCase(old_password.getText().toString())) {
                    showPopUp.setCheck_upper(true);
                } else {
                    showPopUp.setCheck_upper(false);
                }
                if (hasLowerCase(old_password.getText().toString())) {
                    showPopUp.setCheck_lower(true);
                } else {
                    showPopUp.setCheck_lower(false);
                }
                if (hasDigit(old_password.getText().toString())) {
                    showPopUp.setCheck_number(true);
                } else {
                    showPopUp.setCheck_number(false);
                }
            }else {
                // With no text yet, every checklist item is shown unticked.
                showPopUp.setCheck_number(false);
                showPopUp.setCheck_length(false);
                showPopUp.setCheck_symbol(false);
                showPopUp.setCheck_upper(false);
                showPopUp.setCheck_lower(false);
            }
        }
    }

}
