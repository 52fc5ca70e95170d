/*
 * Shows an on-screen TV or set-top-box remote and turns each button press into an IR command
 * request for one device. onCreate inflates the main keypad layout into a container, and the
 * numpad and numpad-back handlers swap that child view in place. onStart reads a device id and a
 * JSON remote description from the launching intent, then asks ApiManager for the remote's
 * supported keys. Those keys arrive in isSuccess and are kept in keyResult. Fixed-name buttons
 * send a command built only from the remote's category and index. The mute, guide, info, colour,
 * home and back-key buttons first look up a key id in keyResult and send nothing without one.
 */
package com.privelor.auramaster.device.management.control.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.control.activity.presenter.TVSTBInteractor;
import com.privelor.auramaster.device.management.control.activity.presenter.TVSTBPresenter;
import com.privelor.auramaster.device.management.control.activity.view.TestRemoteView;
import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.callbacks.TVButtonPressedListener;
import com.privelor.auramaster.resource.generic.TVKeypad;
import com.privelor.auramaster.resource.responsemodel.RemoteListResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.CommandModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.Key;
import com.privelor.auramaster.resource.viewModel.Irmodel.KeyResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The activity is the keypad's button listener, the presenter's view and the API response
 * callback, so all three report back into this one instance and share its fields.
 */
