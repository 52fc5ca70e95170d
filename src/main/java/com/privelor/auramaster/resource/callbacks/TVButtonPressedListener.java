/*
 * Declares one method per TV remote key, including digits 0 to 9 and a numpad back key that is
 * separate from the main back key. TVKeypad maps each wired button to the matching call.
 * Implementers must supply every method except the two that have empty default bodies.
 */
package com.privelor.auramaster.resource.callbacks;

public interface TVButtonPressedListener {
    void OnPowerOnPressed();

    void OnPowerLongPressed();

    void OnInputPressed();

    void OnNumpadPressed();

    void OnVolUpPressed();

    void OnVolDownPressed();

    void OnChUpPressed();

    void OnChDownPressed();

    void OnRightPressed();

    void OnLeftPressed();

    void OnUpPressed();

    void OnDownPressed();

    void OnPreviousPressed();

    void OnPlayPressed();

    void OnPausePressed();

    void OnNextPressed();

    void OnHomePressed();

    void OnInfoPressed();

    void OnMutePressed();

    /**
     * The empty default lets implementers ignore the settings key.
     */
    default void OnSettingsPressed(){}

    void OnYellowPressed();

    void OnBluePressed();

    void OnGreenPressed();

    void OnRedPressed();

    void OnMenuPressed();

    void OnGuidePressed();

    void OnPreChnPressed();

    /**
     * The empty default means a channel-list press does nothing unless overridden.
     */
    default void OnChnListPressed(){}

    void OnOkPressed();

    void OnBackPressed();

    void OnMorePressed();

    void OnNumpadBackPressed();

    void OnDigit0Pressed();

    void OnDigit1Pressed();

    void OnDigit2Pressed();

    void OnDigit3Pressed();

    void OnDigit4Pressed();

    void OnDigit5Pressed();

    void OnDigit6Pressed();

    void OnDigit7Pressed();

    void OnDigit8Pressed();

    void OnDigit9Pressed();
}
