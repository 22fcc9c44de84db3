// Stand-in for ExoMedia's VideoView (ExoMedia 4 is not served; 5 needs AndroidX): it hands the
// playing on to the platform's android.widget.VideoView and its events on to the given listeners.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import player.VideoScaleType;
import playerevents.CompletionListener;
import playerevents.ErrorListener;
import playerevents.PreparedListener;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView player;
    private final VideoControls controls;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controls = new VideoControls(context);
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public VideoControls getVideoControls() {
        return controls;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void reset() {
        player.stopPlayback();
    }

    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }

    /**
     * Does nothing here, so sizing follows the platform VideoView's own measuring; ExoMedia's
     * VideoView uses this flag to decide whether to measure by the video's aspect ratio.
     */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }

    /**
     * The scale type is ignored in this stub, unlike ExoMedia, which applies it to the video
     * surface.
     */
    public void setScaleType(VideoScaleType scaleType) {
    }

    public void setOnPreparedListener(final PreparedListener listener) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                listener.onPrepared();
            }
        });
    }

    public void setOnErrorListener(final ErrorListener listener) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return listener.onError(new Exception("MediaPlayer error " + what + ", " + extra));
            }
        });
    }

    public void setOnCompletionListener(final CompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                listener.onCompletion();
            }
        });
    }
}
