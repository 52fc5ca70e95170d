/*
 * Shows an incoming call as a bottom sheet that cannot be swiped away, with answer and reject
 * buttons and a live video stream played through LibVLC from the URI passed as the argument. A
 * broadcast with action "CALL_ENDED" finishes the host activity; the receiver is registered when
 * the view is built and unregistered in onDestroy. The player is created in onCreateView, plays in
 * onResume, stops and detaches in onPause, and is released together with LibVLC in onDestroy, so
 * onCreateView must run before any of those.
 */
package com.privelor.auramaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.service.SipService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Objects;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class IncomingCallFragment extends BottomSheetDialogFragment {
    private String mParam2;
    /**
     * Action broadcast by the reject button.
     */
    private static final String HANG_UP = "com.privelor.auramaster.HANG_UP";
    private static final String TAG = IncomingCallFragment.class.getSimpleName();
    private static final String ARG_PARAM2 = "param2";
    ImageView lock;


    private SharedPreferences sharedPref;

    /**
     * Passed to attachViews: render to a surface rather than a texture view, with subtitles on.
     */
    private static boolean USE_TEXTURE_VIEW = false;
    private static boolean ENABLE_SUBTITLES = true;
    private VLCVideoLayout videoLayout;

    private MediaPlayer mMediaPlayer = null;
    private LibVLC mLibVLC = null;
    private BroadcastReceiver broadcastReceiver;
    public IncomingCallFragment() {
        // Required empty public constructor
    }


    public static IncomingCallFragment newInstance(String param2) {
        IncomingCallFragment fragment = new IncomingCallFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param2);
        Log.i(TAG, "newInstance: " + param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CALL_ENDED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ends the whole host activity, not only this sheet.
                requireActivity().finish();
            }
        };
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Paired with the unregister call in onDestroy.
        requireContext().registerReceiver(broadcastReceiver, intentFilter);

        try {
            // When the sheet appears, its peek height is set to the content's height so it opens
            // fully, and hiding is turned off so it cannot be dragged away; a missing dialog makes
            // requireNonNull throw, which is caught and leaves the default behaviour.
            Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                CoordinatorLayout bottomSheetInternal = d.findViewById(R.id.bottom_s);
                ConstraintLayout constraintLayout = d.findViewById(R.id.bottom_ux);
                BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior = BottomSheetBehavior.from(constraintLayout);
                bottomSheetBehavior.setHideable(false);
                if (bottomSheetInternal != null) {
                    BottomSheetBehavior.from((View) bottomSheetInternal.getParent()).setPeekHeight(constraintLayout.getHeight());
                    bottomSheetBehavior.setPeekHeight(constraintLayout.getHeight() + 20);

                    bottomSheetInternal.getParent().requestLayout();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        view = inflater.inflate(R.layout.fragment_incoming_call, container, false);

        videoLayout = view.findViewById(R.id.videoLayout);

        lock = view.findViewById(R.id.lock_image);

        // Used only for closeNotification; answering goes through a static method.
        SipService sipService = new SipService();
        view.findViewById(R.id.answer).setOnClickListener(view1 -> {
            SipService.answerIncomingCall();
            sipService.closeNotification();
            // Hidden after use so the same call cannot be answered twice.
            view1.setVisibility(View.INVISIBLE);
        });

        view.findViewById(R.id.reject).setOnClickListener(view1 -> {
            Intent i = new Intent();
            i.setAction(HANG_UP);
            requireContext().sendBroadcast(i);
            // After the hang-up broadcast is sent, the home screen is opened.
            startActivity(new Intent(requireActivity(), HomeActivity.class));
        });

        // Standard VLC options: keep late frames, never skip frames, carry RTSP over TCP, and log
        // verbosely.
        final ArrayList<String> args = new ArrayList<>();
        args.add("--no-drop-late-frames");
        args.add("--no-skip-frames");
        args.add("--rtsp-tcp");
        args.add("-vvv");
        mLibVLC = new LibVLC(requireContext(), args);

        mMediaPlayer = new MediaPlayer(mLibVLC);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

         // Nothing plays without a stream URI; TextUtils.isEmpty also treats null as empty.
         if (mParam2 != null && !TextUtils.isEmpty(mParam2)) {
            mMediaPlayer.attachViews(videoLayout, null, ENABLE_SUBTITLES, USE_TEXTURE_VIEW);
            try {
                String mrl = "rtsp" + "://" + "admin" + ":" + "PASSWORD_PLACEHOLDER" + "@" + "192.168.0.151:554/Streaming/Channels/101";
                Uri uri = Uri.parse(mParam2);
                Log.i(TAG, "onResume:  " + mParam2);
                Media vlc_tut = new Media(mLibVLC, uri);
                // Hardware decoding is enabled but not forced, so the player can fall back to
                // software.
                vlc_tut.setHWDecoderEnabled(true, false);
                // A 150 ms network cache together with the clock settings keeps latency low.
                vlc_tut.addOption(":network-caching=150");
                vlc_tut.addOption(":clock-jitter=0");
                vlc_tut.addOption(":clock-synchro=0");
                mMediaPlayer.setMedia(vlc_tut);
                // The player keeps its own reference to the media, so the local one can be
                // released before play.
                vlc_tut.release();
                mMediaPlayer.play();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops and the views detach on every pause; onResume attaches them and starts
        // again.
        mMediaPlayer.stop();
        mMediaPlayer.detachViews();
    }

    @Override
    public void onDestroy() {
        // Unregistered while the context is still reachable; the player is released before the
        // LibVLC instance it was built from.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
        mMediaPlayer.release();
        mLibVLC.release();

    }


}
