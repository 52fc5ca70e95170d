/*
 * Lets the user try infrared remote indexes for one device category and brand, then add the chosen
 * one as a remote. The first argument is JSON for an InfraredCategoriesModel and the second is
 * sent as device_id in every request. During view creation the fragment picks an AC or TV keypad
 * by category id and asks ApiManager for the list of remote indexes; isSuccess stores that list.
 * Key presses then build a test command for the entry at initial_value and pass it to
 * TestRemotePresenter. Until the list arrives, the command handlers return without sending
 * anything.
 */
package com.privelor.auramaster.device.management.control.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.control.activity.presenter.TestRemoteInteractor;
import com.privelor.auramaster.device.management.control.activity.presenter.TestRemotePresenter;
import com.privelor.auramaster.device.management.control.activity.view.TestRemoteView;
import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.callbacks.TVButtonPressedListener;
import com.privelor.auramaster.resource.generic.TVKeypad;
import com.privelor.auramaster.resource.ui.DialogBuilder;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredAddRemoteModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredCategoriesModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.RemoteIndex;
import com.privelor.auramaster.resource.viewModel.Irmodel.RemoteIndexList;
import com.privelor.auramaster.resource.viewModel.Irmodel.TestCommandModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Objects;

/**
 * Acts as the API callback, the presenter's view and the keypad listener at once, so network
 * results, presenter errors and key presses all land in this one object and share its fields.
 */
public class InfraredTestFragment extends Fragment implements ApiResponseInterface, TestRemoteView, TVButtonPressedListener {

    /**
     * Bundle keys used by newInstance to store the two arguments and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "InfraredTestFragment";
    private  Button can_control;
    private Button another_control;
    /**
     * Position in remoteIndexList of the index being tested. The another button cycles it from 0
     * to totalCount - 1 and back to 0, and every command and the final add step read it.
     */
    private int initial_value = 0;
    /**
     * Parsed from mParam1 in initialized. Its category id chooses the keypad and is sent as an int
     * with every test command.
     */
    InfraredCategoriesModel infraredCategoriesModel;
    /**
     * Raw JSON text that initialized turns into infraredCategoriesModel.
     */
    private String mParam1;
    /**
     * Device identifier, passed as device_id to both the index request and every test command, and
     * handed on to InfraredAddRemoteFragment.
     */
    private String mParam2;
    private LinearLayout dynamic_layout;
    /**
     * The keypad layout currently attached to dynamic_layout. Each swap removes the old view
     * before adding a new one, so only one keypad is shown at a time.
     */
    private View dynamic_view;
    /**
     * Stays null until isSuccess receives the index list. Every sending handler checks it first,
     * so presses made before the response arrive do nothing.
     */
    private RemoteIndexList remoteIndexList;
    int mode_value =0;
    /**
     * Lower bound for the AC temperature. The minus button stops here.
     */
    int min_temp = 16;

    /**
     * Upper bound for the AC temperature. The plus button stops here.
     */
    int max_temp = 31;

    int fan_value =0;
    
    /**
     * The AC temperature starts at min_temp, 16, and is kept within 16 to 31 by the plus and minus
     * handlers.
     */
    int temp_index = min_temp;
    /**
     * Created in onCreate, which runs before onCreateView, so it already exists when any button
     * listener can fire.
     */
    private TestRemotePresenter testRemotePresenter;
    private ApiManager mApiManager;
    private String type;
    /**
     * The error dialog currently shown. Each button handler dismisses it and clears the field to
     * null.
     */
    private AlertDialog dialog;

    public InfraredTestFragment() {
        // Required empty public constructor
    }

    /**
     * param1 must be JSON for InfraredCategoriesModel, because initialized parses it and reads the
     * category id at once. param2 is the device id.
     */
    public static InfraredTestFragment newInstance(String param1, String param2) {
        InfraredTestFragment fragment = new InfraredTestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null, and parsing mParam1 later yields no model to
        // read.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        testRemotePresenter = new TestRemotePresenter(this, new TestRemoteInteractor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_infrared_index, container, false);
        // Wires the views and starts the index request before the view is returned.
        initialized(view);
        return view;
    }

