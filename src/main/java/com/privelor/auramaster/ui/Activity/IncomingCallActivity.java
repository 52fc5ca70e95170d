/*
 * Shown for an incoming SIP call. It answers the call, then looks up the caller's extension in the
 * JSON from ReadGlobalVariable's first global variable to find a video doorbell stream. It walks
 * username, data, floors, rooms and endpoints. An endpoint of type VDB whose properties.extension
 * equals the "sip_caller" extra supplies properties.url, which is passed to IncomingCallFragment.
 * Without a match, parseable data or an intent, the fragment gets an empty URL instead. Back
 * returns to HomeActivity.
 */
package com.privelor.auramaster.ui.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.IncomingCallFragment;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.service.SipService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class IncomingCallActivity extends AppCompatActivity {

    private static final String TAG = IncomingCallActivity.class.getSimpleName();
    private VLCVideoLayout videoLayout;
    private int mWidth, mHeight;
    private ViewGroup.LayoutParams videoParams;
    private SurfaceHolder mSurfaceholder;

    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;
    private Media media;
    private static boolean USE_TEXTURE_VIEW = false;
    private static boolean ENABLE_SUBTITLES = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the activity appear over the lock screen, dismiss the keyguard,
        // turn the screen on and keep it on while the call is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_incoming_call);

        // The call is answered before the caller lookup runs, so answering does not wait for the
        // JSON scan or for a stream to be found.
        SipService.answerIncomingCall();

        Intent intent = getIntent();
        // found is set only together with the break after loading the matched fragment. This means
        // a JSONException after a partial scan still leads to the empty-URL fragment below.
        boolean found = false;
        if (intent != null) {
            String callerExtension = intent.getStringExtra("sip_caller");
            // A null value skips the scan entirely and falls through to the empty-URL fragment.
            String globalVar1 = ReadGlobalVariable.getInstance().getGlobalVar1();
            if (globalVar1 != null) {
                try {
                    JSONObject jsonObject = new JSONObject(globalVar1);

                    // Every level is looked up again from the root on each pass; a floor without
                    // rooms or a room without endpoints is skipped, and a missing key at any other
                    // level throws and ends the whole scan.
                    scan:
                    for (int i = 0; i < jsonObject.getJSONArray("username").length(); i++) {
                        for (int j = 0; j < jsonObject.getJSONArray("username").getJSONObject(i)
                                .getJSONObject("data").getJSONArray("floors").length(); j++) {
                            for (int k = 0; k < lengthOf(jsonObject.getJSONArray("username").getJSONObject(i)
                                    .getJSONObject("data").getJSONArray("floors").getJSONObject(j)
                                    .optJSONArray("rooms")); k++) {
                                for (int l = 0; l < lengthOf(jsonObject.getJSONArray("username")
                                        .getJSONObject(i).getJSONObject("data")
                                        .getJSONArray("floors").getJSONObject(j)
                                        .getJSONArray("rooms").getJSONObject(k)
                                        .optJSONArray("endpoints")); l++) {
                                    String type = jsonObject.getJSONArray("username")
                                            .getJSONObject(i).getJSONObject("data")
                                            .getJSONArray("floors").getJSONObject(j)
                                            .getJSONArray("rooms").getJSONObject(k)
                                            .getJSONArray("endpoints").getJSONObject(l)
                                            .getString("type");
                                    Log.i(TAG, "onCreate: " + type);
                                    // The type check ignores case, so "vdb" and "VDB" both
                                    // qualify.
                                    if (jsonObject.getJSONArray("username").getJSONObject(i)
                                            .getJSONObject("data").getJSONArray("floors")
                                            .getJSONObject(j).getJSONArray("rooms").getJSONObject(k)
                                            .getJSONArray("endpoints").getJSONObject(l)
                                            .getString("type").equalsIgnoreCase("VDB")) {
                                        String vdb_ext = jsonObject.getJSONArray("username")
                                                .getJSONObject(i).getJSONObject("data")
                                                .getJSONArray("floors").getJSONObject(j)
                                                .getJSONArray("rooms").getJSONObject(k)
                                                .getJSONArray("endpoints").getJSONObject(l)
                                                .getJSONObject("properties").getString("extension");
                                        // The extension comparison is case-sensitive and exact. If
                                        // the "sip_caller" extra is null, equals returns false and
                                        // no endpoint matches. For example, caller "201" matches
                                        // an endpoint with extension "201" and loads its url.
                                        if (vdb_ext.equals(callerExtension)) {
                                            String rtsp_url = jsonObject.getJSONArray("username")
                                                    .getJSONObject(i).getJSONObject("data")
                                                    .getJSONArray("floors").getJSONObject(j)
                                                    .getJSONArray("rooms").getJSONObject(k)
                                                    .getJSONArray("endpoints").getJSONObject(l)
                                                    .getJSONObject("properties").getString("url");
                                            Log.i(TAG, "INCOMING_CALL: " + rtsp_url);
                                            loadFragment(IncomingCallFragment.newInstance(rtsp_url),
                                                    "IncomingCallFragment");
                                            found = true;
                                            // This break leaves the whole scan, so only the first
                                            // match adds a fragment.
                                            break scan;
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers every path that loads no doorbell stream, so exactly one fragment is added during
        // onCreate.
        if (!found) {
            Log.i(TAG, "INCOMING_CALL: not vdb ");
            loadFragment(IncomingCallFragment.newInstance(""),
                    "IncomingCallFragment");
        }

    }

    /**
     * Adds the fragment to R.id.row1 on top of any fragment already there and records the
     * transaction on the back stack under the tag.
     */
    private void loadFragment(Fragment requiredFragment, String tag) {

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Bundle bundle = new Bundle();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.add(R.id.row1, requiredFragment);
        fragmentTransaction.commit();
    }

    /**
     * Lets the scan treat a missing optional array as empty, giving zero iterations instead of an
     * exception.
     */
    private static int lengthOf(JSONArray array) {
        return array == null ? 0 : array.length();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the superclass handles the press, HomeActivity is started, so leaving the call
        // screen always opens the home screen.
        startActivity(new Intent(this, HomeActivity.class));
    }
}
