/*
 * Shows a bottom-sheet dialog that controls one lighting endpoint, which arrives as a parcelable
 * argument. It offers power buttons, a colour wheel, a colour-brightness slider, a white-tuning
 * slider and a level slider, each made visible by the endpoint's capability strings. A mode string
 * chosen at creation decides what a gesture does. In the scene and sense-range modes a gesture
 * only replaces a one-entry Endpoints list, which a confirm button hands to the host activity. In
 * any other mode, such as control, a gesture is sent at once on a background thread: over the
 * local MQTT service, through the AWS IoT device shadow, or not at all, with a toast. Displayed
 * state comes from the database when the view is built, then from broadcasts received between
 * onResume and onPause, and both paths write the same colour, power and level fields.
 */
package com.privelor.auramaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;
import androidx.work.OneTimeWorkRequest;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.Interface.OnConfirmListener;
import com.privelor.auramaster.Interface.onSomeEventListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.CircularSlider;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.ShowPopUp;
import com.privelor.auramaster.ui.Activity.ViewAllScenesActivity;
import com.github.antonpopoff.colorwheel.ColorWheel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements five listener interfaces itself, so one instance receives the
 * circular-slider, click, Volley, seek-bar and touch callbacks. The two onStopTrackingTouch and
 * the two onProgressChanged overloads are chosen by argument type, CircularSlider or SeekBar.
 * Within each overload, the source is told apart by view id.
 */
