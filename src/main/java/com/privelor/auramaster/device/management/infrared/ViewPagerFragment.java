/*
 * Shows a TV remote keypad and turns its button presses into IR command requests for one device
 * and remote. In onStart it reads a device id and a JSON remote description from the fragment
 * arguments, creates the presenter and API manager, and asks for the remote's supported keys. That
 * answer comes back through isSuccess and is kept in keyResult. Each button handler builds a
 * request with getControlModel and passes it to the presenter tagged "std" or "nonstd". Standard
 * keys send a fixed key name. Non-standard keys first look up a key id in keyResult and send
 * nothing when none is found. The main keypad and the numpad swap in and out of one container.
 */
package com.privelor.auramaster.device.management.infrared;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Acts as the keypad's button listener, as the presenter's view through TestRemoteView, and as the
 * API manager's callback through ApiResponseInterface, so all three report back into this one
 * object.
 */
public class ViewPagerFragment extends Fragment implements TVButtonPressedListener, TestRemoteView, ApiResponseInterface {

    /**
     * Container that holds exactly one keypad view at a time: either the main remote layout or the
     * numpad.
     */
    private LinearLayout dynamic_layout;
    /**
     * Keypad currently shown inside dynamic_layout. It is replaced, never reused, each time the
     * layout is switched.
     */
    private View dynamic_view;
    /**
     * Created in onStart. Every sending button handler uses it, so presses are only expected after
     * onStart has run.
     */
    private TVSTBPresenter tvstbPresenter;
    private String deviceID;
    /**
     * Parsed from the "key" argument. Its remote id, category id and remote index go into every
     * command, so handlers assume it was set in onStart.
     */
    private RemoteListResponse remoteListResponse;
    private ApiManager mApiManager;
    private static final String TAG = "ViewPagerFragment";
    /**
     * Set only by isSuccess. While it is null, getKeyId returns null and the non-standard buttons
     * send nothing.
     */
    private KeyResult keyResult;
    /**
     * The key list from keyResult, re-parsed into a typed List<Key> in isSuccess.
     */
    private List<Key> keys;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        
        dynamic_layout = view.findViewById(R.id.generic_dynamic_layout);

        // Removes any keypad kept in the field from an earlier view, so the container ends up with
        // a single keypad child.
        if (dynamic_view != null) dynamic_layout.removeView(dynamic_view);

        // The main remote layout is tagged 1001 and the numpad 1002, so the tag tells which keypad
        // is on screen.
        dynamic_view = getLayoutInflater().inflate(R.layout.tv_layout_tuya, dynamic_layout, false);
        dynamic_view.setTag(1001);
        dynamic_layout.addView(dynamic_view);

        // Hands the fresh keypad view to a TVKeypad together with this fragment, the
        // TVButtonPressedListener whose On...Pressed methods below receive the presses.
        new TVKeypad<>(dynamic_view, ViewPagerFragment.this);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Expects "deviceId" as a plain string and "key" as a Gson-serialised RemoteListResponse.
        // Without arguments both fields keep their previous values.
        if (getArguments() != null) {
            deviceID = getArguments().getString("deviceId");
            String remoteListResponseData = getArguments().getString("key");
            Gson gson = new Gson();
            remoteListResponse = gson.fromJson(remoteListResponseData, RemoteListResponse.class);
        }


        // Both are rebuilt on every onStart, so coming back to the fragment also re-requests the
        // key list below.
        tvstbPresenter = new TVSTBPresenter(this, new TVSTBInteractor());
        mApiManager = new ApiManager(requireContext(), this);




