/*
 * A settings screen that sends taps on its rows, buttons and icons to other app screens, to
 * external links, or to an exit dialog. onCreate starts a background thread that copies the
 * signed-in user's attributes from AWSMobileClient into the static arrayMap. When a signed-in user
 * taps the username row, onClick reads a copy of that map. In onCreateView, intiViews must assign
 * the view fields before initListener and the version label use them, and onResume then shows the
 * stored username and phone. A gallery pick comes back through onActivityResult as request code 1
 * and is written to a private profile.jpg file.
 */
package com.privelor.auramaster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserState;
import com.amazonaws.mobile.client.UserStateDetails;
import com.privelor.auramaster.addItems.AddEndpointActivity;
import com.privelor.auramaster.addItems.KnxSettingsActivity;
import com.privelor.auramaster.addItems.LanguageActivity;
import com.privelor.auramaster.addItems.MDNSActivity;
import com.privelor.auramaster.addItems.ManageDevicesActivity;
import com.privelor.auramaster.addItems.MqttSetUpActivity;
import com.privelor.auramaster.addItems.SelectLocationActivity;
import com.privelor.auramaster.addItems.SenseActivity;
import com.privelor.auramaster.addItems.UserDetailsActivity;
import com.privelor.auramaster.login.LoginActivity;
import com.privelor.auramaster.model.ChildModel;
import com.privelor.auramaster.model.HeaderModel;
import com.privelor.auramaster.model.LocaleManager;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.normalBluetooth.NormalBluetoothActivity;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.service.NetworkService;
import com.privelor.auramaster.ui.Activity.EditLocationActivity;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Shared by every instance of this fragment and by the attribute thread started in onCreate.
     * All reads and writes synchronize on the map itself. Entries are only added or overwritten,
     * never cleared.
     */
    private static final HashMap<String, String> arrayMap = new HashMap<>();
    /**
     * Header titles for populateList. It reads only index 0, once, when k is 1.
     */
    private final String[] vehicleTypes = {"Settings"};
    /**
     * Child row labels read in order by populateList. Index 4 is also used as the About dialog
     * title.
     */
    private final String[] childnames = {"Knx/Z-wave", "Setup Bluetooth", "Setup WIFI", "Controller Details", "About", "Contact US", "Set Background"};
    private ArrayList<ListItem> listItemArrayList;
    private Button edit_location, edit_device, change_location, controller_settings;
    private TextView version;
    private TextView tusername, tphone_number;
    /**
     * Set to true when the exit dialog is built and reset only by dismissDialog. isShowing reports
     * this flag.
     */
    private boolean isShow;
    private ImageView youtube;
    private TextView zwave_settings, setup_network, setup_sip, about, exit_app;
    /**
     * Keeps the most recent exit confirmation dialog so dismissDialog can close it from any button
     * handler.
     */
    private AlertDialog alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        // getUserAttributes is a synchronous call, so it runs on a plain thread instead of the
        // main thread. Any exception is only logged, and arrayMap keeps whatever it held before.
        new Thread(() -> {
            try {
                Map<String, String> attributes =
                        AWSMobileClient.getInstance().getUserAttributes();
                // Copies each attribute into arrayMap and removes it from the returned map.
                printMap(attributes);
            } catch (Exception e) {
                Log.e(TAG, "run: ", e);
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        TextView language = view.findViewById(R.id.language);
        TextView about = view.findViewById(R.id.about);
        TextView setup_notification = view.findViewById(R.id.setup_notifi);
        TextView set_background = view.findViewById(R.id.set_background);
        TextView auraSense = view.findViewById(R.id.aura_sense);

        // Must run before initListener and before version.setText below, which both use the fields
        // assigned here. Otherwise they would hit null fields.
        intiViews(view);
        initListener();

        language.setOnClickListener((v) -> {
            Intent intent = new Intent(requireContext(), LanguageActivity.class);
            requireContext().startActivity(intent);
        });
        auraSense.setOnClickListener((view1 -> {
            Intent intent = new Intent(requireContext(), SenseActivity.class);
            requireContext().startActivity(intent);
        }));

        setup_notification.setOnClickListener((view12 -> {
            Intent intent = new Intent(requireContext(), MqttSetUpActivity.class);
            requireContext().startActivity(intent);
        }));
        // Opens the chooser dialog. A chosen gallery image comes back to onActivityResult under
        // request code 1.
        set_background.setOnClickListener((view13 -> chooseProfilePicture(requireContext(), R.style.MyDialogTheme)));
        listItemArrayList = new ArrayList<>();

        // Only the version name is shown. The version code is just logged.
        String code = BuildConfig.VERSION_NAME;
        int codeV = BuildConfig.VERSION_CODE;
        Log.i(TAG, "intiViews: name " + code + "   code " + codeV);
        version.setText("Version : " + code);

        return view;
    }

    /**
     * Items are matched by their label text, not by position, so the handler stays correct if the
     * array order changes. setCancelable(false) means the dialog closes only through one of the
     * two items.
     */
    private void chooseProfilePicture(Context context, int theme) {
        final String[] items = {"Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        builder.setTitle("Add Background Photo");
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Choose from Gallery")) {
                    onChooseGallerySelected();
                    dialog.dismiss();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Request code 1 ties this pick to case 1 in onActivityResult.
     */
    private void onChooseGallerySelected() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, 1);
    }

    /**
     * Starts the capture only if some activity can handle ACTION_IMAGE_CAPTURE. Otherwise the tap
     * does nothing. Its result arrives as request code 2.
     */
    private void onTakeCameraSelected() {
        Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentPicture.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivityForResult(intentPicture, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (requestCode == 1) {
                    Bitmap bm = null;
                    if (data != null) {
                        Log.i(TAG, "onActivityResult: true");
                        Log.i(TAG, "onActivityResult: " + data.getData());
                        // SDK_INT above 27 means API 28 or later, where ImageDecoder exists. For
                        // example, a device on API 27 takes the MediaStore.getBitmap branch
                        // instead.
                        if (Build.VERSION.SDK_INT > 27) {
                            Log.i(TAG, "onActivityResult: >27");
                            try {
                                // resultCode is not checked here. Only a null Intent skips
                                // decoding.
                                bm = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getActivity().getContentResolver(), data.getData()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.i(TAG, "onActivityResult: <27");
                            try {
                                bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // On a decode IOException, bm stays null and nothing is saved.
                        if (bm != null) {
                            saveToInternalStorageFile(bm);
                        }
                    }
                }
                break;
            case 2:
                break;
        }

        // Camera results are handled after the switch. With ACTION_IMAGE_CAPTURE and no output
        // URI, the "data" extra holds a small thumbnail Bitmap, which is written to the same
        // profile.jpg as the gallery path.
        if (requestCode == 2) {
            Log.i(TAG, "onActivityResult: camera true");
            if (data != null) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Log.i(TAG, "onActivityResult: " + bitmap.toString());
                saveToInternalStorage(bitmap);
            }

        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to profile.jpg in the app-private directory that
     * getDir("imageDir") creates on first use. Each call overwrites the previous image. The
     * returned string is the directory path, not the file path.
     */
    private String saveToInternalStorageFile(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(requireContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Writes the same JPEG to the same profile.jpg as saveToInternalStorageFile. A camera image
     * and a gallery image therefore replace each other.
     */
    private void saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(requireContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        directory.getAbsolutePath();
    }

    /**
     * Looks up the fields used by initListener, onResume and onCreateView. It registers this
     * fragment as click listener for the cloud row and the four social icons. The username set
     * here from ReadGlobalVariable is replaced in onResume by the stored preference value.
     */
    private void intiViews(View view) {
        Log.i(TAG, "intiViews: ");
        edit_location = view.findViewById(R.id.edit_location);
        edit_device = view.findViewById(R.id.edit_device);
        change_location = view.findViewById(R.id.change_location);
        // The id is spelled controller_settingd, and onClick matches it under that exact name.
        controller_settings = (Button) view.findViewById(R.id.controller_settingd);

        tusername = (TextView) view.findViewById(R.id.username);
        tphone_number = (TextView) view.findViewById(R.id.mobile_number);
        tusername.setText(ReadGlobalVariable.getInstance().getUsername());

        zwave_settings = (TextView) view.findViewById(R.id.zwave_settings);
        setup_network = (TextView) view.findViewById(R.id.setup_network);
        about = (TextView) view.findViewById(R.id.about);
        exit_app = (TextView) view.findViewById(R.id.exit_app);
        version = (TextView) view.findViewById(R.id.version);
        view.findViewById(R.id.connect_cloud).setOnClickListener(this);

        view.findViewById(R.id.youtube_img).setOnClickListener(this);
        view.findViewById(R.id.instagram_img).setOnClickListener(this);
        view.findViewById(R.id.facebook_img).setOnClickListener(this);
        view.findViewById(R.id.linkedin_img).setOnClickListener(this);
    }

    /**
     * Each of these views is dispatched by onClick through its view id. Any new view added here
     * also needs a branch there.
     */
    private void initListener() {
        Log.i(TAG, "initListener: ");
        edit_location.setOnClickListener(this);
        change_location.setOnClickListener(this);
        edit_device.setOnClickListener(this);
        controller_settings.setOnClickListener(this);
        tusername.setOnClickListener(this);
        zwave_settings.setOnClickListener(this);
        setup_network.setOnClickListener(this);
        about.setOnClickListener(this);
        exit_app.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: SettingsFrag");
        super.onResume();
        // Runs on every resume, so a username or phone saved by another screen appears when the
        // user returns. With no stored value, the defaults "LOGIN" and a login prompt are shown.
        SharedPreferences sharedPref = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if (sharedPref != null) {
            tusername.setText(sharedPref.getString("username", "LOGIN"));
            tphone_number.setText(sharedPref.getString("phone", "Login for better experience"));
        }
    }

    @Override
    public void onClick(View v) {
        // Views whose ids match no branch below are ignored.
        int id = v.getId();
        if (id == R.id.edit_device) {
            Intent intent = new Intent(requireContext(), ManageDevicesActivity.class);
            requireContext().startActivity(intent);
        } else if (id == R.id.edit_location) {
            Intent intent = new Intent(requireContext(), EditLocationActivity.class);
            requireContext().startActivity(intent);
        } else if (id == R.id.change_location) {
            Intent intent = new Intent(requireContext(), SelectLocationActivity.class);
            requireContext().startActivity(intent);
        } else if (id == R.id.controller_settingd) {
            startActivity(new Intent(requireContext(), AddEndpointActivity.class));
        } else if (id == R.id.username) {
            // Any user state other than SIGNED_IN opens LoginActivity with type "new_login". A
            // signed-in user goes to UserDetailsActivity with the attributes collected in
            // onCreate.
            AWSMobileClient.getInstance().initialize(requireContext(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    Log.d(TAG, "onResult: " + userStateDetails.getDetails());
                    Log.d(TAG, "onResult: " + userStateDetails.getUserState());
                    if (userStateDetails.getUserState() != UserState.SIGNED_IN) {
                        requireActivity().runOnUiThread(() -> {
                            Intent intent1 = new Intent(requireContext(), LoginActivity.class);
                            intent1.putExtra("type", "new_login");
                            startActivity(intent1);
                        });
                    } else {
                        Intent intent1 = new Intent(requireContext(), UserDetailsActivity.class);
                        // A copy of arrayMap is passed as a Serializable extra. If the attribute
                        // fetch from onCreate has not finished or failed, UserDetailsActivity gets
                        // an empty map or values from an earlier fetch.
                        HashMap<String, String> details;
                        // The lock keeps printMap on the background thread from changing arrayMap
                        // during the copy. The new HashMap is Serializable, as putExtra needs.
                        synchronized (arrayMap) {
                            details = new HashMap<>(arrayMap);
                        }
                        intent1.putExtra("user_details", details);
                        Log.i(TAG, "onResult: hashmap " + details.toString());
                        startActivity(intent1);
                    }

                }

                @Override
                public void onError(Exception e) {
                    // An initialization error is only printed, so the tap has no visible effect.
                    e.printStackTrace();
                }
            });
        } else if (id == R.id.zwave_settings) {
            startActivity(new Intent(requireContext(), KnxSettingsActivity.class));
        } else if (id == R.id.setup_network) {
            startActivity(new Intent(requireContext(), NormalBluetoothActivity.class));
        } else if (id == R.id.about) {
            Log.i(TAG, "onClick: about clicked");
            // Reuses the "About" label from childnames as the dialog title and shows the same
            // version name as the label.
            new AlertDialog.Builder(requireContext())
                    .setTitle(childnames[4])
                    .setMessage("Version : " + BuildConfig.VERSION_NAME)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (id == R.id.connect_cloud) {
            // Opposite of the username branch: a signed-in user goes straight to MDNSActivity
            // tagged "from_cloud_connect". Any other state opens LoginActivity with that same tag
            // as its type.
            AWSMobileClient.getInstance().initialize(requireContext(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    Log.d(TAG, "onResult: " + userStateDetails.getDetails());
                    Log.d(TAG, "onResult: " + userStateDetails.getUserState());
                    if (userStateDetails.getUserState() == UserState.SIGNED_IN) {
                        requireActivity().runOnUiThread(() -> {
                            Intent intent = new Intent(requireContext(), MDNSActivity.class);
                            intent.putExtra("new_setup", "from_cloud_connect");
                            startActivity(intent);
                            requireActivity();
                        });
                    } else {
                        Intent intent1 = new Intent(requireContext(), LoginActivity.class);
                        intent1.putExtra("type", "from_cloud_connect");
                        startActivity(intent1);
                        requireActivity();
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (id == R.id.exit_app) {
            // Exiting happens only after the user confirms in the dialog.
            showConfirmationDialog();
        } else if (id == R.id.youtube_img) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.youtube.com/@examplechannel/featured"));
            startActivity(intent);
        } else if (id == R.id.instagram_img) {
            // If the app is installed, the link is pinned to its package. An
            // ActivityNotFoundException is then logged instead of thrown. Without the app, a plain
            // VIEW intent opens the same web address.
            boolean isAppInstalled = appInstalledOrNot("com.instagram.android");
            if (isAppInstalled) {
                Uri uri;
                try {
                    uri = Uri.parse("https://www.instagram.com/examplecompany/?hl=en");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/examplecompany/?hl=en")));
            }
        } else if (id == R.id.facebook_img) {
            // newFacebookIntent picks either the app deep link or the web address, depending on
            // what is installed.
            startActivity(newFacebookIntent(requireActivity().getPackageManager(), "https://www.facebook.com/examplecompany"));
        } else if (id == R.id.linkedin_img) {
            // Same pattern as the Instagram branch, using the LinkedIn package name and company
            // page.
            boolean linkedInInstalled = appInstalledOrNot("com.linkedin.android");
            if (linkedInInstalled) {
                Uri uri;
                try {
                    uri = Uri.parse("https://www.linkedin.com/company/example-company/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.linkedin.android");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.linkedin.com/company/example-company/")));
            }
        }
    }

    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent newLinkedInIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Returns true when getPackageInfo finds the named package and false when it throws
     * NameNotFoundException. The argument is a package name despite the parameter name.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = requireActivity().getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the custom exit dialog. setCancelable(false) means only its two buttons close it. The
     * buttons and texts are looked up after show(), when the custom view is installed in the
     * dialog. They are null-checked because the layout might not contain every id.
     */
    private void showConfirmationDialog() {
        final LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.custom_confirmation_dg, null);
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(requireActivity());
        alertdialog.setView(v);
        alertdialog.setCancelable(false);
        // Set before the dialog appears, so isShowing reports true as soon as the dialog is
        // visible.
        isShow = true;
        alertDialog = alertdialog.create();
        alertDialog.show();
        // Widens the dialog window to full width. This is done after show() so that the window
        // exists.
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button okbtn = (Button) alertDialog.findViewById(R.id.btn_okay);
        Button cancelbtn = (Button) alertDialog.findViewById(R.id.btn_cancel);
        TextView title = (TextView) alertDialog.findViewById(R.id.title);
        TextView message = (TextView) alertDialog.findViewById(R.id.message);
        if (title != null) title.setText("QUIT/EXIT APP");
        if (message != null) message.setText("Do you want to exit Example app?");
        if (cancelbtn != null) {
            cancelbtn.setOnClickListener(view -> {
                dismissDialog();
            });
        }

        // Closes the dialog before finishing the activity so it is not left attached to a
        // finishing window.
        if (okbtn != null) okbtn.setOnClickListener(view -> {
            dismissDialog();
            exitApp();
        });
    }

    /**
     * finishAndRemoveTask also removes the task from recents, and finishAffinity finishes the
     * other activities in this affinity. Finishing is asynchronous, so the fragment is still
     * attached when requireContext is used to stop the three services.
     */
    private void exitApp() {
        Log.i(TAG, "exitApp: ");
        requireActivity().finishAndRemoveTask();
        requireActivity().finishAffinity();
        requireContext().stopService(new Intent(requireContext(), MqttLocalService.class));
        requireContext().stopService(new Intent(requireContext(), NetworkService.class));
        requireContext().stopService(new Intent(requireContext(), LinphoneService.class));
    }

    /**
     * Dismisses the exit confirmation dialog
     */
    public void dismissDialog() {
        // Repeated calls are harmless: isShow is reset only when a dialog was actually visible and
        // got dismissed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            isShow = false;
        }
    }

    public boolean isShowing() {
        return isShow;
    }

    /**
     * Adds 8 rows to listItemArrayList without clearing it, so it needs the list created in
     * onCreateView. k = 0 adds child "Knx/Z-wave", k = 1 adds header "Settings", and k = 2 to 7
     * add childnames[1] to childnames[6], ending with "Set Background". Eight rows therefore use
     * one header and all seven child labels.
     */
    private void populateList() {
        int i = 0;
        int j = 0;
        for (int k = 0; k < 8; k++) {
            if (k == 1) {
                HeaderModel headerTenantList = new HeaderModel();
                headerTenantList.setheader(vehicleTypes[i]);
                listItemArrayList.add(headerTenantList);
                i++;
            } else {
                ChildModel childModel = new ChildModel();
                childModel.setChild(childnames[j]);
                listItemArrayList.add(childModel);
                j++;
            }
        }

    }

    /**
     * Passes the chosen language code straight to LocaleManager.
     */
    private void setNewLocale(Context c, String language) {
        LocaleManager.setNewLocale(c, language);
    }

    /**
     * A row type for a list that mixes header rows and child rows, told apart by isHeader.
     */
    public interface ListItem {
        public boolean isHeader();

        String getName();
    }

    // Moves all entries into arrayMap, emptying the given map
    public void printMap(Map<String, String> mp) {
        // Removing through the iterator avoids a ConcurrentModificationException during the loop.
        // The lock is taken per entry, so a copy made in onClick can see only part of the
        // attributes while this loop is running.
        Iterator<Map.Entry<String, String>> it = mp.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            synchronized (arrayMap) {
                arrayMap.put(pair.getKey(), pair.getValue());
            }
            it.remove();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
