/*
 * Requests and gives up system audio focus for either voice communication or media playback. It
 * uses the stream-based API below Android 8.0 and an AudioFocusRequest from 8.0 on.
 * requestAudioFocus builds a fresh internal listener and, on 8.0 and later, a request object.
 * releaseAudioFocus abandons whichever of the two fits the SDK level, then clears both along with
 * the forwarded listener. Focus changes are logged and passed on to the listener given to
 * setFocusChangeListener, which is dropped on release.
 */
package com.pellalio.vcs.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.pellalio.vcs.constants.AudioType;

public class AudioFocusManager {

    private AudioManager mAudioManager;

    private AudioFocusRequest audioFocusRequest;

    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    private Context context;

    private AudioManager.OnAudioFocusChangeListener otherFocusChangeListener;

    public AudioFocusManager(Context context) {
        // Holds null if the service is unavailable, in which case both focus methods return -1
        // without touching it.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public int requestAudioFocus(AudioType audioType) {
        if (mAudioManager == null) return -1;
        // A new listener is made on each request and replaces the one a later release would
        // abandon. It reads otherFocusChangeListener when a change arrives, so a listener set
        // after the request still receives changes.
        focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                VcsLogUtil.getInstance().log("AudioFocusManager   focusChange:" + focusChange);
                if(otherFocusChangeListener!=null){
                    otherFocusChangeListener.onAudioFocusChange(focusChange);
                }
            }
        };
        // Below 8.0 focus is a permanent gain on the voice-call or music stream; from 8.0 it is a
        // transient gain described by usage and content-type attributes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (audioType == AudioType.COMMUNICATION) {
                return mAudioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                return mAudioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } else {
            AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (audioType == AudioType.COMMUNICATION) {
                builder.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build());
            } else {
                builder.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
            }
            // With delayed gain accepted, the request can return AUDIOFOCUS_REQUEST_DELAYED, and
            // the grant then arrives later through the listener.
            builder.setAcceptsDelayedFocusGain(true);
            builder.setOnAudioFocusChangeListener(focusChangeListener);

            audioFocusRequest = builder.build();
            try {
                return mAudioManager.requestAudioFocus(audioFocusRequest);
            } catch (Exception e) {
                // Any failure from the system call reaches the caller as an unchecked exception
                // rather than a result code.
                throw new RuntimeException(e);
            }
        }
    }

    public int releaseAudioFocus() {
        if (mAudioManager == null) return -1;
        // Stays -1 when there is nothing to abandon for the running SDK level, such as a release
        // without a prior request.
        int result = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (focusChangeListener != null) {
                result = mAudioManager.abandonAudioFocus(focusChangeListener);
            }
        } else {
            if (audioFocusRequest != null) {
                result = mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        }
        // Cleared on every path past the null check, so a second release returns -1 and the
        // forwarded listener must be set again before the next request.
        focusChangeListener = null;
        audioFocusRequest = null;
        otherFocusChangeListener = null;
        return result;
    }

    public void setFocusChangeListener(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        this.otherFocusChangeListener = focusChangeListener;
    }
}