public class TVSTBActivity extends AppCompatActivity implements TVButtonPressedListener, TestRemoteView,
        ApiResponseInterface {
    private TVSTBPresenter tvstbPresenter;
    /**
     * Remote description parsed from the intent's "remote" extra. Every send handler reads its
     * remote id, category id and remote index, so button presses rely on onStart having set it.
     */
    private RemoteListResponse remoteListResponse;
    /**
     * Target device id from the intent, sent as device_id in the key-list request and in every
     * command.
     */
    private String deviceID;
    /**
     * Keypad view currently inside dynamic_layout. It is replaced whenever the numpad is opened or
     * closed, so only one keypad is attached at a time.
     */
    private View dynamic_view;
    private LinearLayout dynamic_layout;
    /**
     * Created in onStart with this activity as its response callback, so results come back through
     * isSuccess and isError.
     */
    private ApiManager mApiManager;
    /**
     * List of keys rebuilt from keyResult in isSuccess.
     */
    private List<Key> keys;
    /**
     * Supported-key list from the last key-list response. It stays null until that response
     * arrives, and while it is null getKeyId returns null.
     */
    private KeyResult keyResult;


    /**
     * Runs after onCreate and again each time the activity returns to the foreground. Each run
     * re-reads the intent, recreates the presenter and ApiManager, and requests the key list
     * again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if (intent != null) {
            deviceID = intent.getStringExtra("deviceID");
            String remote = intent.getStringExtra("remote");
            // Gson turns the JSON string back into the remote description; if the extra is absent,
            // fromJson yields null and no key list is requested below.
            remoteListResponse = new Gson().fromJson(remote, RemoteListResponse.class);
        }
        tvstbPresenter = new TVSTBPresenter(this, new TVSTBInteractor());
        mApiManager = new ApiManager(getApplicationContext(), this);
        // Without a remote description there is no remote id to ask about, so the key-list request
        // is skipped.
        if(remoteListResponse != null) {
            // The request body names only the device and the remote, wrapped with the action name
            // IRSupportedKeys.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("device_id", deviceID);
            jsonObject.addProperty("remote_id", remoteListResponse.getRemote_id());
            mApiManager.getKeyList(new IRPostModel("IRSupportedKeys", jsonObject));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvstbactivity);
        dynamic_layout = findViewById(R.id.dynamic_remote_layout);
        // On a newly created instance dynamic_view is still null, so nothing is removed here.
        if(dynamic_view != null)
            dynamic_layout.removeView(dynamic_view);

        Toolbar customToolBar = findViewById(R.id.topAuraBar);
        setSupportActionBar(customToolBar);
        if (getSupportActionBar() != null) {
            // The toolbar shows an up arrow but no title; pressing the arrow goes through
            // onSupportNavigateUp.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // attachToRoot is false, so the layout params come from dynamic_layout but the view is
        // added explicitly two lines below.
        dynamic_view = getLayoutInflater().inflate(R.layout.tv_layout_tuya, dynamic_layout, false);
        dynamic_view.setTag(1001);
        dynamic_layout.addView(dynamic_view);
        // TVKeypad receives the inflated view and this activity, which implements
        // TVButtonPressedListener.
        TVKeypad<TVSTBActivity> tvKeypad = new TVKeypad(dynamic_view, this);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses onBackPressed, which finishes the activity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Replaces the main keypad with the digit pad; OnNumpadBackPressed performs the reverse swap.
     */
    @Override
    public void OnNumpadPressed() {
        // The old view is removed before the new one is added, so the container never holds both
        // layouts.
        if(dynamic_view != null)
            dynamic_layout.removeView(dynamic_view);

        dynamic_view = getLayoutInflater().inflate(R.layout.numpad_layout, dynamic_layout, false);
        dynamic_view.setTag(1002);
        dynamic_layout.addView(dynamic_view);
        TVKeypad<TVSTBActivity> tvKeypad = new TVKeypad(dynamic_view, this);
    }

    /**
     * Builds an IRSendStanderedCommand request from the device id, the remote id and the
     * serialized command. For example, with category_id "2" and remote_index "5", Volume+ becomes
     * a body holding device_id, remote_id and a command tree built from 2, 5 and "Volume+".
     */
    private IRPostModel getControlModel(String deviceId, String remoteId, CommandModel commandModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", deviceId);
        jsonObject.addProperty("remote_id", remoteId);
        // toJsonTree nests the command as a JSON object rather than a string, so its fields stay
        // structured inside the request.
        jsonObject.add("tuya_payload", new Gson().toJsonTree(commandModel));
        return new IRPostModel("IRSendStanderedCommand", jsonObject);
    }


    @Override
    public void OnVolUpPressed() {
        // Fixed-name commands are tagged "std". category_id and remote_index are text in the
        // remote description and are parsed here, so a non-numeric value throws
        // NumberFormatException on the press.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Volume+")),
                "std");
    }

    @Override
    public void OnVolDownPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Volume-")),
                "std");
    }

    @Override
    public void OnChUpPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Channel+")),
                "std");
    }

    @Override
    public void OnChDownPressed() {
        // Channel keys send the names Channel+ and Channel- through the same std path as volume.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Channel-")),
                "std");
    }

    @Override
    public void OnChnListPressed() {

    }

    @Override
    public void OnPowerLongPressed() {

    }

    @Override
    public void OnRightPressed() {
        // Direction keys use the std path with the names Right, Left, Up and Down.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Right")),
                "std");
    }

    @Override
    public void OnLeftPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Left")),
                "std");
    }

    @Override
    public void OnUpPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Up")),
                "std");
    }

    @Override
    public void OnPreChnPressed() {

    }

    @Override
    public void OnDownPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Down")),
                "std");
    }

    @Override
    public void OnMutePressed() {
        // Mute needs a key id from the supported-key list and is sent tagged "nonstd" together
        // with that id.
        String key_id = getKeyId("mute");
        if (key_id != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                            new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                    Integer.parseInt(remoteListResponse.getRemote_index()), "mute", key_id)),
                    "nonstd");
        } else {
            // Mute is the only key-id button that tells the user, through a toast, when the id is
            // missing.
            Toast.makeText(this, "No key id", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnMenuPressed() {
        // Menu, unlike guide and info, has a fixed command name and needs no key-id lookup.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Menu")),
                "std");
    }

    @Override
    public void OnGuidePressed() {
        // Uses the same lookup as mute, but when the key is unknown or the list has not loaded,
        // the press is dropped without feedback.
        String key_id = getKeyId("guide");
        if (key_id != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                            new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                    Integer.parseInt(remoteListResponse.getRemote_index()), "guide", key_id)),
                    "nonstd");
        }
    }

    @Override
    public void OnInfoPressed() {
        String key_id = getKeyId("info");
        if (key_id != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                            new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                    Integer.parseInt(remoteListResponse.getRemote_index()), "info", key_id)),
                    "nonstd");
        }
    }

    @Override
    public void OnPlayPressed() {

    }

    @Override
    public void OnPowerOnPressed() {
        // The power button sends the fixed command name Power.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "Power")),
                "std");
    }

    @Override
    public void OnInputPressed() {

    }

    @Override
    public void OnOkPressed() {
        // OK confirms on the direction pad and is sent as the fixed name OK.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "OK")),
                "std");
    }

    @Override
    public void onResultSucess(boolean isSuccess) {

    }

    @Override
    public void onResultError(String error) {

    }

    @Override
    public void OnSettingsPressed() {

    }

    @Override
    public void OnDigit1Pressed() {
        // Digit buttons send the digit itself as the command name, one request per press.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "1")),
                "std");
    }

    @Override
    public void OnDigit2Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "2")),
                "std");
    }

    @Override
    public void OnDigit3Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "3")),
                "std");
    }

    @Override
    public void OnDigit4Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "4")),
                "std");
    }

    @Override
    public void OnDigit5Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "5")),
                "std");
    }

    @Override
    public void OnDigit6Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "6")),
                "std");
    }

    @Override
    public void OnDigit7Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "7")),
                "std");
    }

    @Override
    public void OnDigit8Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "8")),
                "std");
    }

    @Override
    public void OnDigit9Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "9")),
                "std");
    }

    @Override
    public void OnDigit0Pressed() {
        // Zero follows the same pattern as the other digits.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                        new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()), "0")),
                "std");
    }

    /**
     * Restores the main keypad layout with the same tag that onCreate uses for it.
     */
    @Override
    public void OnNumpadBackPressed() {
        if(dynamic_view != null)
            dynamic_layout.removeView(dynamic_view);

        dynamic_view = getLayoutInflater().inflate(R.layout.tv_layout_tuya, dynamic_layout, false);
        dynamic_view.setTag(1001);
        dynamic_layout.addView(dynamic_view);
        TVKeypad<TVSTBActivity> tvKeypad = new TVKeypad(dynamic_view, this);
    }

    @Override
    public void OnPreviousPressed() {

    }

    @Override
    public void OnNextPressed() {

    }

    @Override
    public void OnPausePressed() {

    }

    @Override
    public void OnMorePressed() {

    }

    @Override
    public void OnRedPressed() {
        // Colour buttons look up their key by the lower-case colour name. Matching ignores case,
        // so a stored name such as Red also matches.
        String key_id = getKeyId("red");
        if (key_id != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                            new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                    Integer.parseInt(remoteListResponse.getRemote_index()), "red", key_id)),
                    "nonstd");
        }
    }

    @Override
    public void OnGreenPressed() {
        String key_id = getKeyId("green");
        if (key_id != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                            new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                    Integer.parseInt(remoteListResponse.getRemote_index()), "green", key_id)),
                    "nonstd");
        }
    }

    @Override
    public void OnBluePressed() {
        String key_id = getKeyId("blue");
        if (key_id != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                            new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                    Integer.parseInt(remoteListResponse.getRemote_index()), "blue", key_id)),
                    "nonstd");
        }
    }

    @Override
    public void OnYellowPressed() {
        String key_id = getKeyId("yellow");
        if (key_id != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                            new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                    Integer.parseInt(remoteListResponse.getRemote_index()), "yellow", key_id)),
                    "nonstd");
        }
    }

    @Override
    public void OnHomePressed() {
        String key_id = getKeyId("home");
        if (key_id != null) {
            // Home is looked up by the name home and sent as a nonstd command only when found.
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                            new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                    Integer.parseInt(remoteListResponse.getRemote_index()), "home", key_id)),
                    "nonstd");
        }
    }

    /**
     * This is the keypad's back key, distinct from the system onBackPressed by its capital letter.
     * It sends the key named exit and does not close the activity.
     */
    @Override
    public void OnBackPressed() {
        String key_id = getKeyId("exit");
        if (key_id != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(),
                            new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()),
                                    Integer.parseInt(remoteListResponse.getRemote_index()), "exit", key_id)),
                    "nonstd");
        }
    }

    // Key id of the supported key with the given name, or null if unknown or keys are not loaded yet
    public String getKeyId(String key) {
        // Streams the key list and keeps the first name match, so when names repeat, the earlier
        // entry wins.
        if (keyResult != null) {
            Key findKey = keyResult.getKeyList().stream()
                    .filter(item -> item.getKeyName().equalsIgnoreCase(key))
                    .findFirst()
                    .orElse(null);
            // The id is converted with toString to match the String key_id that the handlers pass
            // to CommandModel.
            return findKey != null ? findKey.getKeyId().toString() : null;
        }
        return null;
    }


    @Override
    public void isSuccess(Object responseData, int code) {
        // Only a KeyResult response is kept and other response types are ignored, so the key-id
        // buttons send nothing until the supported-key list arrives.
        if (responseData instanceof KeyResult) {
            keyResult = (KeyResult) responseData;
            Log.i("TAG", "isSuccess: " + keyResult.getRemoteIndex());
            Gson gson = new Gson();
            // The key list is serialized to JSON and parsed back with a TypeToken, because Gson
            // needs a TypeToken to describe a generic List<Key> type.
            String json = gson.toJson(keyResult.getKeyList());
            Log.i("TAG", "isSuccess: " + json);
            Type TYPE = new TypeToken<List<Key>>(){}.getType();
            keys = gson.fromJson(json, TYPE);
        }
    }

    @Override
    public void isError(String error) {

    }
}