    /**
     * The order of steps matters here. Listeners are attached first, then mParam1 is parsed, then
     * the keypad is chosen from the category id, and only then is the index list requested.
     */
    private void initialized(View view){
        Toolbar toolbar = view.findViewById(R.id.no_home_bar);

        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        // Hides the default title on the toolbar that was just installed as the action bar.
        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null){
            Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setDisplayShowTitleEnabled(false);
        }
        dynamic_layout = view.findViewById(R.id.dynamic_layout);
        can_control = view.findViewById(R.id.can_control_btn);
        another_control = view.findViewById(R.id.another_btn);
        // Shows index 0 of a total of 0 until isSuccess fills in the real count.
        another_control.setText(getString(R.string.test_another,"0", 0));
        another_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteIndexList == null) return;
                // Advances the index and wraps at the end of the list. With a totalCount of 3,
                // presses go 0 → 1 → 2 → 0.
                if (initial_value < remoteIndexList.getTotalCount() - 1) {
                    initial_value++;
                    another_control.setText(getString(R.string.test_another,String.valueOf(initial_value), remoteIndexList.getTotalCount()));
                } else {
                    initial_value = 0;
                    another_control.setText(getString(R.string.test_another,String.valueOf(initial_value), remoteIndexList.getTotalCount()));
                }
            }
        });
        can_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press does nothing until both the category model and the index list exist.
                if (infraredCategoriesModel != null && remoteIndexList != null) {
                    Gson gson = new Gson();
                    // Category and brand ids are parsed with Integer.parseInt, so a non-numeric id
                    // throws NumberFormatException. The two name fields are sent empty, and the
                    // remote index comes from the entry at initial_value.
                    InfraredAddRemoteModel infraredAddRemoteModel = new InfraredAddRemoteModel(Integer.parseInt(infraredCategoriesModel.getCategory_id()), "", Integer.parseInt(infraredCategoriesModel.getBrand_id()), "", remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex());

                    InfraredAddRemoteFragment infraredAddRemoteFragment = InfraredAddRemoteFragment.newInstance(mParam2, gson.toJson(infraredAddRemoteModel));
                    // Replaces whatever is in the activity's content container. No back-stack
                    // entry is added, so Back does not return to this screen.
                    requireActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, infraredAddRemoteFragment).commit();
                }
            }
        });
        Gson gson = new Gson();
        infraredCategoriesModel = gson.fromJson(mParam1, InfraredCategoriesModel.class);
        Log.i(TAG, "initialized: "+infraredCategoriesModel.getCategory_id());
        Log.i(TAG, "initialized: "+infraredCategoriesModel.getBrand_id());
        // Category "5" gets the AC layout. Categories "1", "2", "3", "4", "6" and "7" get the TV
        // layout wired to this listener. Any other id adds no keypad, but the index list is still
        // requested.
        switch (infraredCategoriesModel.getCategory_id()){
            case "5":
                // Removes a keypad left over from an earlier view before a new one is added.
                if (dynamic_view != null) {
                    dynamic_layout.removeView(dynamic_view);
                }
                dynamic_view = getLayoutInflater().inflate(R.layout.ac_layout_tuya, dynamic_layout, false);
                dynamic_layout.addView(dynamic_view);
                loadAcView(dynamic_view);
                break;
            case "2":
            case "1":
            case "7":
            case "3":
                if (dynamic_view != null) {
                    dynamic_layout.removeView(dynamic_view);
                }
                dynamic_view = getLayoutInflater().inflate(R.layout.tv_layout_tuya, dynamic_layout, false);
                // Tag 1001 marks the TV keypad; OnNumpadPressed sets 1002 on the numpad.
                dynamic_view.setTag(1001);
                dynamic_layout.addView(dynamic_view);
                Log.i(TAG, "initialized: "+dynamic_view.getClass().toString());
                // The keypad receives this fragment as its listener; the On…Pressed methods below
                // are the callbacks it can call.
                new TVKeypad(dynamic_view, this);
                break;
            case "4":
            case "6":
                if (dynamic_view != null) {
                    dynamic_layout.removeView(dynamic_view);
                }
                dynamic_view = getLayoutInflater().inflate(R.layout.tv_layout_tuya, dynamic_layout, false);
                dynamic_view.setTag(1001);
                dynamic_layout.addView(dynamic_view);
                Log.i(TAG, "initialized: "+dynamic_view.getClass().toString());
                new TVKeypad(dynamic_view, this);
                break;
        }
        // Sends the request; the answer comes back through isSuccess, or through isError on
        // failure.
        getRemoteIndex(infraredCategoriesModel.getCategory_id(), infraredCategoriesModel.getBrand_id());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.icon_menu, menu);
        // The shared menu includes a delete action, which this screen hides so that only the close
        // action can be used.
        MenuItem item = menu.findItem(R.id.action_delete);
        if (item != null){
            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            Log.i(TAG, "onOptionsItemSelected: tapped");
            // Closes the screen by removing this fragment in a new transaction.
            requireActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return true;
        }
        // Returning false leaves other menu items to other handlers.
        return false;
    }

    public static class MyPageAdapter extends FragmentStateAdapter {
        /**
         * Stays 0, so a ViewPager2 using this adapter reports no pages.
         */
        private int NUM_ITEMS = 0;

        public MyPageAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public int getItemCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment createFragment(int position) {
            return null;
        }

    }

    private void getRemoteIndex(String categories_id, String brand_id){
        // A new ApiManager is made for each request, with this fragment as its response interface.
        mApiManager = new ApiManager(requireContext(), InfraredTestFragment.this);
        // Request body with device_id, categories_id and brand_id, wrapped under the action name
        // IRGetControlIndex.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", mParam2);
        jsonObject.addProperty("categories_id", categories_id);
        jsonObject.addProperty("brand_id", brand_id);
        mApiManager.getBrandRemoteIndex(new IRPostModel("IRGetControlIndex",  jsonObject));
    }

    /**
     * Builds the test request. The command object is turned into a JSON tree under tuya_payload
     * beside device_id, and the result is wrapped under the action name IRControltestIR.
     */
    private IRPostModel getControlModel(String device_id, TestCommandModel testCommandModel) {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        gson.toJson(testCommandModel, TestCommandModel.class);
        jsonObject.addProperty("device_id", device_id);
        jsonObject.add("tuya_payload", new Gson().toJsonTree(testCommandModel));
        IRPostModel irPostModel = new IRPostModel("IRControltestIR", jsonObject);
        return irPostModel;
    }

    /**
     * Wires the AC layout. Minus and plus change the temperature by one degree within 16 to 31 and
     * send it, and the two power buttons send fixed commands.
     */
    private void loadAcView(View view) {
        Button minus__button = view.findViewById(R.id.temp_minus);
        Button plus_button = view.findViewById(R.id.temp_plus);
        Button mode_button = view.findViewById(R.id.temp_mode);
        Button fan_button = view.findViewById(R.id.temp_fan);
        Button turnOn_button = view.findViewById(R.id.turn_on);
        Button turnOff_button = view.findViewById(R.id.turn_off);
        TextView temp_indicator = view.findViewById(R.id.temp_indicator);

        minus__button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteIndexList == null) return;
                // Clamps at min_temp. From 17 a press moves to 16 and sends "T16"; at 16 a press
                // changes nothing and sends nothing.
                if (temp_index > min_temp) {
                    temp_index--;
                    temp_indicator.setText(temp_index+"\u00B0C");
                    // The command is the letter T followed by the new temperature, and the
                    // category id is parsed to int on every press.
                    testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "T"+temp_index)));
                }
            }
        });

        plus_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteIndexList == null) return;
                // Clamps at max_temp. From 30 a press moves to 31 and sends "T31"; at 31 a press
                // sends nothing.
                if (temp_index < max_temp) {
                    temp_index++;
                    temp_indicator.setText(temp_index+"\u00B0C");
                    testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "T"+temp_index)));
                }
            }
        });

        // The mode and fan presses send no command.
        mode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //test mode button

            }
        });

        fan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //test fan button 
            }
        });

        turnOff_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //power off button
                if (remoteIndexList == null) return;
                // Sends the PowerOff command for the selected remote index.
                testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "PowerOff")));
            }
        });

        turnOn_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //power on button
                if (remoteIndexList == null) return;

                // Sends the PowerOn command for the selected remote index.
                testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "PowerOn")));
            }
        });
    }

    @Override
    public void isSuccess(Object data, int page) {
        // This is the only place remoteIndexList is set, and setting it enables every sending
        // handler. The label shows "0" with the new total, while initial_value keeps its current
        // value.
        if (data instanceof RemoteIndexList) {
            remoteIndexList = (RemoteIndexList) data;
            another_control.setText(getString(R.string.test_another, "0", remoteIndexList.getTotalCount()));
        }

    }

    @Override
    public void isError(String error) {

    }

    /**
     * Called by the presenter through TestRemoteView. Shows a dialog that cannot be cancelled;
     * both of its buttons only dismiss it and clear the dialog field.
     */
    @Override
    public void onResultError(String error) {
        DialogBuilder dialogBuilder = new DialogBuilder(requireActivity());
        dialogBuilder.setTitle("Error").setMessage(error).setCancellable(false).setPrimaryButton(R.string.cancel, () -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }).setSecondaryButton(R.string.ok, () -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        });
        // Stored so the button callbacks above can dismiss this same dialog.
        dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onResultSucess(boolean sucess) {

    }

    @Override
    public void OnHomePressed() {

    }

    @Override
    public void OnBackPressed() {

    }

    @Override
    public void OnPowerLongPressed() {

    }

    @Override
    public void OnPreviousPressed() {

    }

    @Override
    public void OnPausePressed() {

    }

    @Override
    public void OnPlayPressed() {

    }

    @Override
    public void OnNextPressed() {

    }

    @Override
    public void OnInputPressed() {

    }

    @Override
    public void OnPreChnPressed() {

    }

    @Override
    public void OnGuidePressed() {

    }

    @Override
    public void OnGreenPressed() {

    }

    @Override
    public void OnInfoPressed() {

    }

    @Override
    public void OnYellowPressed() {

    }

    @Override
    public void OnChnListPressed() {

    }

    @Override
    public void OnRedPressed() {

    }

    @Override
    public void OnSettingsPressed() {

    }

    @Override
    public void OnBluePressed() {

    }

    @Override
    public void OnMutePressed() {

    }

    @Override
    public void OnVolUpPressed() {
        if (remoteIndexList == null) return;
        // TV keys follow one pattern: a fixed command name is sent with the remote index at
        // initial_value and the category id parsed to int.
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Volume+")));
    }

    @Override
    public void OnVolDownPressed() {
        if (remoteIndexList == null) return;
        // Volume down sends "Volume-".
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Volume-")));
    }

    @Override
    public void OnChUpPressed() {
        if (remoteIndexList == null) return;
        // Channel keys send "Channel+" and "Channel-".
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Channel+")));
    }

    @Override
    public void OnChDownPressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Channel-")));
    }

    @Override
    public void OnMorePressed() {

    }

    @Override
    public void OnRightPressed() {
        if (remoteIndexList == null) return;
        // Arrow keys send "Right", "Left", "Up" and "Down".
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Right")));
    }

    @Override
    public void OnLeftPressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Left")));
    }

    @Override
    public void OnUpPressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Up")));
    }

    @Override
    public void OnDownPressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Down")));
    }

    @Override
    public void OnMenuPressed() {
        if (remoteIndexList == null) return;
        // Sends the "Menu" command.
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Menu")));

    }

    @Override
    public void OnPowerOnPressed() {
        if (remoteIndexList == null) return;
        // The power key on the TV layout sends "Power", not the "PowerOn" used by the AC layout.
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "Power")));
    }

    @Override
    public void OnOkPressed() {
        if (remoteIndexList == null) return;
        // Sends the "OK" command.
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "OK")));

    }

    /**
     * Swaps the TV keypad for the numpad, tagged 1002, and wires it to this same listener so the
     * digit callbacks below fire.
     */
    @Override
    public void OnNumpadPressed() {
        if (dynamic_view != null) {
            dynamic_layout.removeView(dynamic_view);
        }
        dynamic_view = getLayoutInflater().inflate(R.layout.numpad_layout, dynamic_layout, false);
        dynamic_view.setTag(1002);
        dynamic_layout.addView(dynamic_view);
        new TVKeypad(dynamic_view, this);

    }

    /**
     * Restores the TV keypad with tag 1001, undoing OnNumpadPressed.
     */
    @Override
    public void OnNumpadBackPressed() {
        if (dynamic_view != null) {
            dynamic_layout.removeView(dynamic_view);
        }
        dynamic_view = getLayoutInflater().inflate(R.layout.tv_layout_tuya, dynamic_layout, false);
        dynamic_view.setTag(1001);
        dynamic_layout.addView(dynamic_view);
        new TVKeypad(dynamic_view, this);
    }

    @Override
    public void OnDigit1Pressed() {
        if (remoteIndexList == null) return;
        // Each digit key sends its digit as the command text, so digit 1 sends "1".
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "1")));
    }

    @Override
    public void OnDigit2Pressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "2")));
    }

    @Override
    public void OnDigit3Pressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "3")));

    }

    @Override
    public void OnDigit4Pressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "4")));

    }

    @Override
    public void OnDigit5Pressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "5")));

    }

    @Override
    public void OnDigit6Pressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "6")));

    }

    @Override
    public void OnDigit7Pressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "7")));

    }

    @Override
    public void OnDigit8Pressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "8")));

    }

    @Override
    public void OnDigit9Pressed() {
        if (remoteIndexList == null) return;
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "9")));

    }

    @Override
    public void OnDigit0Pressed() {
        if (remoteIndexList == null) return;
        // Digit 0 sends "0". Like the other digits, it needs the index list loaded and a numeric
        // category id.
        testRemotePresenter.validAndSend(getControlModel(mParam2, new TestCommandModel(remoteIndexList.getRemoteIndexList().get(initial_value).getRemoteIndex(), Integer.parseInt(infraredCategoriesModel.getCategory_id()), "0")));

    }

}