public class RGBBottomFragment extends BottomSheetDialogFragment implements CircularSlider.OnCircularSeekBarChangeListener, View.OnClickListener, VolleyResponseListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    /**
     * Bundle keys shared by both newInstance factories and onCreate; the factories write under
     * them and onCreate reads back under the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static String TAG = "RGBBottomFragment";
    String URL = "https://www.google.com";
    private static final String ARG_PARAM3 = "param3";
    private Button whichButton;
    ColorWheel colorWheel;
    private View top;
    private View right;
    private View bottom;
    private View left;
    private View top_right;
    private View top_left;
    private View bottom_right;
    private View bottom_left;
    private View layover;
    private TextView lamp_progress;
    private ProgressBar load;
    int index = 0;

    /**
     * Pending result for the scene and sense-range modes. Every gesture in those modes clears the
     * list and adds one Endpoints built from mParam1 with a single function and value, so only the
     * latest gesture survives. A confirm button then passes the list to the host. It is final, so
     * the same list object is reused for the life of the fragment.
     */
    private final ArrayList<Endpoints> re_appliance = new ArrayList<>();
    /**
     * Endpoint being controlled, read from the arguments in onCreate. Its id, mac id, manufacturer
     * and capabilities steer every request, lookup and visibility choice below, and onCreateView
     * dereferences it at once for the toolbar title.
     */
    private Endpoints mParam1;
    /**
     * Mode string from the arguments, compared case-insensitively with control, scene addition,
     * scene add and sense range. It must be non-null because onCreateView calls equalsIgnoreCase
     * on it directly, so the fragment has to be built through newInstance with both arguments.
     */
    private String mParam2;
    private String value = null;
    /**
     * Appended to the stored device IP when controlJson builds its local HTTP address.
     */
    private String port = ":9980";
    /**
     * Last power, level and rgbw strings seen. Both setStateUpdate, from the database, and the
     * broadcast receiver write them. setStateUpdate's colour step reads power to choose between
     * the grey and the coloured slider drawables.
     */
    private String power = null;
    private String brightness = null;
    private String rgbw = null;
    /**
     * Level string set by the slider handlers. It is a field, not a local, so the background
     * publishing threads and the scene branches write the same slot. The circular slider's paths
     * and the level slider's scene path turn 100 into 99 before using it.
     */
    private String level_value;
    /**
     * min and max hold the sense-range bounds as text, copied from the min and max labels after
     * each slider release in that mode. The sense-range add button compares them with the
     * placeholder texts MIN and MAX before parsing.
     */
    private String white_tuning = null, max, min;
    /**
     * Position returned unchanged to the host listeners together with the pending list. It is 0
     * when the two-argument newInstance was used, because Bundle.getInt defaults to 0 for a
     * missing key.
     */
    private int mParam3;
    private Button lamp_on;
    private Button lamp_off;
    /**
     * App-private preferences that supply the connection flags mqtt_connected, logged_in and
     * iotconnection, read by every publishing thread, and the sub value used for the shadow topic.
     */
    private SharedPreferences sharedPref;
    private PopupWindow popUpReject;
    private TextView cloud_status;
    private ImageView connect_status;
    private DatabaseHandler db;
    /**
     * Stored IP and port entry for this endpoint's mac id. intiView loads it and
     * get_ConnectedStatus refreshes it. controlJson needs it to build the local address.
     */
    private DeviceData deviceData;
    private boolean network_is, isWT;
    /**
     * Set once any slider release in sense-range mode records a value above zero into a range
     * slot.
     */
    boolean isRange;
    private boolean stoptask = false;
    /**
     * True between onAttach and onDetach. Late callbacks check it before touching the activity or
     * showing toasts: Volley replies, background threads and delayed resumes.
     */
    private boolean isAttach = false;
    private boolean ping_result = false;
    Button confrim, edit;
    private Context mContext = null;
    BroadcastReceiver receiver = null;

    /**
     * Main-looper handler created in intiView. It carries the delayed resumeUserInteraction calls.
     * controlJson's callbacks and onDetach clear every pending message on it.
     */
    private Handler handler, mainHandler;
    /**
     * True once a colour is chosen in a scene mode, either by the wheel or by the
     * colour-brightness slider. The sense-range add button checks it first.
     */
    private boolean isRGBW;
    private SeekBar WT_brightness, seekBar_WT, brightness_slider;
    private ConstraintLayout brightness_layout, rgbw_color_layout;
    private ProgressBar progressBar, progressBar1;
    private ShowPopUp showPopUp;
    private DatabaseHandler databaseHandler;
    private ReadWrite readWrite;
    private int whiteTuneValue;
    /**
     * Host callbacks obtained by casting the context in onCreateView. someEventListener serves
     * scene addition and sense range; confirmListener serves scene add.
     */
    onSomeEventListener someEventListener;
    OnConfirmListener confirmListener;
    LinearLayout linearLayout;
    /**
     * Colour channels parsed from the first three entries of an rgbw JSON array. They are kept in
     * fields so the runnables posted to the UI thread read them after parsing has finished.
     */
    private int red, green, blue;

    /**
     * Which sense-range slots have been filled. min is set by a release while the min label is
     * selected. max is set while the max label is selected. default is set when neither label is
     * selected and the on button was not yet selected. The add button uses the combination to
     * reject half-filled ranges.
     */
    boolean range_selected_default, range_selected_min, range_selected_max;
    /**
     * value_selected stays 0, and value_selected_set becomes 1 once the max label is tapped.
     * Together with the labels' selected state, they route a slider release to the min or the max
     * slot.
     */
    int value_selected, value_selected_set;
    TextView textView_min, textView_max, option_tv;
    private TextView fake_view;
    /**
     * Parsed upper bound used in the add button's check that min is below max, with a label of 100
     * read as 99.
     */
    private int max_val;
    private BroadcastReceiver toast_receiver = null;
    /**
     * White-tuning position taken from index 3 of a broadcast white_tuning array.
     */
    private int white_tune;

    ArrayList<ViewAllData> viewAllDataArrayList = new ArrayList<ViewAllData>();
    public ViewAllScenesActivity viewAllScenesActivity;
    public HomeActivity homeActivity;
    /**
     * Colour brightness as a percentage: the largest channel divided by 255, times 100. For
     * channels 128, 64 and 0 it is about 50.2, and the slider shows 50 after the int cast.
     */
    private double factor_level;
    private OneTimeWorkRequest workRequest;
    private DatabaseHandler mDb;
    private ProgressDialog progressDialog;
    private VolleyResponseListener volleyResponseListener;
    /**
     * Value of the sub preference. publishIot and publishErrorIot insert it into the device-shadow
     * topic.
     */
    private String sub_id;
    private SharedPreferences.Editor editor;
    /**
     * Name and version passed to the DatabaseHandler constructor in intiView for the db field.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "devicemanager";

    /**
     * Draws the progress as bold text, with the percentage 10 percent larger than the Brightness
     * line below it. Then it colours eight ring segments blue or grey by fixed thresholds, in this
     * order: bottom above 0, bottom_left from 12, left from 24, top_left from 36, top from 50,
     * top_right from 60, right from 74 and bottom_right from 84. At 40, for example, bottom,
     * bottom_left, left and top_left are blue and the other four are grey.
     */
    @Override
    public void onProgressChanged(CircularSlider circularSlider, int i, boolean b) {
        int Progress = i;

        String progress = Progress + "%";

        Typeface font = ResourcesCompat.getFont(requireContext(), R.font.roboto_bold);
        Typeface boldTypeface = Typeface.create(font, Typeface.BOLD);

        SpannableString spannableString = new SpannableString(progress);
        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        lamp_progress.setTypeface(boldTypeface);
        lamp_progress.setText(TextUtils.concat(spannableString, "\nBrightness"));
        if (i > 0) {
            bottom.setBackgroundColor(requireContext().getColor(R.color.blue));
        } else {
            bottom.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }
        if (i >= 12) {
            // Diagonal segments swap drawables rather than colours. bottom_left and top_right use
            // the blue_diagonal and diagonal pair, while top_left and bottom_right use the
            // top_blue_diagonal and top_diagonal pair.
            bottom_left.setBackground(requireContext().getResources().getDrawable(R.drawable.blue_diagonal, null));
        } else {
            bottom_left.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal, null));
        }
        if (i >= 24) {
            left.setBackgroundColor(requireContext().getColor(R.color.blue));
        } else {
            left.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }

        if (i >= 36) {
            top_left.setBackground(requireContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));
        } else {
            top_left.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal, null));

        }
        if (i >= 50) {
            top.setBackgroundColor(requireContext().getColor(R.color.blue));
        } else {
            top.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }
        if (i >= 60) {
            top_right.setBackground(requireContext().getResources().getDrawable(R.drawable.blue_diagonal, null));
        } else {
            top_right.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal, null));

        }
        if (i >= 74) {
            right.setBackgroundColor(requireContext().getColor(R.color.blue));
        } else {
            right.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }
        if (i >= 84) {
            bottom_right.setBackground(requireContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));
        } else {
            bottom_right.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal, null));

        }
        Log.i(TAG, "onProgressChanged: " + i);
    }

    @Override
    public void onStartTrackingTouch(CircularSlider circularSlider) {

    }

    /**
     * On release, sense-range mode writes the value into the min or max label and rebuilds the
     * pending level entry. Scene modes record a level entry, and any other mode sends the level
     * live. In every mode a release at 0 leaves the labels and the on button alone, while a
     * non-zero release can select the on button.
     */
    @Override
    public void onStopTrackingTouch(CircularSlider circularSlider) {
        if (mParam2.equalsIgnoreCase("sense range")) {
            Log.i(TAG, "onStopTrackingTouch: sense range");
            // The min label takes the value when it is selected and value_selected is still 0. A
            // value of 0 is ignored, so the label keeps its previous text.
            if (value_selected == 0 && textView_min.isSelected()) {
                if (!(circularSlider.getProgress() > 0)) {

                } else {
                    range_selected_min = true;
                    isRange = true;
                    String progress = Integer.toString(circularSlider.getProgress());
                    SpannableString spannableString = new SpannableString(progress);
                    spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView_min.setText(progress);

                    textView_min.setSelected(true);
                    if (textView_max.isSelected()) {
                        textView_max.setSelected(false);
                    }
                    if (lamp_on.isSelected()) {

                    } else {
                        lamp_on.setSelected(true);
                    }

                }

            } else if (value_selected_set == 1 && textView_max.isSelected()) {
                // The max slot is reached only after the max label was tapped, which sets
                // value_selected_set to 1, and while that label is still selected. Tapping max
                // deselects min, so the first branch no longer matches.
                if (!(circularSlider.getProgress() > 0)) {

                } else {
                    range_selected_max = true;
                    isRange = true;
                    String progress = Integer.toString(circularSlider.getProgress());
                    SpannableString spannableString = new SpannableString(progress);
                    spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView_max.setText(progress);

                    textView_max.setSelected(true);
                    if (textView_min.isSelected()) {
                        textView_min.setSelected(false);
                    }
                    if (lamp_on.isSelected()) {

                    } else {
                        lamp_on.setSelected(true);
                    }

                }

            } else {
                // With neither label selected, the first non-zero release becomes the default
                // minimum and selects the min label, but only while the on button is not yet
                // selected. Once on is selected, later releases here change nothing.
                if (!(circularSlider.getProgress() > 0) || lamp_on.isSelected()) {

                } else {
                    range_selected_default = true;
                    isRange = true;
                    String progress = Integer.toString(circularSlider.getProgress());
                    SpannableString spannableString = new SpannableString(progress);
                    spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lamp_on.setSelected(true);
                    textView_min.setText(progress);
                    if (!textView_min.isSelected()) {
                        textView_min.setSelected(true);
                    }
                }
            }
            // Both bounds are re-read from the labels on every release, so the pending value
            // reflects both slots even when only one changed. A label still showing its initial
            // text is copied as it is.
            min = textView_min.getText().toString();

            // A label of 100 is stored as 99. For example, a min label of 20 and a max label of
            // 100 give default_val 20 and 99.
            if (textView_max.getText().toString().equalsIgnoreCase("100")) {
                max = "99";
            } else {
                max = textView_max.getText().toString();
            }
            String default_val = min + " and " + max;

            Log.i(TAG, "onStopTrackingTouch: " + default_val);
            // In this mode the level function carries a compound value such as 20 and 99, and it
            // replaces any earlier pending entry.
            re_appliance.clear();
            re_appliance.add(new Endpoints(this.mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", default_val));
        } else {
            if (!(circularSlider.getProgress() > 0) || lamp_on.isSelected()) {

            } else {
                lamp_on.setSelected(true);
            }

            // Scene modes only record the level in the pending list. Nothing is sent to the
            // device.
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");
                re_appliance.clear();
                Log.i(TAG, "onStopTrackingTouch: progress value" + circularSlider.getProgress());

                // Comparing the text with 100 is the same as comparing the number. The stored
                // level therefore ranges from 0 to 99.
                if (Integer.toString(circularSlider.getProgress()).equalsIgnoreCase("100")) {
                    level_value = "99";
                } else {
                    level_value = Integer.toString(circularSlider.getProgress());
                }
                re_appliance.add(new Endpoints(this.mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", level_value));

            } else {

                // For endpoints whose manufacturer matches this string, input is marked busy by
                // disabling the progress bar, and the main handler re-enables it 10 seconds later.
                // onDetach removes that pending call.
                if (mParam1.getManufacturer().equalsIgnoreCase("fibaro")) {
                    stopUserInteraction();
                    handler.postDelayed(() -> {
                        resumeUserInteraction();
                    }, 10000);
                }

                // Preferences are read and the command is published on a new thread, off the UI
                // thread. The local MQTT service is used when mqtt_connected is true. The cloud
                // shadow is used only when logged_in and iotconnection are both true. Otherwise
                // the user gets a toast.
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            // The value is recomputed inside the thread from the slider's
                            // progress, and 100 goes out as 99.
                            if (Integer.toString(circularSlider.getProgress()).equalsIgnoreCase("100")) {
                                level_value = "99";
                            } else {
                                level_value = Integer.toString(circularSlider.getProgress());
                            }
                            publishIot(this.mParam1.getId(), level_value, "level");
                        } else {
                            try {
                                // isAttach is checked before requireActivity, which throws
                                // IllegalStateException once the fragment is detached. The catch
                                // covers a detach that happens between the check and the call.
                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> {
                                        Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show();
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i(TAG, "onStopTrackingTouch: going throuh local");
                        if (Integer.toString(circularSlider.getProgress()).equalsIgnoreCase("100")) {
                            level_value = "99";
                        } else {
                            level_value = Integer.toString(circularSlider.getProgress());
                        }
                        publishMqtt(this.mParam1.getId(), level_value, "level");
                    }
                }).start();
            }


        }
    }


    /**
     * Builds the dialog with the endpoint and the mode string in its arguments, which onCreate
     * reads back. With this form the position argument is absent, so mParam3 becomes 0.
     */
    public static RGBBottomFragment newInstance(Endpoints param1, String param2) {
        RGBBottomFragment fragment = new RGBBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but also stores the position that is handed back to the
     * host listeners with the pending list.
     */
    public static RGBBottomFragment newInstance(Endpoints param1, String param2, int POSITION_TEST) {
        RGBBottomFragment fragment = new RGBBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, POSITION_TEST);

        fragment.setArguments(args);
        return fragment;
    }


    public Button getWhichButton() {
        return whichButton;
    }

    public void setWhichButton(Button whichButton) {
        this.whichButton = whichButton;
    }

    /**
     * Applies the bottom-sheet theme and reads the endpoint, mode and position from the arguments.
     * Then it opens the preferences file named by the preference_file_key string. sub_id stays
     * null when the sub key is absent, since null is the default passed to getString.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        // setStyle must run before the dialog is created, and onCreate comes before that step, so
        // the bottom-sheet theme applies.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);

        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            Log.i(TAG, "onCreate: level " + mParam1);

            mParam3 = getArguments().getInt(ARG_PARAM3);


        }
        // sharedPref has to be set before any view callback fires, because every publishing thread
        // reads the connection flags from it.
        sharedPref = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        try {
            sub_id = sharedPref.getString("sub", null);
            Log.i(TAG, "SUB_ID: " + sub_id);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Keeps the context and raises isAttach, which the late callbacks check before using the
     * activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        isAttach = true;


    }

    /**
     * Wires the dialog's show listener, inflates the layout, titles the toolbar with the endpoint
     * name and enables the mode-specific buttons. The scene and sense-range modes cast the host
     * context to their listener interface, and throw ClassCastException when the host does not
     * implement it. Any other mode, such as control, needs no host interface and shows only the
     * capability controls.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");
        // getDialog is already non-null here, because DialogFragment creates its dialog before
        // asking for the view. The listener runs once the sheet is shown and laid out, so
        // getHeight returns the real height.
        Objects.requireNonNull(getDialog()).setOnShowListener(new DialogInterface.OnShowListener() {

                                                                  @Override
                                                                  public void onShow(DialogInterface dialogInterface) {

                                                                      BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                                                                      CoordinatorLayout coordinatorLayout = d.findViewById(R.id.bottom_s);
                                                                      ConstraintLayout bottomSheet = (ConstraintLayout) d.findViewById(R.id.bottom_ux);

                                                                      BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                                                                      // With hiding turned off, a downward drag cannot
                                                                      // hide the sheet. Setting the peek height of both
                                                                      // behaviours to the sheet's measured height makes
                                                                      // the collapsed state show the whole sheet instead
                                                                      // of a partial peek.
                                                                      bottomSheetBehavior.setHideable(false);

                                                                      if (coordinatorLayout != null) {

                                                                          BottomSheetBehavior behavior = BottomSheetBehavior.from((View) coordinatorLayout.getParent());
                                                                          behavior.setPeekHeight(bottomSheet.getHeight());
                                                                          bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                                                                          ((View) coordinatorLayout.getParent()).requestLayout();

                                                                      }
                                                                  }
                                                              }

        );
        View view = layoutInflater.inflate(R.layout.fragment_r_g_b_bottom, viewGroup, false);
        Toolbar toolbar = view.findViewById(R.id.lamp_toolbar);
        TextView header = toolbar.findViewById(R.id.lamp_toolbar_header);
        header.setText(mParam1.getName());

        // This small progress bar is built in code and serves only as the enabled flag that
        // stopUserInteraction and resumeUserInteraction toggle.
        progressBar = new ProgressBar(requireActivity(), null, android.R.attr.progressBarStyleSmall);

        confrim = view.findViewById(R.id.scene_confirm);

        if (mParam2.equalsIgnoreCase("scene addition")) {
            try {
                someEventListener = (onSomeEventListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext().toString() + " must implement onSomeEventListener");
            }
            confrim.setVisibility(View.VISIBLE);
            confrim.setOnClickListener(this);

        } else if (mParam2.equalsIgnoreCase("scene add")) {
            try {
                confirmListener = (OnConfirmListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext().toString() + " must implement onSomeEventListener");
            }
            Button editButton = view.findViewById(R.id.scene_edit);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);
        } else if (mParam2.equalsIgnoreCase("sense range")) {
            try {
                someEventListener = (onSomeEventListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext().toString() + " must implement onSomeEventListener");
            }
            // Only sense-range mode finds the min and max labels, so textView_min and textView_max
            // stay null in the other modes. The range code paths run only when mParam2 is sense
            // range, and the label click listeners are set only here.
            Button senseAdd = view.findViewById(R.id.sense_add);
            textView_min = view.findViewById(R.id.min);
            textView_max = view.findViewById(R.id.max);
            option_tv = view.findViewById(R.id.option_text);

            senseAdd.setVisibility(View.VISIBLE);
            senseAdd.setOnClickListener(this);
            textView_min.setOnClickListener(this);
            textView_max.setOnClickListener(this);


        }
        // Order matters: intiView finds the views and opens the database that initListener,
        // checkCapabilities and setStateUpdate all use.
        intiView(view);
        initListener();
        checkCapabilities();
        setStateUpdate();

        return view;
    }

    /**
     * In control mode, loads the endpoint's last stored power, level, rgbw and white-tuning values
     * from the database, keyed by endpoint id. It applies them to the buttons and sliders through
     * runOnUiThread. The other modes leave the controls at their layout defaults.
     */
    private void setStateUpdate() {

        if (mParam2 != null && mParam2.equalsIgnoreCase("control")) {
            if (databaseHandler != null) {
                String setting_sub = mParam1.getId();
                Log.i(TAG, "setStateUpdate: " + setting_sub);
                viewAllDataArrayList = databaseHandler.getPowerLevel(setting_sub);

                if (viewAllDataArrayList != null) {
                    // Each stored row overwrites power and brightness and posts its own update, so
                    // with several rows the last one decides the final state. A row missing either
                    // value is only logged.
                    for (ViewAllData temp : viewAllDataArrayList) {
                        power = temp.getPower();
                        brightness = temp.getLevel();

                        Log.i(TAG, "setStateUpdate: power- " + power + " level- " + brightness);

                        if (power != null && brightness != null) {
                            // Power 0 selects the off button and greys both brightness sliders,
                            // while still moving the level slider to the stored value. Any other
                            // power value counts as on and uses the coloured drawables.
                            if (power.equalsIgnoreCase("0")) {
                                Log.i(TAG, "setState: power is 0");
                                requireActivity().runOnUiThread(() -> {

                                    if (lamp_on.isSelected()) {
                                        lamp_on.setSelected(false);
                                    }
                                    lamp_off.setSelected(true);
                                    brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                    WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                    WT_brightness.setProgress(Integer.parseInt(brightness));

                                });
                            } else {

                                Log.i(TAG, "setState: power is 1");
                                requireActivity().runOnUiThread(() -> {
                                    if (lamp_off.isSelected()) {
                                        lamp_off.setSelected(false);
                                    }
                                    lamp_on.setSelected(true);

                                    brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.custom_seekbar_background, null));
                                    WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.custom_seekbar_background, null));
                                    WT_brightness.setProgress(Integer.parseInt(brightness));
                                    Log.i(TAG, "onReceive: " + Integer.parseInt(brightness));

                                });

                            }
                        } else {
                            Log.i(TAG, "setState: only power");
                        }
                    }

                }
                rgbw = databaseHandler.getRgbValue(setting_sub);
                Log.i(TAG, "setStateUpdate: rgbw value " + rgbw);
                // when rgbw
                if (rgbw != null) {

                    try {
                        // The rgbw value is JSON array text with red, green and blue at indexes 0
                        // to 2. Brightness is reconstructed from the brightest channel, so a
                        // stored [255, 0, 0, 0] gives 100 and [64, 32, 0, 0] gives about 25.1,
                        // shown as 25.
                        JSONArray color = new JSONArray(rgbw);

                        red = Integer.parseInt(String.valueOf(color.get(0)));
                        green = Integer.parseInt(String.valueOf(color.get(1)));
                        blue = Integer.parseInt(String.valueOf(color.get(2)));

                        Log.i(TAG, "onReceive: rgb " + red + " , " + green + " , " + blue);
                        int maximum = Math.max(red, Math.max(green, blue));
                        double x = maximum / 255.0;
                        factor_level = x * 100;
                        Log.i(TAG, "onSetStateUpdate " + factor_level);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    requireActivity().runOnUiThread(() -> {

                        // power here is whatever the loop above left, or null when there were no
                        // rows. Only the text 0 selects the grey drawable. The wheel receives the
                        // stored colour either way.
                        if ("0".equalsIgnoreCase(power)) {
                            colorWheel.setRgb(red, green, blue);
                            brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.custom_seekbar_grey_bg, null));
                            brightness_slider.setProgress((int) factor_level);
                        } else {
                            colorWheel.setRgb(red, green, blue);
                            brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.custom_seekbar_background, null));
                            brightness_slider.setProgress((int) factor_level);
                        }

                    });

                }
                // when white tuning
                white_tuning = databaseHandler.getWTValue(setting_sub);
                Log.i(TAG, "setStateUpdate: white_tuning value " + white_tuning);

                if (white_tuning != null) {

                    try {
                        // White tuning is stored as a four-entry array with the tuning value at
                        // index 3, so [0, 0, 0, 70] moves the tuning slider to 70. A shorter array
                        // makes get throw JSONException, which is caught, and whiteTuneValue keeps
                        // its previous value for the posted update.
                        JSONArray white_tunes = new JSONArray(white_tuning);
                        whiteTuneValue = Integer.parseInt(String.valueOf(white_tunes.get(3)));
                        Log.i(TAG, "onReceive: white_tune " + whiteTuneValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    requireActivity().runOnUiThread(() -> seekBar_WT.setProgress(whiteTuneValue));
                }
            }
        }


    }


    /**
     * Reads the device's saved state file, named after the mac id with a .json suffix, through
     * ReadWrite. If its endpoints object has an entry under this endpoint's id, the on or off
     * button is selected to match. Null or empty text, or a missing id, leave the view unchanged.
     * A missing endpoints object makes getJSONObject throw, and the catch prints it.
     */
    private void executeTask() {

        // Read the saved state json of this device from internal storage

        String json = readWrite.readMacJson(requireContext(), mParam1.getMac_id() + ".json", "stateJson");

        if (json != null) {
            if (json.length() > 0) {
                try {
                    Log.i(TAG, "setState: mac file present");
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject endpoint_values = jsonObject.getJSONObject("endpoints");

                    String device_id = mParam1.getId();

                    if (endpoint_values.length() > 0 && endpoint_values.has(device_id)) {

                        JSONObject obj_device = endpoint_values.getJSONObject(device_id);
                        if (obj_device.has("power") && obj_device.has("level")) {

                            String power_value = obj_device.getString("power");
                            String level_value = obj_device.getString("level");
                            // With both keys present, power 1 selects on and any other value
                            // selects off. The level is parsed only inside the log call.
                            if (power_value.equalsIgnoreCase("1")) {
                                Log.i(TAG, "setState: power is 1");
                                requireActivity().runOnUiThread(() -> {
                                    if (lamp_off.isSelected()) {
                                        lamp_off.setSelected(false);

                                        lamp_on.setSelected(true);
                                        Log.i(TAG, "onReceive: " + Integer.parseInt(level_value));
                                    } else {
                                        lamp_on.setSelected(true);
                                        Log.i(TAG, "onReceive: " + Integer.parseInt(level_value));
                                    }

                                });
                            } else {


                                Log.i(TAG, "setState: power is 0");
                                requireActivity().runOnUiThread(() -> {

                                    if (lamp_on.isSelected()) {
                                        lamp_on.setSelected(false);

                                        lamp_off.setSelected(true);

                                    } else {
                                        lamp_off.setSelected(true);
                                    }
                                });
                            }
                        } else {
                            // With only one of the two keys, power must be exactly 1 or 0 to
                            // change the buttons. A level entry on its own selects on.
                            if (obj_device.has("power")) {
                                String power_value = obj_device.getString("power");
                                if (power_value.equalsIgnoreCase("1")) {
                                    requireActivity().runOnUiThread(() -> {
                                        if (lamp_off.isSelected()) {
                                            lamp_off.setSelected(false);
                                            lamp_on.setSelected(true);
                                        } else {
                                            lamp_on.setSelected(true);
                                        }

                                    });
                                } else if (power_value.equalsIgnoreCase("0")) {
                                    requireActivity().runOnUiThread(() -> {
                                        if (lamp_on.isSelected()) {
                                            lamp_on.setSelected(false);
                                            lamp_off.setSelected(true);
                                        } else {
                                            lamp_off.setSelected(true);
                                        }

                                    });
                                }


                            }
                            if (obj_device.has("level")) {
                                String level_value = obj_device.getString("level");
                                Log.i(TAG, "Brighntness...: " + level_value);
                                requireActivity().runOnUiThread(() -> {
                                    if (lamp_off.isSelected()) {
                                        lamp_off.setSelected(false);
                                        lamp_on.setSelected(true);
                                        Log.i(TAG, "onReceive: " + Integer.parseInt(level_value));
                                    } else {
                                        lamp_on.setSelected(true);
                                        Log.i(TAG, "onReceive: " + Integer.parseInt(level_value));
                                    }

                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Registers a fresh receiver for the app's NOTIFI action on each resume, and onPause
     * unregisters it, so state broadcasts update the sheet only while it is in the foreground. The
     * message extra must be JSON holding a state object whose keys are endpoint ids and whose
     * values are objects of power, level, rgbw and white_tuning strings.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume: lamp fragment");


        IntentFilter p_actionSwitch = new IntentFilter();
        p_actionSwitch.addAction("com.privelor.auramaster.NOTIFI");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    JSONObject jsonObject = null;
                    JSONObject payload_object;

                    // The whole message shares one JSONException catch, outside the inner colour
                    // and tuning parses. A failure reading one entry therefore skips the entries
                    // after it.
                    jsonObject = new JSONObject(intent.getStringExtra("message"));
                    Log.i(TAG, "onReceive: data received" + jsonObject);
                    payload_object = jsonObject.getJSONObject("state");
                    for (Iterator<String> iter = payload_object.keys(); iter.hasNext(); ) {
                        value = iter.next();
                        Log.i(TAG, "app-id: " + value);
                        // Every object-valued entry is parsed into the shared fields, whichever
                        // endpoint it belongs to. Only the UI updates below are gated on the key
                        // matching this endpoint's id, so after a message with several endpoints
                        // the fields hold the last entry parsed.
                        if (payload_object.get(value) instanceof JSONObject) {

                            // An entry carrying all four values is applied as a whole. Otherwise
                            // power together with level, rgbw and white_tuning are each handled
                            // when present.
                            if (payload_object.getJSONObject(value).has("power") && payload_object.getJSONObject(value).has("level") && payload_object.getJSONObject(value).has("rgbw") && payload_object.getJSONObject(value).has("white_tuning")) {

                                power = payload_object.getJSONObject(value).getString("power");
                                brightness = payload_object.getJSONObject(value).getString("level");
                                rgbw = payload_object.getJSONObject(value).getString("rgbw");
                                white_tuning = payload_object.getJSONObject(value).getString("white_tuning");

                                Log.i(TAG, "Power and level and rgbw and white_tuning" + power + "    " + brightness + "  " + rgbw + "  " + white_tuning);


                                // when rgbw

                                try {
                                    JSONArray color = new JSONArray(rgbw);

                                    red = Integer.parseInt(String.valueOf(color.get(0)));
                                    green = Integer.parseInt(String.valueOf(color.get(1)));
                                    blue = Integer.parseInt(String.valueOf(color.get(2)));

                                    Log.i(TAG, "onReceive: rgb " + red + " , " + green + " , " + blue);
                                    int maximum = Math.max(red, Math.max(green, blue));
                                    // Uses the same brightness reconstruction as setStateUpdate:
                                    // the brightest channel over 255, as a percentage. For
                                    // example, 0, 0, 191 gives about 74.9, shown as 74.
                                    double x = maximum / 255.0;
                                    factor_level = x * 100;
                                    Log.i(TAG, "onReceive: " + factor_level);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // when white tuning

                                try {
                                    JSONArray white_tunes = new JSONArray(white_tuning);

                                    // Index 3 of the white-tuning array is the tuning slider
                                    // position. The first three entries are not read here.
                                    white_tune = Integer.parseInt(String.valueOf(white_tunes.get(3)));
                                    Log.i(TAG, "onReceive: white_tune " + white_tune);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (value.equalsIgnoreCase(mParam1.getId())) {

                                    // Power 1 selects on and pushes the colour, colour brightness,
                                    // tuning and level to the controls. Power 0 only selects off
                                    // and greys the sliders, leaving their positions. Any other
                                    // power value changes nothing.
                                    if (power.equalsIgnoreCase("1")) {
                                        requireActivity().runOnUiThread(() -> {
                                            if (lamp_off.isSelected()) {
                                                lamp_off.setSelected(false);
                                                lamp_on.setSelected(true);
                                                colorWheel.setRgb(red, green, blue);
                                                brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_background, null));

                                                brightness_slider.setProgress((int) factor_level);
                                                seekBar_WT.setProgress(white_tune);
                                                WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_background, null));
                                                WT_brightness.setProgress(Integer.parseInt(brightness));
                                            } else {
                                                lamp_on.setSelected(true);
                                                colorWheel.setRgb(red, green, blue);
                                                brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_background, null));
                                                brightness_slider.setProgress((int) factor_level);
                                                seekBar_WT.setProgress(white_tune);
                                                WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_background, null));
                                                WT_brightness.setProgress(Integer.parseInt(brightness));
                                            }

                                        });
                                    } else if (power.equalsIgnoreCase("0")) {
                                        requireActivity().runOnUiThread(() -> {
                                            if (lamp_on.isSelected()) {
                                                lamp_on.setSelected(false);
                                                lamp_off.setSelected(true);
                                                brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                                WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                            } else {
                                                brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                                WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                                lamp_off.setSelected(true);
                                            }
                                        });
                                    }
                                }

                            } else {
                                // Power and level are applied only when both are present. A lone
                                // power or lone level in this shape is parsed by neither branch.
                                if (payload_object.getJSONObject(value).has("power") && payload_object.getJSONObject(value).has("level")) {
                                    power = payload_object.getJSONObject(value).getString("power");
                                    brightness = payload_object.getJSONObject(value).getString("level");
                                    Log.i(TAG, "onReceive: both power n level present");
                                    if (value.equalsIgnoreCase(mParam1.getId())) {
                                        if (power.equalsIgnoreCase("1")) {

                                            requireActivity().runOnUiThread(() -> {
                                                if (lamp_off.isSelected()) {
                                                    lamp_off.setSelected(false);

                                                    lamp_on.setSelected(true);
                                                    WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_background, null));
                                                    WT_brightness.setProgress(Integer.parseInt(brightness));
                                                } else {
                                                    lamp_on.setSelected(true);
                                                    WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_background, null));
                                                    WT_brightness.setProgress(Integer.parseInt(brightness));
                                                }

                                            });
                                        } else if (power.equalsIgnoreCase("0")) {
                                            Log.i(TAG, "onReceive: power is 0");
                                            // This select runs on the receiver's own thread,
                                            // before the posted block. registerReceiver without a
                                            // handler delivers on the main thread, so it is a UI
                                            // call in both places.
                                            lamp_off.setSelected(true);
                                            requireActivity().runOnUiThread(() -> {
                                                if (lamp_on.isSelected()) {
                                                    lamp_on.setSelected(false);
                                                    lamp_off.setSelected(true);
                                                    brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                                    WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                                    WT_brightness.setProgress(Integer.parseInt(brightness));
                                                } else {
                                                    lamp_off.setSelected(true);
                                                    brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                                    WT_brightness.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_grey_bg, null));
                                                    WT_brightness.setProgress(Integer.parseInt(brightness));
                                                }
                                            });
                                        }
                                    }

                                }

                                // A colour entry sets the wheel and recomputes the
                                // colour-brightness slider. If off was selected, it is deselected.
                                if (payload_object.getJSONObject(value).has("rgbw")) {
                                    rgbw = payload_object.getJSONObject(value).getString("rgbw");
                                    Log.i(TAG, "RGBW: " + rgbw);

                                    try {
                                        JSONArray color = new JSONArray(rgbw);

                                        red = Integer.parseInt(String.valueOf(color.get(0)));
                                        green = Integer.parseInt(String.valueOf(color.get(1)));
                                        blue = Integer.parseInt(String.valueOf(color.get(2)));

                                        Log.i(TAG, "onReceive: rgb " + red + " , " + green + " , " + blue);
                                        int maximum = Math.max(red, Math.max(green, blue));
                                        double x = maximum / 255.0;
                                        factor_level = x * 100;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (rgbw != null && value.equalsIgnoreCase(mParam1.getId())) {
                                        requireActivity().runOnUiThread(() -> {
                                            if (lamp_off.isSelected()) {
                                                lamp_off.setSelected(false);
                                                colorWheel.setRgb(red, green, blue);
                                                brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_background, null));
                                                brightness_slider.setProgress((int) factor_level);
                                            } else {
                                                lamp_on.setSelected(true);
                                                brightness_slider.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_seekbar_background, null));
                                                brightness_slider.setProgress((int) factor_level);
                                                colorWheel.setRgb(red, green, blue);
                                            }

                                        });

                                    }
                                }

                                // A tuning entry moves only the tuning slider. The level slider is
                                // not touched here.
                                if (payload_object.getJSONObject(value).has("white_tuning")) {
                                    white_tuning = payload_object.getJSONObject(value).getString("white_tuning");
                                    Log.i(TAG, "white tuning : " + white_tuning);
                                    try {
                                        JSONArray white_tunes = new JSONArray(white_tuning);

                                        white_tune = Integer.parseInt(String.valueOf(white_tunes.get(3)));
                                        Log.i(TAG, "onReceive: white_tune " + white_tune);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (white_tuning != null && value.equalsIgnoreCase(mParam1.getId())) {
                                        requireActivity().runOnUiThread(() -> {
                                            if (lamp_off.isSelected()) {
                                                lamp_off.setSelected(false);
                                                seekBar_WT.setProgress(white_tune);
                                            } else {
                                                lamp_on.setSelected(true);
                                                seekBar_WT.setProgress(white_tune);
                                            }

                                        });

                                    }
                                }
                            }


                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };

        // The receiver is registered on the context rather than the activity, so onPause
        // unregisters it with requireContext as well.
        requireContext().registerReceiver(receiver, p_actionSwitch);


    }

    /**
     * The fragment listens to all three seek bars and both power buttons itself, and
     * onStopTrackingTouch and onClick tell them apart by view id. It also keeps itself as the
     * Volley listener, which onDestroy clears.
     */
    private void initListener() {

        seekBar_WT.setOnSeekBarChangeListener(this);
        brightness_slider.setOnSeekBarChangeListener(this);
        WT_brightness.setOnSeekBarChangeListener(this);

        lamp_on.setOnClickListener(this);
        lamp_off.setOnClickListener(this);

        volleyResponseListener = this;

    }


    /**
     * Finds the controls and ring segments, and attaches the colour-wheel touch listener. It opens
     * the application's database helper and loads this endpoint's stored IP and port into
     * deviceData by mac id. A null lookup later makes controlJson show Appliance not found.
     */
    private void intiView(View view) {

        lamp_off = view.findViewById(R.id.lamp_off);
        lamp_on = view.findViewById(R.id.lamp_on);
        colorWheel = view.findViewById(R.id.rgb_colorWheel);

        colorWheel.setOnTouchListener(this);

        // databaseHandler and mDb both come from the application's getNewDatabaseHelper. db is a
        // separate handler, opened with this class's name and version constants.
        databaseHandler = AuraApplication.getNewDatabaseHelper();
        databaseHandler.openDataBase();
        db = new DatabaseHandler(requireContext(), DATABASE_NAME, null, DATABASE_VERSION);
        readWrite = new ReadWrite();
        top = view.findViewById(R.id.top_view);
        right = view.findViewById(R.id.right_view);
        bottom = view.findViewById(R.id.bottom_view);
        left = view.findViewById(R.id.left_view);
        top_right = view.findViewById(R.id.top_to_right);
        top_left = view.findViewById(R.id.top_to_left);
        bottom_left = view.findViewById(R.id.right_to_down);
        bottom_right = view.findViewById(R.id.bottom_to_right);
        lamp_progress = view.findViewById(R.id.lamp_progress_text);
        load = view.findViewById(R.id.load);
        brightness_layout = view.findViewById(R.id.circular_relative);
        rgbw_color_layout = view.findViewById(R.id.rgbw_layout);
        seekBar_WT = (SeekBar) view.findViewById(R.id.seekbar_progress);
        brightness_slider = (SeekBar) view.findViewById(R.id.bright_slider);
        WT_brightness = (SeekBar) view.findViewById(R.id.WT_slider);
        progressDialog = new ProgressDialog();
        // The handler must exist before any release can schedule resumeUserInteraction on it.
        handler = new Handler(Looper.getMainLooper());
        showPopUp = new ShowPopUp();
        mDb = AuraApplication.getNewDatabaseHelper();
        deviceData = mDb.getIP_Port(mParam1.getMac_id());
        linearLayout = view.findViewById(R.id.white_tune_layout);


    }

    /**
     * Turns on the controls named by the endpoint's capability strings, then hides the loading
     * indicator once the list has been walked. Unknown strings are ignored. For example, power and
     * rgbw show the on and off buttons, the colour layout and the colour-brightness slider. A list
     * holding both white_tuning and rgbw sets the colour controls visible twice, with no other
     * effect.
     */
    private void checkCapabilities() {
        for (String str : mParam1.getCapabilities()) {
            Log.i(TAG, "checkCapabilities: appliance capabilities" + str);
            switch (str) {
                case "white_tuning":

                    linearLayout.setVisibility(View.VISIBLE);
                    WT_brightness.setVisibility(View.VISIBLE);

                    // white tuning also shows the colour controls
                case "rgbw":
                    Log.i(TAG, "checkCapabilities: rgbw");
                    rgbw_color_layout.setVisibility(View.VISIBLE);
                    brightness_slider.setVisibility(View.VISIBLE);
                    break;
                // The power capability shows both buttons. The level-sending WT_slider is made
                // visible only by the white_tuning case.
                case "power":
                    lamp_off.setVisibility(View.VISIBLE);
                    lamp_on.setVisibility(View.VISIBLE);

                    break;
            }
        }
        load.setVisibility(View.GONE);
    }

    /**
     * Handles the power buttons, the two confirm buttons, the min and max labels and the
     * sense-range add button, by view id. A power button first makes the on and off selection
     * mutually exclusive. It then either replaces the pending entry with power 1 or 0 in the scene
     * and sense-range modes, or sends that power value live.
     */
    @Override
    public void onClick(View view) {
        int v = view.getId();
        if (v == R.id.lamp_on) {

            if (lamp_off.isSelected()) {
                lamp_off.setSelected(false);
            }
            lamp_on.setSelected(true);


            if (mParam2.equalsIgnoreCase("scene addition")) {

                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "1"));
                Log.i(TAG, "Scene addition: " + mParam1.getController_id());

            } else if (mParam2.equalsIgnoreCase("scene add")) {

                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "1"));
                Log.i(TAG, "Scene addition: " + mParam1.getController_id());

            } else if (mParam2.equalsIgnoreCase("sense range")) {

                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "1"));
                Log.i(TAG, "Scene addition: " + mParam1.getController_id());
            } else {

                if (mParam1.getManufacturer().equalsIgnoreCase("fibaro")){
                    stopUserInteraction();

                    handler.postDelayed(() -> {
                        resumeUserInteraction();
                    },10000);

                }

                // Same routing as the slider releases: local MQTT first, then the cloud shadow,
                // then a toast when neither is available.
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(this.mParam1.getId(), "1", "power");
                        } else {
                            try {
                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> {
                                        Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show();
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i(TAG, "onStopTrackingTouch: going through local");
                        publishMqtt(this.mParam1.getId(), "1", "power");
                    }
                }).start();
            }
        } else if (v == R.id.lamp_off) {
            if (lamp_on.isSelected()) {
                lamp_on.setSelected(false);
            }
            lamp_off.setSelected(true);

            if (mParam2.equalsIgnoreCase("scene addition")) {

                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "0"));

            } else if (mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();

                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "0"));

            } else if (mParam2.equalsIgnoreCase("sense range")) {
                re_appliance.clear();

                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "0"));
            } else {

                if (mParam1.getManufacturer().equalsIgnoreCase("fibaro")){
                    stopUserInteraction();

                    handler.postDelayed(() -> {
                        resumeUserInteraction();
                    },10000);

                }

                new Thread(() -> {

                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(this.mParam1.getId(), "0", "power");
                        } else {
                            try {
                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> {
                                        Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show();
                                    });

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i(TAG, "onStopTrackingTouch: going through local");
                        publishMqtt(this.mParam1.getId(), "0", "power");
                    }
                }).start();
            }
        } else if (v == R.id.scene_confirm) {
            // The pending list is sent as it stands and the sheet is dismissed. If nothing was
            // touched, the list is empty.
            someEventListener.someEvent(re_appliance, mParam3);
            dismiss();


        } else if (v == R.id.scene_edit) {
            // The edit button hands over the list only after a power button has been chosen.
            // Otherwise the tap does nothing and the sheet stays open.
            if (lamp_off.isSelected() || lamp_on.isSelected()) {
                confirmListener.confirmClick(re_appliance, mParam3);
                dismiss();
            }


        } else if (v == R.id.min) {
            // Tapping min or max selects that label for the next slider release and deselects the
            // other one. value_selected_set keeps the value 1 after the first max tap.
            textView_min.setSelected(true);

            value_selected = 0;
            if (textView_max.isSelected()) {
                textView_max.setSelected(false);
            }
        } else if (v == R.id.max) {
            value_selected_set = 1;
            textView_max.setSelected(true);
            if (textView_min.isSelected()) {
                textView_min.setSelected(false);
            }
        } else if (v == R.id.sense_add) {
            if (isRGBW) {
                someEventListener.someEvent(re_appliance, mParam3);
                dismiss();
                Log.i(TAG, "onClick: RGBW");
            }
            // The range validation in the else branch below applies only when isWT is false.
            if (isWT) {
                someEventListener.someEvent(re_appliance, mParam3);
                dismiss();
            } else {

                // Checks run in order. An off choice with a recorded range is accepted. A min or
                // default value without a max, or a max without any min, is rejected with a toast.
                // Otherwise both label texts must be numbers, with min below max.
                if (isRange && lamp_off.isSelected()) {
                    someEventListener.someEvent(re_appliance, mParam3);

                    dismiss();
                } else if (range_selected_min && range_selected_max == false) {
                    Log.i(TAG, "onClick:1 ");
                    Toast.makeText(requireContext(), "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
                } else if (range_selected_default && range_selected_max == false) {
                    Log.i(TAG, "onClick:2");
                    Toast.makeText(requireContext(), "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
                } else if (range_selected_max && range_selected_min == false && range_selected_default == false) {
                    Log.i(TAG, "onClick:3");
                    Toast.makeText(requireContext(), "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();

                } else if (min != null && max != null) {
                    // MIN and MAX are the texts the labels are compared against. If either is
                    // still showing, a bound is unset and the sheet stays open.
                    if (min.equals("MIN") || (max.equals("MAX"))) {
                        requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Both minimum and maximum values required! ", Toast.LENGTH_SHORT).show());
                    } else {
                        Log.i(TAG, "onClick:4");
                        // For example, labels 30 and 100 give m_min 30 and max_val 99, so the list
                        // is sent. Labels 80 and 40 show the maximum-must-be-greater toast and
                        // keep the sheet open.
                        int m_min = Integer.parseInt(textView_min.getText().toString());
                        if (textView_max.getText().toString().equalsIgnoreCase("100")) {
                            max_val = 99;
                        } else {
                            max_val = Integer.parseInt(textView_max.getText().toString());
                        }
                        if (m_min < max_val) {
                            someEventListener.someEvent(re_appliance, mParam3);
                            dismiss();
                        } else {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Maximum value must be greater than minimum value! ", Toast.LENGTH_SHORT).show());
                        }
                    }
                } else {
                    // With no range recorded, a plain power choice is accepted. With neither
                    // button selected, the tap is only logged.
                    if (lamp_on.isSelected() || lamp_off.isSelected()) {
                        someEventListener.someEvent(re_appliance, mParam3);
                        dismiss();
                        Log.i(TAG, "onClick:5");
                    } else {
                        Log.i(TAG, "onClick:6");
                    }
                }
            }
        }
    }

    /**
     * Drops the self-reference kept as the Volley listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (volleyResponseListener != null) {
            volleyResponseListener = null;
        }


    }

    /**
     * Unregisters what onResume registered. Each receiver is checked for null first, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (receiver != null) {
            requireContext().unregisterReceiver(receiver);
        }
        if (toast_receiver != null) {
            requireContext().unregisterReceiver(toast_receiver);
        }

    }


    /**
     * Sends one control command straight to the device over local HTTP with Volley. It is method
     * 1, a POST in Volley's numbering, of JSON such as
     * {"control":{"7":{"function":"power","value":"1"}}} to the stored IP on port 9980 under
     * /api/0000/auc. A Volley error retries the same command through the cloud shadow. A true
     * success flag re-enables input at once. A false flag re-enables it after 10 seconds and shows
     * a retry toast.
     */
    public void controlJson(String id, String value, String function) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            // control and param are placed into their parents before they are filled. JSONObject
            // keeps the object reference, so the later puts still appear in json.
            json.put("control", control);
            control.put(id, param);
            param.put("function", function);
            param.put("value", value);

            com.privelor.auramaster.supporting.Log.d(TAG, "controlJson: " + json.toString());

            String jsonString = json.toString();

            if (deviceData != null) {
                String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                VolleyUtils.getInstance().makeControlObjectRequest(requireContext(), 1, url, jsonString, new VolleyResponseListener() {
                    @Override
                    public void onError(VolleyError e) {

                        // The fallback and the cleanup run only while the fragment is attached.
                        // Removing every handler message also cancels any pending delayed resume.
                        if (isAttach) {
                            publishIot(id, value, function);
                            stoptask = false;
                            cancelLoad();
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        }

                    }

                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, "onResponse: " + s);
                        // Clearing the handler first cancels any pending delayed resume, so the
                        // content of this reply decides when input is re-enabled.
                        if (isAttach) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            stoptask = false;

                            cancelLoad();
                            if (s != null) {
                                JSONObject respond;

                                try {
                                    respond = new JSONObject(s);
                                    // getBoolean throws JSONException when success is missing or
                                    // not a boolean value. The exception is caught, and the input
                                    // state stays as it was.
                                    if (respond.getBoolean("success")) {
                                        if (isAttach) {
                                            Log.i(TAG, "onResponse: success");
                                            resumeUserInteraction();
                                        }

                                    } else {
                                        handler.postDelayed((() -> {
                                            resumeUserInteraction();
                                        }), 10000);

                                        requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Let's try again!", Toast.LENGTH_SHORT).show());
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });


            } else {
                // Appliance not found means intiView found no IP entry for the mac id, so no local
                // address could be built.
                requireActivity().runOnUiThread(() -> {
                    if (isAttach) {
                        Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();

                    }

                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }
    }


    /**
     * Publishes the same control shape as the HTTP path to the local MQTT service on the topic
     * aura/api, adding a fresh random uuid field, for example
     * {"uuid":"…","control":{"7":{"function":"level","value":"45"}}}. Nothing is sent once the
     * fragment is detached, and JSON errors are logged.
     */
    private void publishMqtt(String id, String state, String function) {

        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        JSONObject param = new JSONObject();

        String topic = "aura/api";
        UUID uuid = UUID.randomUUID();
        if (isAttach){

            try {
                json.put("uuid",uuid.toString());
                json.put("control", control);
                control.put(id, param);
                param.put("function", function);
                param.put("value", state);
                Log.i(TAG, "controlJson: " + json);
                MqttLocalService.publishMqtt(topic, json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        }
    }

    /**
     * Writes the given text as UTF-8 into an app-private file encrypted with androidx
     * EncryptedFile. It uses the master key alias from MasterKeys with the AES256_GCM_HKDF_4KB
     * streaming scheme. Key or file setup errors are printed and the write is skipped.
     * EncryptedFile refuses to open output over an existing file, so after the first write the
     * IOException is caught and nothing more is written.
     */
    public void writeEncryptFile(String data){

        String keyString = null ;
        try {
            // getOrCreate returns the alias of an Android Keystore key and creates the key on
            // first use. The key material stays inside the keystore.
            keyString = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            Log.d(TAG, "writeEncryptFile: "+keyString);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        EncryptedFile encryptedFile = null;
        if (keyString != null){
            try {
                encryptedFile = new EncryptedFile.Builder(
                        new File(requireContext().getFilesDir().getAbsolutePath(), "my_sensitive_data1.txt"),
                        requireContext(),
                        keyString,
                        EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
                ).build();
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }
        // data must be non-null, because getBytes is called before the encrypted file is checked.
        byte[] fileContent = data.getBytes(StandardCharsets.UTF_8);
        if (encryptedFile!= null){
            try {
                OutputStream outputStream = encryptedFile.openFileOutput();

                outputStream.write(fileContent);
                outputStream.flush();
                outputStream.close();
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Decrypts the same fixed file and returns its whole content as bytes. It returns null when
     * the key, the file setup or the reading fails, including when the file has never been
     * written. An empty file gives an empty array.
     */
    public byte[] readEncryptData(){

        String keyString = null ;
        try {
            keyString = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        Context context = requireContext();
        EncryptedFile encryptedFile = null;
        if (keyString != null){
            try {
                encryptedFile = new EncryptedFile.Builder(
                        new File(context.getFilesDir().getAbsolutePath(), "my_sensitive_data1.txt"),
                        context,
                        keyString,
                        EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
                ).build();
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }



        if (encryptedFile!= null){
            // try-with-resources closes the decrypting stream on both the return path and the
            // exception path.
            try (InputStream inputStream = encryptedFile.openFileInput()) {

                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream();
                // Bytes are copied one read call at a time until read returns -1, which marks the
                // end of the decrypted stream.
                int nextByte = inputStream.read();
                while (nextByte != -1) {
                    byteArrayOutputStream.write(nextByte);
                    nextByte = inputStream.read();
                }

// This is the decrypted text that was previously saved in the file
                byte[] decryptedText = byteArrayOutputStream.toByteArray();

                return decryptedText;
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fragment-level Volley error callback. It clears the busy flag, hides the progress dialog
     * and, while attached, shows an error toast.
     */
    @Override
    public void onError(VolleyError volleyError) {
        stoptask = false;
        cancelLoad();

        if (isAttach) {
            Toast.makeText(requireContext(), "Error Response", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Fragment-level Volley reply. It clears the busy flag and hides the progress dialog, then
     * reads the success flag. False shows a failed toast while attached. A reply that is not JSON,
     * or has no boolean flag, is only printed.
     */
    @Override
    public void onResponse(String s) {

        Log.i(TAG, "onResponse: " + s);
        stoptask = false;


        cancelLoad();

        JSONObject respond;
        if (s != null) {

            try {
                respond = new JSONObject(s);
                if (respond.getBoolean("success")) {
                    if (isAttach) {

                        Log.i(TAG, "onResponse: success");
                    }
                } else {
                    try {
                        if (isAttach) {
                            Toast.makeText(requireContext(), "failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Dispatches by id. The colour-brightness slider scales the wheel colour and sends rgbw. The
     * tuning slider sends a white_tuning array. The level slider follows the same sense-range,
     * scene and live rules as the circular slider.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.bright_slider) {

            Log.i(TAG, "onStopTrackingTouch: going throuh local");
            level_value = Integer.toString(seekBar.getProgress());
            Log.i(TAG, "onStopTrackingTouch: seekbar " + seekBar.getProgress());
            // Progress becomes a factor from 0 to 1, with a floor of 0.1, so the colour is never
            // scaled below a tenth. Progress 50 on a wheel colour of 200, 100, 50 gives 100, 50,
            // 25. Progress 5 is raised to 0.1 and gives 20, 10, 5 after the int casts truncate.
            double x = seekBar.getProgress();
            double x1 = x / 100.0;
            if (x1 < 0.1) {
                x1 = 0.1;
            }

            Log.i(TAG, "onStopTrackingTouch: x " + x1);
            int color = colorWheel.getRgb();
            Log.i(TAG, "onStopTrackingTouch: rgb " + color);
            int r = Color.red(color);
            int b = Color.blue(color);
            int g1 = Color.green(color);
            Log.i(TAG, "onStopTrackingTouch: red old " + r + " , " + g1 + " , " + b);
            int r1 = (int) (r * x1);
            int g2 = (int) (g1 * x1);
            int b1 = (int) (b * x1);

            Log.i(TAG, "onStopTrackingTouch: rgb new " + r1 + " , " + g2 + " , " + b1);

            // The fourth entry is the white channel, always 0 here. String.valueOf on the list
            // gives text such as [100, 50, 25, 0], which is the value stored or sent.
            ArrayList<Integer> result = new ArrayList<>();
            result.add(r1);
            result.add(g2);
            result.add(b1);
            result.add(0);

            Log.i(TAG, "onStopTrackingTouch: " + result);


            Log.i(TAG, "onStopTrackingTouch: mParam2 " + mParam2);
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");
                re_appliance.clear();
                isRGBW = true;
                re_appliance.add(new Endpoints(this.mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "rgbw", String.valueOf(result)));
            } else {

                // Same routing as the other live sends: local MQTT, then the cloud shadow, then a
                // toast.
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(this.mParam1.getId(), String.valueOf(result), "rgbw");
                        } else {
                            try {
                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> {
                                        Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show();
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i(TAG, "onStopTrackingTouch: going throuh local");

                        publishMqtt(this.mParam1.getId(), String.valueOf(result), "rgbw");
                    }
                }).start();
            }


        } else if (seekBar.getId() == R.id.seekbar_progress) {

            // The tuning position goes at index 3, with zero colour channels; progress 70 becomes
            // [0, 0, 0, 70]. setStateUpdate and the receiver read the value back from the same
            // index.
            int i = seekBar.getProgress();
            ArrayList<Integer> result = new ArrayList<>();
            result.add(0);
            result.add(0);
            result.add(0);
            result.add(i);
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");
                re_appliance.clear();
                isWT = true;
                re_appliance.add(new Endpoints(this.mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "white_tuning", String.valueOf(result)));
            } else {

                new Thread(() -> {


                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(this.mParam1.getId(), String.valueOf(result), "white_tuning");
                        } else {
                            try {
                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> {
                                        Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show();
                                    });

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i(TAG, "onStopTrackingTouch: going throuh local");

                        publishMqtt(this.mParam1.getId(), String.valueOf(result), "white_tuning");
                    }
                }).start();
            }


        } else if (seekBar.getId() == R.id.WT_slider) {

            // Same min, max and default slot logic as the circular slider's release handler,
            // producing a compound level entry such as 20 and 99.
            if (mParam2.equalsIgnoreCase("sense range")) {
                Log.i(TAG, "onStopTrackingTouch: sense range");
                if (value_selected == 0 && textView_min.isSelected()) {
                    if (!(seekBar.getProgress() > 0)) {

                    } else {
                        range_selected_min = true;
                        isRange = true;
                        String progress = Integer.toString(seekBar.getProgress());
                        SpannableString spannableString = new SpannableString(progress);
                        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView_min.setText(progress);

                        textView_min.setSelected(true);
                        if (textView_max.isSelected()) {
                            textView_max.setSelected(false);
                        }
                        if (lamp_on.isSelected()) {

                        } else {
                            lamp_on.setSelected(true);
                        }

                    }

                } else if (value_selected_set == 1 && textView_max.isSelected()) {
                    if (!(seekBar.getProgress() > 0)) {

                    } else {
                        range_selected_max = true;
                        isRange = true;
                        String progress = Integer.toString(seekBar.getProgress());
                        SpannableString spannableString = new SpannableString(progress);
                        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView_max.setText(progress);

                        textView_max.setSelected(true);
                        if (textView_min.isSelected()) {
                            textView_min.setSelected(false);
                        }
                        if (lamp_on.isSelected()) {

                        } else {
                            lamp_on.setSelected(true);
                        }

                    }

                } else {
                    if (!(seekBar.getProgress() > 0) || lamp_on.isSelected()) {

                    } else {
                        range_selected_default = true;
                        isRange = true;
                        String progress = Integer.toString(seekBar.getProgress());
                        SpannableString spannableString = new SpannableString(progress);
                        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        lamp_on.setSelected(true);
                        textView_min.setText(progress);
                        if (!textView_min.isSelected()) {
                            textView_min.setSelected(true);
                        }
                    }
                }
                min = textView_min.getText().toString();

                if (textView_max.getText().toString().equalsIgnoreCase("100")) {
                    max = "99";
                } else {
                    max = textView_max.getText().toString();
                }
                String default_val = min + " and " + max;

                Log.i(TAG, "onStopTrackingTouch: " + default_val);
                re_appliance.clear();
                re_appliance.add(new Endpoints(this.mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", default_val));
            } else {
                if (!(seekBar.getProgress() > 0) || lamp_on.isSelected()) {

                } else {
                    lamp_on.setSelected(true);
                }

                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                    Log.i(TAG, "onStopTrackingTouch: scene add");
                    re_appliance.clear();
                    Log.i(TAG, "onStopTrackingTouch: progress value" + seekBar.getProgress());

                    // Scene modes cap 100 at 99, as the circular slider does.
                    if (Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")) {
                        level_value = "99";
                    } else {
                        level_value = Integer.toString(seekBar.getProgress());
                    }
                    re_appliance.add(new Endpoints(this.mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", level_value));

                } else {

                    if (mParam1.getManufacturer().equalsIgnoreCase("fibaro")){
                        stopUserInteraction();

                        handler.postDelayed(() -> {
                            resumeUserInteraction();
                        },10000);

                    }


                    new Thread(() -> {
                        if (!sharedPref.getBoolean("mqtt_connected", false)) {
                            if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "onStopTrackingTouch: going through cloud");
                                // The live path sends the slider's progress as it stands, as a
                                // level string.
                                level_value = Integer.toString(seekBar.getProgress());
                                publishIot(this.mParam1.getId(), level_value, "level");
                            } else {
                                try {
                                    if (isAttach) {
                                        requireActivity().runOnUiThread(() -> {
                                            Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show();
                                        });

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.i(TAG, "onStopTrackingTouch: going throuh local");

                            level_value = Integer.toString(seekBar.getProgress());
                            publishMqtt(this.mParam1.getId(), level_value, "level");
                        }
                    }).start();

                }


            }

        }

    }


    /**
     * Shows the shared ProgressDialog with a processing message.
     */
    public void showLoad() {

        progressDialog.showProgress(requireContext(), "processing..");
    }

    /**
     * Hides the dialog. Every Volley outcome calls it, so a shown dialog closes however the
     * request ends.
     */
    public void cancelLoad() {
        progressDialog.hideProgress();
    }


    /**
     * Shows Device is busy as a custom toast: yellow 20sp text with 10-pixel padding inside a
     * LinearLayout, placed at the top of the screen.
     */
    public void showToast() {

        LinearLayout layout = new LinearLayout(requireContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT

        );

        TextView tv = new TextView(requireContext());
        tv.setTextColor(Color.YELLOW);
        float size = 20;
        tv.setTextSize(size);


        int pad = 10;
        tv.setPadding(pad, pad, pad, pad);

        String text = "Device is busy";
        tv.setText(text);

        layout.addView(tv);


        layout.setBackgroundResource(R.drawable.roundcorner);
        layout.setBackgroundColor(requireContext().getResources().getColor(R.color.orange, null));

        layout.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        Toast toast = new Toast(requireContext());

        toast.setView(layout);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();




    }

    /**
     * Lowers isAttach first, then removes every pending handler message, so no delayed resume runs
     * against a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;

        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
        }

    }

    //publish request through mqtt
    private void publishIot(String id, String power_value, String rgbw) {

        // Sends one control command to the AWS IoT device shadow of the thing named by sub_id. The
        // second argument becomes value and the third becomes function, under
        // state.desired.control and the endpoint id, for example
        // {"state":{"desired":{"control":{"7":{"function":"level","value":"45"}}}}}. The payload
        // is encoded as UTF-8 and published at QoS 0. Errors from building or publishing are
        // logged and dropped.
        Log.d("iotstatus", "can publish");
        byte[] byte_publish = new byte[0];
        try {

            Log.i("usersub", "usersub is" + sub_id);
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject state = new JSONObject();
                JSONObject desired = new JSONObject();
                JSONObject control = new JSONObject();
                JSONObject status = new JSONObject();

                try {

                    control.put(id, status);
                    status.put("function", rgbw);
                    status.put("value", power_value);
                    desired.put("control", control);
                    state.put("desired", desired);
                    jsonObject.put("state", state);

                    Log.d("testing", "publishiot: " + jsonObject);
                    byte_publish = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                    Log.i(TAG, "publishIot: " + jsonObject);

                    Log.d("testing", "publishiot: " + Arrays.toString(byte_publish));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // $aws/things/<thing>/shadow/update is the AWS IoT topic for updating a thing's
                // shadow. Writing the desired section asks the device to take on that state.
                String update_topic = "$aws/things/" + sub_id + "/shadow/update";
                ReadGlobalVariable.getInstance().getMqttManager().

                        publishData(byte_publish, update_topic, AWSIotMqttQos.QOS0);

            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a control object that is already built as state.desired, then publishes it to the same
     * shadow update topic at QoS 0. It uses the MQTT manager held statically on HomeActivity.
     * Failures are logged.
     */
    private void publishErrorIot(JSONObject control_json) {

        Log.d("iotstatus", "can publish");
        byte[] byte_publish = new byte[0];
        try {

            Log.i("usersub", "usersub is" + sub_id);
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject state = new JSONObject();

                try {

                    Log.i(TAG, "publishErrorIot: " + control_json.toString());
                    state.put("desired", control_json);
                    jsonObject.put("state", state);

                    Log.d("testing", "publishiot: " + jsonObject);
                    byte_publish = jsonObject.toString().getBytes("utf-8");
                    Log.d("testing", "publishiot: " + byte_publish);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HomeActivity.mqttManager.publishData(byte_publish, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);

            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unboxes through the string form, so null becomes false instead of throwing. null
     * concatenates to the text null, which parseBoolean reads as false, and TRUE gives true.
     */
    static boolean getPrimitive(Boolean network_is) {

        return Boolean.parseBoolean("" + network_is);

    }

    //get network status
    public static boolean isDataAvailable(Context context) {

        // Returns true only when a network is reported and an HTTP probe answers 204 with an empty
        // body, within a 1500 ms connect timeout. An IOException, another status or a non-empty
        // body gives false. The call blocks on the network, so it has to run off the main thread,
        // where Android throws NetworkOnMainThreadException.
        if (isNetworkAvailable(context)) {
            try {

                HttpURLConnection urlConnection = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
                urlConnection.setRequestProperty("User-Agent", "Test");
                // Connection close asks the server not to keep the socket open after this single
                // probe.
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setConnectTimeout(1500);
                urlConnection.connect();

                return (urlConnection.getResponseCode() == 204 && urlConnection.getContentLength() == 0);

            } catch (IOException e) {
                Log.e("LOG_TAG", "Error checking internet connection", e);
                return false;
            }
        } else {
            Log.d("LOG_TAG", "No network available!");
        }
        return false;
    }

    /**
     * Asks the connectivity manager for the active network. A null NetworkInfo means there is
     * none.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }


    /**
     * Re-reads the stored IP and port entry for the mac id into deviceData, so controlJson uses
     * the refreshed entry afterwards. It returns true only when the entry exists and its connected
     * value is 1.
     */
    private boolean get_ConnectedStatus(String mac_id) {

        deviceData = mDb.getIP_Port(mac_id);


        return deviceData != null && deviceData.isConnected() == 1;

    }

    /**
     * Tints the status icon green when the device is locally connected, orange when network_is is
     * true and red otherwise. Each change is posted to the UI thread.
     */
    private void check_connection() {
        if (get_ConnectedStatus(mParam1.getMac_id())) {
            requireActivity().runOnUiThread(() -> {

                connect_status.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), android.R.color.holo_green_light));
            });
        } else if (network_is) {
            requireActivity().runOnUiThread(() -> {

                connect_status.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), android.R.color.holo_orange_light));
            });

        } else {
            requireActivity().runOnUiThread(() -> {
                connect_status.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), android.R.color.holo_red_light));
            });

        }


    }


    /**
     * Marks input as busy by disabling the progress bar while attached. The send paths pair it
     * with a resume 10 seconds later.
     */
    private void stopUserInteraction() {
        Log.i(TAG, "stopUserInteraction: ");
        if (isAttach) {
            progressBar.setEnabled(false);
        }


    }


    /**
     * Re-enables the progress bar while attached. It is called after the 10-second delay or at
     * once on a successful HTTP reply.
     */
    private void resumeUserInteraction() {
        Log.i(TAG, "resumeUserInteraction: ");

        if (isAttach) {
            progressBar.setEnabled(true);
        }

    }

    /**
     * When the finger lifts over the colour wheel, takes the wheel's colour. In scene modes it
     * stores the colour as the pending rgbw entry; otherwise it sends the colour live, with the
     * usual routing. Returning false leaves the event to the wheel, so the wheel's own touch
     * handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i(TAG, "onTouch: imageview touch listner");
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int color = colorWheel.getRgb();

            int r = Color.red(color);
            int b = Color.blue(color);
            int g1 = Color.green(color);


            double x1 = ((double) brightness_slider.getProgress() / 100.0);

            Log.i(TAG, "onTouch: final val " + x1);

            int r1 = (int) (r * x1);
            int g2 = (int) (g1 * x1);
            int b1 = (int) (b * x1);

            Log.i(TAG, "onTouch: color  RGB : " + r1 + "," + g2 + "," + b1);

            // The list carries the wheel colour as picked, with white 0, for example [200, 100,
            // 50, 0]. The brightness-scaled channels above are only logged.
            ArrayList<Integer> result = new ArrayList<>();
            result.add(r);
            result.add(g1);
            result.add(b);
            result.add(0);
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");
                isRGBW = true;
                re_appliance.clear();

                re_appliance.add(new Endpoints(this.mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "rgbw", String.valueOf(result)));
            } else {

                // Same routing as the slider releases: local MQTT, then the cloud shadow, then a
                // toast.
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(this.mParam1.getId(), String.valueOf(result), "rgbw");
                        } else {
                            try {
                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> {
                                        Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show();
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i(TAG, "onStopTrackingTouch: going throuh local");

                        publishMqtt(this.mParam1.getId(), String.valueOf(result), "rgbw");
                    }
                }).start();
            }

        }
        return false;
    }

}
