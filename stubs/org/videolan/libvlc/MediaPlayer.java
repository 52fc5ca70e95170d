// Stand-in for org.videolan.libvlc.MediaPlayer (org.videolan.android:libvlc-all), whose native libraries
// can't load under Robolectric: a renderer that draws nothing; it keeps the media, the attached video
// layout and whether it plays.
package org.videolan.libvlc;

import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    private final LibVLC libVLC;
    private Media media;
    private VLCVideoLayout videoLayout;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    /** The real second parameter is a DisplayManager; the app passes null. */
    public void attachViews(VLCVideoLayout surfaceFrame, Object displayManager, boolean subtitles, boolean textureView) {
        videoLayout = surfaceFrame;
    }

    public void detachViews() {
        videoLayout = null;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play() {
        playing = media != null;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        media = null;
    }
}
