/*
 * Wires click handlers on an inflated remote-control layout to a TVButtonPressedListener. The
 * constructor stores the listener and runs init at once, which inspects the container. Only a View
 * tagged with the integer 1001 or 1002 gets handlers: 1001 for the main remote buttons, 1002 for
 * the numpad's back key and digits. Each handler reads the listener field when clicked and calls
 * one matching method; nothing here keeps key state or sends commands itself. No view is bound to
 * OnPowerLongPressed.
 */
package com.privelor.auramaster.resource.generic;

import android.util.Log;
import android.view.View;

import com.privelor.auramaster.resource.R;
import com.privelor.auramaster.resource.callbacks.TVButtonPressedListener;

/**
 * T is unconstrained, and a container of any non-View type passes through init with no effect.
 */
public class TVKeypad<T> {
    private TVButtonPressedListener tvButtonPressedListener;

    /**
     * Handlers are installed during construction, so the container must already be inflated and
     * carry its tag.
     */
    public TVKeypad(T container, TVButtonPressedListener tvButtonPressedListener) {
        this.tvButtonPressedListener = tvButtonPressedListener;
        init(container);
    }

    private void init(T container) {

        // Containers that are not Views are silently ignored.
        if (container instanceof View) {

            View view = (View) container;

            // An untagged view is left without handlers, and this check also keeps the int cast
            // below from unboxing null.
            if (view.getTag() == null) {
                return;
            }


            // Tag 1001: standard TV remote layout
            if (((int) view.getTag()) == 1001) {

                // A View keeps only one OnClickListener, so this logging handler is replaced
                // further down when power_toggle_t gets the OnPowerOnPressed handler. The log line
                // never runs.
                view.findViewById(R.id.power_toggle_t).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("TAG", "initialized: power got toggle");
                    }
                });

                // Every id below must exist in this layout. findViewById returns null for a
                // missing id, setOnClickListener then throws NullPointerException, and the
                // constructor fails with only the earlier buttons wired. The numpad button only
                // reports the press; this class shows no numpad views.
                view.findViewById(R.id.numpad).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnNumpadPressed();
                });

                // Power is a single toggle: each tap calls OnPowerOnPressed, and there is no
                // separate off call.
                view.findViewById(R.id.power_toggle_t).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnPowerOnPressed();
                });

                // Each handler reads tvButtonPressedListener at click time, so a null listener
                // fails on the first tap rather than during construction.
                view.findViewById(R.id.tv_source).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnInputPressed();
                });

                view.findViewById(R.id.tv_vol_plus).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnVolUpPressed();
                });

                view.findViewById(R.id.tv_vol_down).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnVolDownPressed();
                });

                view.findViewById(R.id.channel_up).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnChUpPressed();
                });

                view.findViewById(R.id.channel_down).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnChDownPressed();
                });

                view.findViewById(R.id.tv_control_right).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnRightPressed();
                });

                view.findViewById(R.id.tv_control_left).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnLeftPressed();
                });

                view.findViewById(R.id.tv_control_up).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnUpPressed();
                });

                view.findViewById(R.id.tv_control_down).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnDownPressed();
                });

                view.findViewById(R.id.tv_backward).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnPreviousPressed();
                });

                // tv_play_pause reports only OnPlayPressed; pausing comes from the separate
                // tv_pause button.
                view.findViewById(R.id.tv_play_pause).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnPlayPressed();
                });

                view.findViewById(R.id.tv_pause).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnPausePressed();
                });

                view.findViewById(R.id.tv_forward).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnNextPressed();
                });

                view.findViewById(R.id.tv_home).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnHomePressed();
                });

                view.findViewById(R.id.tv_info).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnInfoPressed();
                });

                view.findViewById(R.id.tv_mute).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnMutePressed();
                });

                // OnSettingsPressed has an empty default body, so this tap does nothing unless the
                // listener overrides it.
                view.findViewById(R.id.tv_settings).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnSettingsPressed();
                });

                view.findViewById(R.id.yellow).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnYellowPressed();
                });

                view.findViewById(R.id.blue).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnBluePressed();
                });

                view.findViewById(R.id.green).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnGreenPressed();
                });

                view.findViewById(R.id.red).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnRedPressed();
                });

                view.findViewById(R.id.tv_menu).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnMenuPressed();
                });

                view.findViewById(R.id.tv_guide).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnGuidePressed();
                });

                view.findViewById(R.id.tv_pre_channel).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnPreChnPressed();
                });

                // OnChnListPressed likewise has an empty default body unless overridden.
                view.findViewById(R.id.tv_chn_list).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnChnListPressed();
                });

                view.findViewById(R.id.tv_ok).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnOkPressed();
                });

                // tv_back calls OnBackPressed, which is distinct from the numpad back key's
                // OnNumpadBackPressed.
                view.findViewById(R.id.tv_back).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnBackPressed();
                });

                view.findViewById(R.id.tv_more).setOnClickListener(view1 -> {
                    tvButtonPressedListener.OnMorePressed();
                });
            }

            // Tag 1002: numpad layout
            else if (((int) view.getTag()) == 1002) {

                // In the numpad layout the back key reports OnNumpadBackPressed rather than
                // OnBackPressed. The ids back and digit0 to digit9 must all exist here too, or
                // construction stops with a NullPointerException.
                view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnNumpadBackPressed();
                    }
                });

                // Digits 0 through 9 each map one-to-one to the matching OnDigitNPressed method.
                // These anonymous classes behave the same as the lambdas used for the 1001 layout.
                view.findViewById(R.id.digit0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit0Pressed();
                    }
                });

                view.findViewById(R.id.digit1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit1Pressed();
                    }
                });

                view.findViewById(R.id.digit2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit2Pressed();
                    }
                });

                view.findViewById(R.id.digit3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit3Pressed();
                    }
                });

                view.findViewById(R.id.digit4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit4Pressed();
                    }
                });

                view.findViewById(R.id.digit5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit5Pressed();
                    }
                });

                view.findViewById(R.id.digit6).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit6Pressed();
                    }
                });

                view.findViewById(R.id.digit7).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit7Pressed();
                    }
                });

                view.findViewById(R.id.digit8).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit8Pressed();
                    }
                });

                view.findViewById(R.id.digit9).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvButtonPressedListener.OnDigit9Pressed();
                    }
                });
            }
        }
    }
}
