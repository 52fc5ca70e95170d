/*
 * Shows an air-conditioner style control screen where each button and the circular temperature
 * slider starts an IR record session for one appliance on a controller. Each control opens a
 * "Record IR" dialog through showDialog with a label such as "POWER ON" or "TEMP 23". Pressing OK
 * sends that label in a record command through executeMethod. A successful reply opens a test
 * dialog whose button sends the same label as a control command through executeMethodTest. The
 * record dialog is kept in a shared field so both network callbacks can dismiss it, and isAttach
 * keeps those callbacks from acting once the fragment has left its activity.
 */
package com.privelor.auramaster.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.SendToControllerApi;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.supporting.CircularSlider;
import com.privelor.auramaster.supporting.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AcRecordFragment extends Fragment implements CircularSlider.OnCircularSeekBarChangeListener,View.OnClickListener {
    private static final String TAG = "AcBottomFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LoadingDialog loadingDialog;
    private ArrayList<String> mParam1;
    private String mParam2;

    /**
     * Filled from the first three entries of the argument list in onCreate. id is the appliance id
     * sent in both commands, and ip selects the controller URL.
     */
    private String ip,mac_id,id;
    private SendToControllerApi sendToControllerApi;
    private VolleyResponseListener volleyResponseListener;
    private DeviceData deviceData;

    /**
     * Holds the record dialog most recently shown. Each showDialog call replaces it, and the
     * Volley callbacks dismiss whichever dialog is stored here when the reply arrives.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private Button confirm;
    /**
     * These are the eight segments of the temperature ring. Segment one is lit at setup, and
     * segments two through eight light up as the chosen temperature passes each 2°C step from 18
     * to 30.
     */
    private View one,two,three,four,five,six,seven,eight;

    private CircularSlider ac_circularSlider;
    private Button ac_off,ac_on;
    private Button swing_on,swing_off,more_options;
    private SharedPreferences sharedPref;
    private HomeActivity homeActivity;
    /**
     * True between onAttach and onDetach. Response callbacks check it before touching dialogs or
     * calling requireContext, which throws once the fragment is detached.
     */
    private boolean isAttach;
    private TextView progress_level;

    private String sub_id;

    public AcRecordFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the argument list (appliance id, controller ip and mac id, in that order) and the
     * record target string into the fragment's arguments, so they survive recreation.
     */
    public static AcRecordFragment newInstance(ArrayList<String> param1,String param2) {
        AcRecordFragment fragment = new AcRecordFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getStringArrayList(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // A non-empty list must hold at least three entries, because indices 0 to 2 are read
            // with no further check. When there is no list, id and ip stay null.
            if (mParam1!=null && mParam1.size()>0){
                id = mParam1.get(0);
                ip = mParam1.get(1);
                mac_id = mParam1.get(2);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ac_record, container, false);
        // initView must run first, because initListener registers this fragment on the views that
        // initView looks up.
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        ac_circularSlider.setOnSeekBarChangeListener(this);
        ac_on.setOnClickListener(this);
        ac_off.setOnClickListener(this);
        swing_on.setOnClickListener(this);
        swing_off.setOnClickListener(this);
        more_options.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    private void initView(View view) {
        // This SendToControllerApi supplies the request URL for both command methods.
        sendToControllerApi = new SendToControllerApi(requireContext());
        loadingDialog = new LoadingDialog(requireActivity());
        ac_circularSlider = view.findViewById(R.id.ac_circular);
        ac_off = view.findViewById(R.id.ac_off);
        ac_on = view.findViewById(R.id.ac_on);
        swing_on = view.findViewById(R.id.swing_on);
        swing_off = view.findViewById(R.id.swing_off);
        more_options = view.findViewById(R.id.more_options);
        progress_level = view.findViewById(R.id.ac_progress_text);

        one = view.findViewById(R.id.bottom_view);
        two = view.findViewById(R.id.right_to_down);
        three = view.findViewById(R.id.left_view);
        four = view.findViewById(R.id.top_to_left);
        five = view.findViewById(R.id.top_view);
        six = view.findViewById(R.id.top_to_right);
        seven = view.findViewById(R.id.right_view);
        eight = view.findViewById(R.id.bottom_to_right);

        confirm = view.findViewById(R.id.confirm_ac);

        // Segment one stands for the 16°C minimum and is never changed by the slider.
        one.setBackgroundColor(requireContext().getColor(R.color.blue));
        String formatted = "16°C";
        SpannableString spannableString = new SpannableString(formatted);
        RelativeSizeSpan spanRelSize = new RelativeSizeSpan(2.1f);
        spannableString.setSpan(spanRelSize, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The starting label matches the slider's offset of 16, so it shows the temperature for
        // progress 0.
        progress_level.setText("16°C");
    }

    @Override
    public void onStopTrackingTouch(CircularSlider seekBar) {
        // Temperature is slider progress plus 16. For example, progress 7 gives 23°C, which lights
        // segments two (18), three (20) and four (22) and greys out five to eight.
        int floor = seekBar.getProgress()+16;
        String text = floor + "°C";
        SpannableString spannableString = new SpannableString(text);
        RelativeSizeSpan spanRelSize = new RelativeSizeSpan(1.1f);
        spannableString.setSpan(spanRelSize, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progress_level.setText(text);
        System.out.println(seekBar.getProgress());
        // Each threshold is checked on its own, so moving the slider down turns the higher
        // segments back to their grey or plain-diagonal background.
        if (floor>=18){
            two.setBackground(requireContext().getResources().getDrawable(R.drawable.blue_diagonal,null));
        }else {
            two.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal,null));
        }
        if (floor>=20){
            three.setBackgroundColor(requireContext().getColor(R.color.blue));
        }else {
            three.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }
        if (floor>=22){
            four.setBackground(requireContext().getResources().getDrawable(R.drawable.top_blue_diagonal,null));
        }else {
            four.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal,null));
        }
        if (floor>=24){
            five.setBackgroundColor(requireContext().getColor(R.color.blue));
        }else {
            five.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }
        if (floor>=26){
            six.setBackground(requireContext().getResources().getDrawable(R.drawable.blue_diagonal,null));
        }else {
            six.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal,null));
        }
        if (floor>=28){
            seven.setBackgroundColor(requireContext().getColor(R.color.blue));
        }else {
            seven.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }
        if (floor>=30){
            eight.setBackground(requireContext().getResources().getDrawable(R.drawable.top_blue_diagonal,null));
        }else {
            eight.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal, null));
        }
        // A record session is offered only when the slider is released, since the other two slider
        // callbacks are empty.
        showDialog("TEMP "+ floor);
    }

    @Override
    public void onStartTrackingTouch(CircularSlider seekBar) {

    }

    @Override
    public void onProgressChanged(CircularSlider seekbar, int process, boolean fromUser) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ac_off) {
            // Power on and power off work as a pair: selecting one clears the other's selected
            // state before the record dialog opens.
            if (ac_on.isSelected()){ ac_on.setSelected(false); }
            ac_off.setSelected(true);
            showDialog("POWER OFF");
        } else if (viewId == R.id.ac_on) {
            if (ac_off.isSelected()){ ac_off.setSelected(false); }
            ac_on.setSelected(true);
            showDialog("POWER ON");
        } else if (viewId == R.id.swing_on) {
            showDialog("FAN ON");
        } else if (viewId == R.id.swing_off) {
            showDialog("FAN OFF");
        } else if (viewId == R.id.more_options) {
            // more_options records under the SWING label, while swing_on and swing_off record
            // under the FAN labels.
            showDialog("SWING");
        } else if (viewId == R.id.confirm_ac) {
            // Confirm closes the whole host activity, not just this fragment.
            requireActivity().finish();
        }
    }
    /**
     * Sends a control command so the recorded code can be replayed. The body is
     * {"control":{<appliance_id>:{"function":<value>,"value":"1"}}}, sent by POST to the
     * controller URL for ip.
     */
    public void executeMethodTest(String op_type, String appliance_id, String value){
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject j2 = new JSONObject();
            JSONObject j1 = new JSONObject();
            JSONObject j3 = new JSONObject();
            jsonObject.put("control",j1);
            j1.put(appliance_id,j3);
            j3.put("function",value);
            j3.put("value","1");
            String myData = jsonObject.toString();
            VolleyUtils volleyUtils = VolleyUtils.getInstance();
            VolleyResponseListener volleyResponseListener = new VolleyResponseListener() {
                @Override
                public void onError(VolleyError message) {
                    if (isAttach){
                        // This dismisses the dialog stored in the field, which is the record
                        // dialog, not the test dialog that triggered the call.
                        dialog.dismiss();
                    }
                }
                @Override
                public void onResponse(String response) {
                    if (isAttach){
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws JSONException when "success" is missing or not a
                            // boolean, and that case is only printed.
                            boolean isSuccess = jsonObject.getBoolean("success");
                            if (isSuccess && isAttach){
                                Log.i(TAG, "onResponse: success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            String url = sendToControllerApi.returnIP(ip);
            volleyUtils.makeJsonObjectRequest(requireContext(),Request.Method.POST,url, myData, volleyResponseListener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }
    }
    /**
     * Starts an IR record on the controller. The body is
     * {"advanced-commands":{"target":mParam2,"record":{"appliance-id":<appliance_id>,"value":<value>}}},
     * where value is the label from showDialog, for example "TEMP 23".
     */
    public void executeMethod(String op_type, String appliance_id, String value){
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject j2 = new JSONObject();
            JSONObject j1 = new JSONObject();
            JSONObject j3 = new JSONObject();
            jsonObject.put("advanced-commands",j1);
            j1.put("target",mParam2);
            j1.put("record",j3);
            j3.put("appliance-id",appliance_id);
            j3.put("value",value);
            com.privelor.auramaster.supporting.Log.d(TAG, "controlJson: "+jsonObject.toString());
            String myData = jsonObject.toString();
            VolleyUtils volleyUtils = VolleyUtils.getInstance();
            VolleyResponseListener volleyResponseListener = new VolleyResponseListener() {
                @Override
                public void onError(VolleyError message) {
                    if (isAttach){
                        dialog.dismiss();
                    }
                }
                @Override
                public void onResponse(String response) {
                    if (isAttach){
                        // While the fragment is attached, any reply dismisses the record dialog
                        // before the result is parsed.
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean isSuccess = jsonObject.getBoolean("success");
                            if (isSuccess && isAttach){
                                Log.i(TAG, "onResponse: success");
                             // On success the test step gets the same label, so the command being
                             // tested matches the one just recorded.
                             showTestDialog(value);
                            }else {
                                // A reply that parses but carries success false only shows a short
                                // "Failed" toast.
                                Toast.makeText(requireContext(), "Failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            String url = sendToControllerApi.returnIP(ip);
            volleyUtils.makeJsonObjectRequest(requireContext(),Request.Method.POST,url, myData, volleyResponseListener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);

        }
    }

    /**
     * len is the command label passed on to executeMethod. A new dialog is built on every call and
     * stored in the shared field before it is shown.
     */
    private void showDialog(String len) {
        builder =
                new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.LightDialog))
                        .setTitle("Record IR")
                        .setMessage("Record will start after you press ok button.")
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // The real OK handler is attached in onShow, replacing the button's own listener,
                // so pressing OK does not auto-dismiss the dialog as an AlertDialog positive
                // button normally would.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When first shown, the button carries the platform OK text, so a press
                        // takes the else branch. The button hides, the title and message change
                        // and the record command is sent, and the dialog stays open until a reply
                        // dismisses it.
                        if (okButton.getText().toString().equalsIgnoreCase("record")) {
                            okButton.setText("Record");
                        } else {
                            okButton.setVisibility(View.GONE);
                            dialog.setTitle("Record Started");
                            dialog.setMessage("Please point the new remote to our IR device and press the appropriate button");
                            executeMethod("record", id,len);
                        }
                    }
                });
            }
        });

        // Outside taps and the back key are blocked, so the dialog closes only through Cancel or
        // the network callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * value is the label that was just recorded, and the layout is inflated into a FrameLayout set
     * as the dialog view. The local dialog shadows the field, so the success button closes only
     * this test dialog.
     */
    private void showTestDialog(String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        FrameLayout container = new FrameLayout(requireContext());
        builder.setView(container);
        final AlertDialog dialog = builder.create();
        final View dialogView = getLayoutInflater().inflate(R.layout.testir,container);
        ImageButton btn1 = dialogView.findViewById(R.id.record_button);
        Button btn2 = dialogView.findViewById(R.id.succes_test);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Test can be pressed again and again, and each press sends another control
                // command with the same label.
                executeMethodTest("test",id,value);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
        });
        dialog.show();
    }
}