        // The key-list request needs both ids. If either is missing, keyResult stays null and only
        // the standard buttons can send.
        if (remoteListResponse != null && deviceID != null){

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("device_id", deviceID);
            jsonObject.addProperty("remote_id", remoteListResponse.getRemote_id());

            // The request body looks like {"device_id": deviceID, "remote_id": remote id}, wrapped
            // with the request id "IRSupportedKeys".
            String requestId = "IRSupportedKeys";
            IRPostModel irPostModel = new IRPostModel(requestId, jsonObject);
            // The key list arrives through isSuccess, because this fragment was passed to the
            // ApiManager as its response interface.
            mApiManager.getKeyList(irPostModel);
        }


    }

    @Override
    public void OnNumpadPressed() {
        // Swaps the main keypad for the numpad using the same remove, inflate, tag, add and bind
        // steps as onCreateView. OnNumpadBackPressed reverses it.
        if (dynamic_view != null) dynamic_layout.removeView(dynamic_view);

        dynamic_view = getLayoutInflater().inflate(R.layout.numpad_layout, dynamic_layout, false);
        dynamic_view.setTag(1002);
        dynamic_layout.addView(dynamic_view);

        new TVKeypad<>(dynamic_view, ViewPagerFragment.this);

    }

    /**
     * Builds the command request. For example, device "d1", remote "r1" and a CommandModel for
     * "OK" become {"device_id":"d1","remote_id":"r1","tuya_payload":{...CommandModel fields...}}
     * under the request id "IRSendStanderedCommand". Gson's toJsonTree nests the command as an
     * object rather than as a string.
     */
    private IRPostModel getControlModel(String deviceId, String remoteId, CommandModel commandModel){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", deviceId);
        jsonObject.addProperty("remote_id", remoteId);
        JsonElement element = new Gson().toJsonTree(commandModel);
        jsonObject.add("tuya_payload",element);

        String requestId = "IRSendStanderedCommand";

        return  new IRPostModel(requestId, jsonObject);
    }
    @Override
    public void OnVolUpPressed() {
        Log.i(TAG, "OnVolUpPressed: ");
        // Standard-key pattern used by most handlers below. Category id and remote index are
        // stored as strings and parsed with Integer.parseInt, which throws NumberFormatException
        // for non-numeric text. The fixed key name, here "Volume+", goes to the presenter with
        // mode "std".
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Volume+")), "std");
    }

    @Override
    public void OnVolDownPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Volume-")), "std");
    }

    @Override
    public void OnMutePressed() {
        // Non-standard-key pattern. The key id for "mute" is looked up in the supported-key list,
        // and only when found is a four-argument CommandModel that carries the id sent with mode
        // "nonstd". Otherwise the press is silently dropped.
        String keyId = getKeyId("mute");
        if (keyId != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "mute", keyId)), "nonstd");

        }
    }



    @Override
    public void OnChUpPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Channel+")), "std");
    }

    @Override
    public void OnChDownPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Channel-")), "std");
    }

    /**
     * No command is mapped to previous channel, so the press does nothing.
     */
    @Override
    public void OnPreChnPressed() {
    }




    @Override
    public void OnUpPressed() {
        // The arrow keys and OK use the capitalised standard names "Up", "Down", "Left", "Right"
        // and "OK".
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Up")), "std");
    }

    @Override
    public void OnDownPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Down")), "std");
    }

    @Override
    public void OnLeftPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Left")), "std");
    }

    @Override
    public void OnRightPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Right")), "std");
    }

    @Override
    public void OnOkPressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "OK")), "std");
    }

    @Override
    public void OnBackPressed() {
        // The back button is sent as the remote's "exit" key, not as a standard back command.
        String keyId = getKeyId("exit");
        if (keyId != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "exit", keyId)), "nonstd");

        }
    }

    @Override
    public void OnHomePressed() {
        // Home, colour, guide and info keys all depend on the key list fetched in onStart. A press
        // made before that reply arrives sends nothing.
        String keyId = getKeyId("home");
        if (keyId != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "home", keyId)), "nonstd");

        }
    }

    @Override
    public void OnRedPressed() {
        String keyId = getKeyId("red");
        if (keyId != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "red", keyId)), "nonstd");

        }
    }

    @Override
    public void OnGreenPressed() {
        String keyId = getKeyId("green");
        if (keyId != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "green", keyId)), "nonstd");

        }
    }

    @Override
    public void OnBluePressed() {
        String keyId = getKeyId("blue");
        if (keyId != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "blue", keyId)), "nonstd");

        }
    }

    @Override
    public void OnYellowPressed() {
        String keyId = getKeyId("yellow");
        if (keyId != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "yellow", keyId)), "nonstd");

        }
    }

    @Override
    public void OnMenuPressed() {
        // Menu is a standard key and needs no key-id lookup.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Menu")), "std");
    }

    /**
     * Next and previous have no command mapped.
     */
    @Override
    public void OnNextPressed() {
    }

    @Override
    public void OnPreviousPressed() {
    }

    @Override
    public void OnGuidePressed() {
        String keyId = getKeyId("guide");
        if (keyId != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "guide", keyId)), "nonstd");

        }
    }

    @Override
    public void OnInfoPressed() {
        String keyId = getKeyId("info");
        if (keyId != null) {
            tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "info", keyId)), "nonstd");

        }
    }

    /**
     * No command is mapped to the input button.
     */
    @Override
    public void OnInputPressed() {
    }


    @Override
    public void OnPowerOnPressed() {
        // Sent under the standard name "Power". The long-press handler below does nothing.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "Power")), "std");
    }

    @Override
    public void OnPowerLongPressed() {

    }

    /**
     * Play, pause and more have no command mapped.
     */
    @Override
    public void OnPlayPressed() {
    }

    @Override
    public void OnPausePressed() {
    }

    @Override
    public void OnMorePressed() {
    }

    @Override
    public void OnDigit1Pressed() {
        // Each digit handler sends its digit text, "0" to "9", as a standard key name.
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "1")), "std");

    }

    @Override
    public void OnDigit2Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "2")), "std");

    }

    @Override
    public void OnDigit3Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "3")), "std");

    }

    @Override
    public void OnDigit4Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "4")), "std");

    }

    @Override
    public void OnDigit5Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "5")), "std");

    }

    @Override
    public void OnDigit6Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "6")), "std");

    }

    @Override
    public void OnDigit7Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "7")), "std");

    }

    @Override
    public void OnDigit8Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "8")), "std");

    }

    @Override
    public void OnDigit9Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "9")), "std");

    }

    @Override
    public void OnDigit0Pressed() {
        tvstbPresenter.onvalidate(getControlModel(deviceID, remoteListResponse.getRemote_id(), new CommandModel(Integer.parseInt(remoteListResponse.getCategory_id()), Integer.parseInt(remoteListResponse.getRemote_index()), "0")), "std");

    }

    /**
     * Restores the main remote layout with tag 1001 in place of the numpad, using the same steps
     * as onCreateView.
     */
    @Override
    public void OnNumpadBackPressed() {
        if (dynamic_view != null) dynamic_layout.removeView(dynamic_view);

        dynamic_view = getLayoutInflater().inflate(R.layout.tv_layout_tuya, dynamic_layout, false);
        dynamic_view.setTag(1001);
        dynamic_layout.addView(dynamic_view);

        new TVKeypad<>(dynamic_view, ViewPagerFragment.this);
    }

    /**
     * The presenter's result callbacks do nothing, so command outcomes are not shown to the user.
     */
    @Override
    public void onResultSucess(boolean isSucess) {

    }

    @Override
    public void onResultError(String msg) {

    }

    @Override
    public void isSuccess(Object o, int requestCode) {
        // Only a KeyResult payload is handled. Any other object is ignored and requestCode is not
        // examined.
        if (o instanceof KeyResult) {
            KeyResult key = (KeyResult) o;
            Log.i("TAG", "isSuccess: "+ key.getRemoteIndex());
            keyResult = key;
            Gson gson = new Gson();
            // Round-trips the key list through JSON. The TypeToken supplies the generic List<Key>
            // type that erasure would otherwise lose, so Gson builds Key objects rather than maps.
            String jsonKeyList = gson.toJson(keyResult.getKeyList());
            Log.i("TAG", "isSuccess: "+jsonKeyList);

            Type keyListType = new TypeToken<List<Key>>() {}.getType();
            keys = gson.fromJson(jsonKeyList, keyListType);


        }

    }

    @Override
    public void isError(String error) {

    }

    /**
     * Returns the id of the first supported key whose name matches keyName ignoring case, as a
     * string. For example, "mute" matches a key named "Mute" with id 12 and returns "12". It
     * returns null when keyResult is not yet loaded or when no name matches.
     */
    public String getKeyId(String keyName) {
        String keyId = null;
        if (keyResult != null) {
            // findFirst means that when two keys share a name that differs only by case, the
            // earlier one in the list wins.
            Key key = keyResult.getKeyList().stream().filter(x -> x.getKeyName().equalsIgnoreCase(keyName)).findFirst().orElse(null);
            if (key != null) keyId = key.getKeyId().toString();
        }

        return keyId;
    }
}
