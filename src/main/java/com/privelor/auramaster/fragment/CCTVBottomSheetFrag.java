/*
 * Plays a camera stream in a bottom sheet. The endpoint arrives as a Parcelable argument through
 * newInstance and is read in onCreate. onCreateView creates the LibVLC instance and its
 * MediaPlayer. onResume attaches the video layout, builds a Media from the endpoint's url and
 * starts playback. onPause stops and detaches, and onDestroy releases the player and the LibVLC
 * instance. A missing or empty url, or any exception while starting, leaves the status showing the
 * no-stream text.
 */
package com.privelor.auramaster.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Plays the live RTSP stream of a camera that CCTVFragment added. The endpoint's "url"
 * (rtsp://user:password@ip/path) is played with LibVLC while the sheet is in the foreground.
 */
public class CCTVBottomSheetFrag extends BottomSheetDialogFragment {

    private static final String TAG = "CCTVBottomSheetFrag";
    private static final String ARG_ENDPOINT = "endpoint";
    /**
     * Passed to attachViews: false draws video on a SurfaceView rather than a TextureView.
     */
    private static final boolean USE_TEXTURE_VIEW = false;
    /**
     * Passed to attachViews: false adds no subtitle surface.
     */
    private static final boolean ENABLE_SUBTITLES = false;

    private Endpoints endpoint;
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
    private VLCVideoLayout videoLayout;
    private TextView status;

    public CCTVBottomSheetFrag() {
        // Required empty public constructor
    }

    /**
     * Stores the endpoint in the arguments Bundle, so onCreate can read it again when the fragment
     * is recreated.
     */
    public static CCTVBottomSheetFrag newInstance(Endpoints endpoint) {
        CCTVBottomSheetFrag fragment = new CCTVBottomSheetFrag();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ENDPOINT, endpoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the dialog is built, which is when setStyle has effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            endpoint = getArguments().getParcelable(ARG_ENDPOINT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cctv_bottom_sheet, container, false);
        TextView name = view.findViewById(R.id.cctv_title);
        videoLayout = view.findViewById(R.id.cctv_video);
        status = view.findViewById(R.id.cctv_status);
        // Without an endpoint the title keeps the layout's text.
        if (endpoint != null) {
            name.setText(endpoint.getName());
        }
        ArrayList<String> options = new ArrayList<>();
        // These two options tell VLC not to drop or skip frames that arrive late.
        options.add("--no-drop-late-frames");
        options.add("--no-skip-frames");
        // RTSP over TCP rather than UDP.
        options.add("--rtsp-tcp");
        mLibVLC = new LibVLC(requireContext(), options);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null endpoint is treated like a missing url.
        String url = endpoint == null ? null : endpoint.getUrl();
        if (url == null || url.isEmpty()) {
            status.setText(R.string.cctv_no_stream);
            return;
        }
        // Views are attached only when there is a url to play.
        mMediaPlayer.attachViews(videoLayout, null, ENABLE_SUBTITLES, USE_TEXTURE_VIEW);
        try {
            Uri uri = Uri.parse(url);
            Media media = new Media(mLibVLC, uri);
            // Hardware decoding is enabled but not forced, so VLC can fall back to software
            // decoding.
            media.setHWDecoderEnabled(true, false);
            // Sets a 150 ms network buffer for this media.
            media.addOption(":network-caching=150");
            mMediaPlayer.setMedia(media);
            // The player keeps its own reference to the media.
            media.release();
            mMediaPlayer.play();
            // The address without the user and password.
            status.setText(getString(R.string.cctv_playing, uri.getHost() + (uri.getPath() == null ? "" : uri.getPath())));
        } catch (Exception e) {
            // Any failure from parsing, building the media or starting playback ends here and
            // falls back to the no-stream status.
            Log.e(TAG, "onResume: ", e);
            status.setText(R.string.cctv_no_stream);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping and detaching on each pause means the next onResume starts again from a fresh
        // Media.
        mMediaPlayer.stop();
        mMediaPlayer.detachViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player goes before the LibVLC instance it was made from.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (mLibVLC != null) {
            mLibVLC.release();
        }
    }
}
