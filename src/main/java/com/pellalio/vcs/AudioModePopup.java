/*
 * Shows a drop-down list of audio outputs, marks the one in use with an indicator icon and, on a
 * tap, asks the presenter to switch output. The constructor inflates the popup layout, caches its
 * rows, icons and headset label, and wires one click listener per row. Each listener goes through
 * the shared presenter, then updates the icons via setRoute and dismisses the popup. showAt and
 * refreshRoute re-read the current device from the presenter so the marks match it.
 * updateHeadsetLabel renames the headset row from the set of available devices.
 */
package com.pellalio.vcs;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellalio.vcs.util.audioRouter.AudioRouterManager;
import com.ys7.ezm.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Popup for choosing audio output mode (bluetooth, headset, speaker)
 */
public class AudioModePopup extends PopupWindow {

    private LinearLayout bluetoothBtn, speakerBtn, headsetBtn;
    private ImageView speakerIV, headsetIV, bluetoothIv;
    private TextView headsetTv;
    /**
     * Read by every click handler and by showAt and refreshRoute. The handlers tolerate null; the
     * other two dereference it directly, so a presenter must be supplied before calling them.
     */
    private ConferencePresenter audioController;

    public AudioModePopup(Context context, ConferencePresenter audioController) {
        super(context);
        this.audioController = audioController;
        // Inflated without a parent, so layout attributes on the layout's root element are
        // dropped; showAt sets the width explicitly instead.
        View v = LayoutInflater.from(context).inflate(R.layout.ys_mt_popup_audio_mode_choose, null);
        setContentView(v);

        bluetoothBtn = (LinearLayout) v.findViewById(R.id.llBluetooth);
        headsetBtn = (LinearLayout) v.findViewById(R.id.llHeadset);
        speakerBtn = (LinearLayout) v.findViewById(R.id.llSpeaker);

        speakerIV = (ImageView) v.findViewById(R.id.ivSpeakerUse);
        headsetIV = (ImageView) v.findViewById(R.id.ivHeadsetUse);
        bluetoothIv = (ImageView) v.findViewById(R.id.ivBluetoothUse);

        headsetTv = (TextView) v.findViewById(R.id.tvHeadset);

        bluetoothBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no presenter a tap does nothing at all: the icons are left unchanged and
                // the popup stays open.
                if (audioController != null) {
                    audioController.setAudioOutputDevice(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET);
                    setRoute(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET);
                    dismiss();
                }
            }
        });

        speakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioController != null) {
                    audioController.setAudioOutputDevice(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
                    setRoute(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
                    dismiss();
                }
            }
        });

        headsetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioController != null) {
                    // The headset row always requests EARPIECE. WIRED_EARPHONE is only displayed,
                    // through setRoute or updateHeadsetLabel, and is never requested from this
                    // popup.
                    audioController.setAudioOutputDevice(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
                    setRoute(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
                    dismiss();
                }
            }
        });
    }

    /**
     * Shows exactly one of the three indicator icons for the given type. The other two become
     * INVISIBLE, which keeps their space, so the rows do not shift.
     */
    private void setRoute(AudioRouterManager.AudioOutputDeviceType s) {
        switch (s) {
            case BLUETOOTH_HEADSET:
                bluetoothIv.setVisibility(View.VISIBLE);
                speakerIV.setVisibility(View.INVISIBLE);
                headsetIV.setVisibility(View.INVISIBLE);
                break;
            // EARPIECE and WIRED_EARPHONE share the headset icon; they differ only in the label
            // written to the headset row.
            case EARPIECE:
                bluetoothIv.setVisibility(View.INVISIBLE);
                speakerIV.setVisibility(View.INVISIBLE);
                headsetIV.setVisibility(View.VISIBLE);
                headsetTv.setText(R.string.ys_mt_mediacall_headphone);
                break;
            case WIRED_EARPHONE:
                bluetoothIv.setVisibility(View.INVISIBLE);
                speakerIV.setVisibility(View.INVISIBLE);
                headsetIV.setVisibility(View.VISIBLE);
                headsetTv.setText(R.string.ys_mt_mediacall_wired_earphone);
                break;
            case SPEAKER:
            // Any enum value not matched above falls back to marking the speaker row.
            default:
                bluetoothIv.setVisibility(View.INVISIBLE);
                speakerIV.setVisibility(View.VISIBLE);
                headsetIV.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Checks only the map keys. If WIRED_EARPHONE is present the label becomes the wired-earphone
     * text; otherwise it is the headphone text. For example, keys {SPEAKER, WIRED_EARPHONE} pick
     * the wired text. An empty map picks the headphone text, and a null map throws.
     */
    public void updateHeadsetLabel(HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> devices) {
        boolean hasWiredEarphone = false;
        for (Map.Entry<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> e : devices.entrySet()) {
            if (e.getKey() == AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE) {
                hasWiredEarphone = true;
                break;
            }
        }
        if (hasWiredEarphone) {
            headsetTv.setText(R.string.ys_mt_mediacall_wired_earphone);
        } else {
            headsetTv.setText(R.string.ys_mt_mediacall_headphone);
        }
    }

    public void refreshRoute() {
        setRoute(audioController.getAudioOutputDevice());
    }

    /**
     * Syncs the indicator icons with the presenter before showing, so a reused popup opens with
     * the correct mark even if the route changed elsewhere.
     */
    public void showAt(View anchor) {
        setRoute(audioController.getAudioOutputDevice());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(anchor.getContext().getDrawable(R.drawable.ezm_bg_audio_mode_pop));
        showAsDropDown(anchor, 0, 0, Gravity.START);
    }
}
