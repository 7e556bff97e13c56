/*
 * Picks and applies the audio route for a voice session: loudspeaker, earpiece or wired headset,
 * or Bluetooth SCO. It reports each choice to an IAudioModeListener. The constructor snapshots the
 * system's mode, speakerphone and mute state and subscribes to call-state changes. start() takes
 * audio focus, enters MODE_IN_COMMUNICATION, registers a broadcast receiver for Bluetooth,
 * headset-plug and phone events, and applies the route found by detectAudioRoute through
 * updateAudioRoute. handleIntent turns such broadcast intents into message codes posted on a
 * WeakHandler built around handlerCallback, changeMode switches routes on request, and flags such
 * as scoActive, speakerOn, headsetOn, wiredHeadset and profileConnected are shared by all these
 * paths.
 */
package com.norbeza.android.audioHelper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbeza.android.InterfaceHelper.IAudioModeListener;
import com.norbeza.android.PauseCallback;
import com.norbeza.android.SinkHolder;
import com.norbeza.android.VCS_EVENT_TYPE;
import com.norbeza.android.WeakHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AudioRouteManager implements AudioRouteMarker, AudioRouteCallback {
    /**
     * Created with the object and wrapped by the WeakHandler in the constructor; the message codes
     * posted by handleIntent go to the handler built around it.
     */
    public final MyHandlerCallback handlerCallback = new MyHandlerCallback(this);
    public Context context = null;
    public AudioStateListener listener;
    public AudioManager audioManager = null;

    /**
     * Snapshot taken in the constructor and written back by stop(); if the constructor got no
     * AudioManager these defaults (normal mode, speaker off, mic unmuted) stay and are what stop()
     * restores.
     */
    public int originalMode = AudioManager.MODE_NORMAL;
    public boolean originalSpeakerphone = false;
    public boolean originalMicMute = false;

    /**
     * Every use casts this to SinkHolder and writes through its sink, so any value set here must
     * be a SinkHolder; null turns all route logging off.
     */
    public AudioCallback logger = null;

    /**
     * Replaced with a new listener on every start(); releaseAudioFocus does nothing while it is
     * null, on every API level.
     */
    public AudioFocusListener focusListener = null;
    /**
     * Built once, on API 26 and later, by the first start() that finds it null, and reused
     * afterwards, so it keeps the focus listener of that first start.
     */
    public AudioFocusRequest focusRequest = null;
    /**
     * Last EXTRA_SCO_AUDIO_STATE acted on in handleIntent's SCO branch; a repeat of the same state
     * is ignored there.
     */
    public int lastScoState = -1;

    public PhoneCallStateListener phoneStateListener = null;
    /**
     * Registered in start() with intentFilter; it gets this manager in its player field and loses
     * it in stop().
     */
    public AudioBroadcastReceiver headsetReceiver = null;
    /**
     * Also marks that filter and receiver are built: start() only rebuilds them while this is
     * null, and stop() sets it back to null.
     */
    public IntentFilter intentFilter = null;
    public WeakHandler handler = null;

    public AudioRouteManager(Context context, AudioStateListener listener) {
        this.context = context;
        this.listener = listener;
        // getSystemService may return null; then the snapshot and initial settings below are
        // skipped and the fields keep their defaults.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // 记录系统原有的音频状态, stop() 时恢复
            originalMode = audioManager.getMode();
            originalSpeakerphone = audioManager.isSpeakerphoneOn();
            originalMicMute = audioManager.isMicrophoneMute();
            // Until start() switches to communication mode, the session sits in normal mode with
            // the loudspeaker on.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            try {
                if (context != null) {
                    // Volume keys are pointed at the music stream only when the context is an
                    // Activity; other contexts go straight to the volume step.
                    if (context instanceof Activity) {
                        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    }
                    // Reads the current music volume and writes the same value back with flags 0,
                    // so no volume UI is shown; any exception here is printed and ignored.
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        scoActive = false;
        headsetOn = false;
        speakerOn = false;
        // stop() removes every pending message from this handler, and handleIntent posts to it
        // without a null check, so it must exist before any broadcast is handled.
        handler = new WeakHandler(handlerCallback);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneCallStateListener oldListener = phoneStateListener;
        if (oldListener != null) {
            oldListener.player = null;
            if (telephonyManager != null) {
                telephonyManager.listen(oldListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = null;
        }
        // The listener keeps a back reference in player; stop() clears that reference and
        // unregisters the listener.
        PhoneCallStateListener newListener = new PhoneCallStateListener();
        phoneStateListener = newListener;
        newListener.player = this;
        try {
            // From Android 12 the call-state listener is registered only when READ_PHONE_STATE is
            // granted; without it no call-state events arrive and no error is raised.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } else {
                telephonyManager.listen(newListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // 20480: 外放, 20481: 听筒/耳机 (有线耳机时上报 20483), 20482: 蓝牙
    public static void changeMode(AudioRouteManager player, int mode) {
        Log.d(TAG, " changeMode::: " + mode);
        // Applies the route named by mode directly on the given manager without touching speakerOn
        // or headsetOn; codes other than the three cases are ignored.
        switch (mode) {
            case VCS_EVENT_TYPE.SPEAKER_ROUTER: {
                // Leaving Bluetooth for the speaker drops SCO only while a profile is connected
                // and SCO is marked active; the headset case below drops it whenever scoActive is
                // set.
                if (player.profileConnected && player.scoActive) {
                    player.audioManager.setBluetoothScoOn(false);
                    player.audioManager.stopBluetoothSco();
                    player.scoActive = false;
                }
                player.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                player.audioManager.setSpeakerphoneOn(true);
                try {
                    // The cast needs an Activity context; if it throws, the catch prints it and
                    // modeListener is not told, though the audio change above has already been
                    // made.
                    if (player.context != null) {
                        ((Activity) player.context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        if (player.modeListener != null) {
                            player.modeListener.OnAudioModeInfo(VCS_EVENT_TYPE.SPEAKER_ROUTER);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case VCS_EVENT_TYPE.HEADSET_ROUTER: {
                if (player.scoActive) {
                    player.audioManager.setBluetoothScoOn(false);
                    player.audioManager.stopBluetoothSco();
                    player.scoActive = false;
                }
                player.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                player.audioManager.setSpeakerphoneOn(false);
                try {
                    if (player.context != null) {
                        ((Activity) player.context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        if (player.modeListener != null) {
                            // wiredHeadset is whatever the last detectAudioRoute or
                            // updateAudioRoute left, so a plug change not yet detected reports the
                            // previous kind.
                            player.modeListener.OnAudioModeInfo(player.wiredHeadset ? VCS_EVENT_TYPE.LINE_ROUTER : VCS_EVENT_TYPE.HEADSET_ROUTER);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case VCS_EVENT_TYPE.BLUETOOTH_ROUTER: {
                // Without a connected profile, as last seen by detectAudioRoute, a Bluetooth
                // request is ignored.
                if (player.profileConnected) {
                    // Clearing scoActive first keeps the early return in startBluetoothSco
                    // (scoActive and scoAvailable both true) from skipping the request, so SCO is
                    // started even when already marked active.
                    player.scoActive = false;
                    player.startBluetoothSco();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Asks the default adapter, through reflection, whether any device is connected; a missing
     * adapter, missing method, access failure or invocation failure all give false.
     */
    public static boolean isBluetoothConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return false;
        try {
            // getConnectionState 为隐藏接口, 通过反射调用
            Method method = mBluetoothAdapter.getClass().getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            // The reflective result is unboxed to int and compared with
            // BluetoothAdapter.STATE_CONNECTED, so connecting or disconnected states give false.
            if ((Integer) method.invoke(mBluetoothAdapter) == BluetoothAdapter.STATE_CONNECTED) {
                return true;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final String TAG = "kkp";
    public boolean scoActive = false; // sco是否激活
    /**
     * Set by switchToHeadset and cleared by switchToSpeaker and startBluetoothSco.
     */
    public boolean headsetOn = false;
    /**
     * Set by switchToSpeaker and cleared by the headset and SCO switches; updateAudioRoute and the
     * SCO broadcast path also overwrite it.
     */
    public boolean speakerOn = false;
    /**
     * Reset and set only by detectAudioRoute and the wired re-check in updateAudioRoute; decides
     * whether a headset route is reported as LINE_ROUTER.
     */
    public boolean wiredHeadset = false;
    /**
     * Set by detectAudioRoute when the A2DP, HEADSET or HEALTH profile is connected; changeMode
     * needs it for the Bluetooth route and for dropping SCO on the speaker route.
     */
    public boolean profileConnected = false;
    /**
     * True only after start() registered the receiver; stop() unregisters only when it is set.
     */
    public boolean receiverRegistered = false;
    /**
     * Comes from isBluetoothConnected in updateAudioRoute and from SCO broadcasts in handleIntent;
     * start() resets it first.
     */
    public boolean bluetoothConnected = false;
    /**
     * startBluetoothSco returns early only when this and scoActive are both true.
     */
    public boolean scoAvailable = false;
    /**
     * Cleared when start() registers the receiver.
     */
    public boolean idle = true;
    /**
     * Receives every route code sent by the switch methods; stop() sets it to null, so no reports
     * follow a stop.
     */
    public IAudioModeListener modeListener = null;

    /**
     * 音频调控管理开始
     */
    public final void start() {
        // Reset here; updateAudioRoute at the end sets it again from the adapter.
        bluetoothConnected = false;
        if (audioManager != null) {
            audioManager.getMode();
        }
        // Abandons focus held with the previous listener before a new listener replaces it; on API
        // 26+ this uses the stored focusRequest.
        releaseAudioFocus();
        focusListener = new AudioFocusListener(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (audioManager != null) {
                // Below API 26 focus is requested twice with the same listener, once for the music
                // stream and once for the voice-call stream, both as permanent gain.
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
            }
        } else {
            if (focusRequest == null) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                // Transient gain with delayed gain accepted, so the request may return
                // AUDIOFOCUS_REQUEST_DELAYED and the grant then arrives later through the
                // listener.
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(attributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build();
            }
            try {
                // 0, which is AUDIOFOCUS_REQUEST_FAILED, is logged when there is no manager; the
                // result is only logged, never acted on.
                int opResult = audioManager != null ? audioManager.requestAudioFocus(focusRequest) : 0;
                Log.i(TAG, "requestAudioFocus: SDK_INT >= 26 =" + opResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fetches the manager again in case the constructor got none, so focus above may have been
        // skipped while the mode below is still set.
        if (audioManager == null && context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            // Every route switch also sets MODE_IN_COMMUNICATION; the mode set here holds until
            // stop() restores the original.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        // The mic is unmuted for the session; stop() puts back the snapshot mute state.
        if (audioManager != null && audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            if (headsetReceiver == null) {
                // An existing receiver object is reused; only its back reference is refreshed.
                headsetReceiver = new AudioBroadcastReceiver();
            }
            headsetReceiver.player = this;
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙状态发生变化
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//蓝牙通道已连接
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//蓝牙通道已断开
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);//蓝牙适配器的连接状态已更改
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//绑定状态已更改
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED); //设备连接状态
            intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED); //表示音频播放状态变化
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        }

        // With a context, the receiver is registered, the session is marked active, the listener
        // is unpaused and the route is applied once; later device changes arrive as broadcasts.
        if (context != null) {
            context.registerReceiver(headsetReceiver, intentFilter);
            receiverRegistered = true;
            idle = false;
            // listener must also implement PauseCallback or this cast throws.
            if (listener != null) {
                ((PauseCallback) listener).setPaused(false);
            }
            this.updateAudioRoute();
            return;
        }
        // Without a context nothing was registered; stop() then only clears handler messages and
        // modeListener before returning early.
        receiverRegistered = false;
        stop();
    }

    public final void stop() {
        // Dropping pending messages keeps a queued 2000, 2001, 3001 or 4000 from switching routes
        // after teardown.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        modeListener = null;
        // Without a context or manager nothing else is undone, and the call-state listener and
        // receiver stay as they are.
        if (context == null) {
            return;
        }
        if (audioManager == null) {
            return;
        }
        try {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // LISTEN_NONE unregisters the call-state listener; its back reference is cleared
                // right after.
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (phoneStateListener != null) {
            phoneStateListener.player = null;
            phoneStateListener = null;
        }
        // Unregisters only what start() registered; dropping the receiver together with
        // intentFilter at the end lets a later start() build fresh ones.
        if (receiverRegistered && intentFilter != null) {
            headsetReceiver.player = null;
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
        if (this.logger != null) {
            // Logs the mode that is about to be restored.
            String mode = "system mode = " + originalMode;
            ((SinkHolder) this.logger).sink.trackPrintf(mode);
        }
        // 恢复系统原有的音频状态
        if (audioManager.isSpeakerphoneOn() != originalSpeakerphone) {
            audioManager.setSpeakerphoneOn(originalSpeakerphone);
        }
        if (audioManager != null
                && audioManager.isMicrophoneMute() != originalMicMute) {
            audioManager.setMicrophoneMute(originalMicMute);
        }
        audioManager.setMode(originalMode);

        releaseAudioFocus();
        // SCO is stopped only when BluetoothScoHelper reports it active for this context;
        // scoActive itself is neither read nor reset here.
        if (BluetoothScoHelper.isScoActive(context)) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
        releaseAudioFocus();
        // With context and manager gone, startBluetoothSco, switchToHeadset, switchToSpeaker and
        // stopBluetoothSco do nothing, and a further start() only runs stop() again.
        listener = null;
        context = null;
        audioManager = null;
        intentFilter = null;
        logger = null;
    }

    public final void startBluetoothSco() {
        if (audioManager == null) {
            return;
        }
        if (this.logger != null) {
            ((SinkHolder) this.logger).sink.trackPrintf("over to bluetooth 5 true status::" + scoActive + " " + scoAvailable);
        }
        // The early return needs both flags; with scoActive true but scoAvailable false, SCO is
        // started again.
        if (scoActive == true && scoAvailable == true) return;
        if (this.logger != null) {
            ((SinkHolder) this.logger).sink.trackPrintf("startBluetoothSco" + audioManager);
        }
        if (audioManager != null) {
            // Flags are cleared before the attempt, so if any call below throws, scoActive stays
            // false.
            scoActive = false;
            speakerOn = false;
            headsetOn = false;
            try {
                // Mode first, then SCO start, SCO routing and speaker off; scoActive becomes true
                // only when all four calls return.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                audioManager.setSpeakerphoneOn(false);
                scoActive = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The listener hears BLUETOOTH_ROUTER even if the SCO calls above failed; a
                // non-Activity context makes the cast throw and skips the notification.
                if (context != null) {
                    ((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                    if (modeListener != null) {
                        modeListener.OnAudioModeInfo(VCS_EVENT_TYPE.BLUETOOTH_ROUTER);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void switchToHeadset() {
        if (this.logger != null) {
            ((SinkHolder) this.logger).sink.trackPrintf("over to HeadSet");
        }
        if (audioManager != null) {
            headsetOn = true;
            speakerOn = false;
            // stopBluetoothSco acts only when the system reports SCO on, so scoActive is cleared
            // here as well to leave it false in either case.
            if (scoActive) {
                stopBluetoothSco();
                scoActive = false;
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            if (context != null) {
                try {
                    ((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                    if (modeListener != null) {
                        // The listener is told LINE_ROUTER for a wired headset and HEADSET_ROUTER
                        // otherwise, after the earpiece setup above.
                        modeListener.OnAudioModeInfo(wiredHeadset ? VCS_EVENT_TYPE.LINE_ROUTER : VCS_EVENT_TYPE.HEADSET_ROUTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void switchToSpeaker() {
        if (audioManager == null) return;
        if (this.logger != null) {
            ((SinkHolder) this.logger).sink.trackPrintf("change2Speaker over to Speaker::" + speakerOn + " " + audioManager.isSpeakerphoneOn());
        }
        if (scoActive == true) {
            if (this.logger != null) {
                ((SinkHolder) this.logger).sink.trackPrintf("  stopBluetoothSco");
            }
            stopBluetoothSco();
            scoActive = false;
        }
        try {
            if (audioManager != null) {
                // Mode and speaker are set, then set again after the listener has been told, so
                // they are reasserted after the callback.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (audioManager != null) {
                    audioManager.setSpeakerphoneOn(true);
                }
            }
            if (context != null) {
                if (modeListener != null) {
                    modeListener.OnAudioModeInfo(VCS_EVENT_TYPE.SPEAKER_ROUTER);
                    if (audioManager != null) {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setSpeakerphoneOn(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These flags change even when the block above threw.
        speakerOn = true;
        headsetOn = false;
    }

    public final void stopBluetoothSco() {
        // Only acts when the system reports SCO on; otherwise scoActive is left as it is, and
        // callers that need it false clear it themselves.
        if (audioManager != null) {
            boolean bluetoothScoOn = audioManager.isBluetoothScoOn();
            if (this.logger != null) {
                ((SinkHolder) this.logger).sink.trackPrintf("bluetoothScoOn=" + bluetoothScoOn);
            }
            if (bluetoothScoOn) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                // Stays in communication mode after SCO stops, ready for the speaker or earpiece
                // route.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                scoActive = false;
            }
        }
    }

    /**
     * @return 1 有线耳机, 2 蓝牙设备已连接, -1 不支持蓝牙, -2 其他 (外放)
     */
    public final int detectAudioRoute() {
        // Both flags are reset first, so they reflect only this detection; a wired headset wins
        // over Bluetooth and returns before the adapter is queried.
        profileConnected = false;
        wiredHeadset = false;
        try {
            if (audioManager != null && audioManager.isWiredHeadsetOn()) {
                wiredHeadset = true;
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // A device with no Bluetooth adapter returns -1, which updateAudioRoute, like -2,
            // treats as the speaker route.
            return -1;
        }
        // A disabled adapter falls through to -2.
        if (adapter.isEnabled()) {
            // From Android 12 the profiles are queried only with BLUETOOTH_CONNECT granted.
            // Without it Bluetooth is never detected and -2 is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    // A2DP is checked first, then HEADSET, then HEALTH, and the first connected
                    // one gives 2; for example A2DP disconnected and HEADSET connected sets
                    // bluetoothStatus to STATE_CONNECTED, profileConnected becomes true and 2 is
                    // returned.
                    int bluetoothStatus = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
                    int headsetStatus = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                    int healthStatus = adapter.getProfileConnectionState(BluetoothProfile.HEALTH);
                    if (bluetoothStatus != BluetoothProfile.STATE_CONNECTED) {
                        if (headsetStatus == BluetoothProfile.STATE_CONNECTED) {
                            bluetoothStatus = headsetStatus;
                        } else if (healthStatus == BluetoothProfile.STATE_CONNECTED) {
                            bluetoothStatus = healthStatus;
                        } else {
                            bluetoothStatus = -1;
                        }
                    }
                    if (bluetoothStatus != -1) {
                        profileConnected = true;
                        return 2;
                    }
                }
            } else {
                // Same profile check as above, with no runtime permission test before Android 12.
                int bluetoothStatus = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
                int headsetStatus = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                int healthStatus = adapter.getProfileConnectionState(BluetoothProfile.HEALTH);
                if (bluetoothStatus != BluetoothProfile.STATE_CONNECTED) {
                    if (headsetStatus == BluetoothProfile.STATE_CONNECTED) {
                        bluetoothStatus = headsetStatus;
                    } else if (healthStatus == BluetoothProfile.STATE_CONNECTED) {
                        bluetoothStatus = healthStatus;
                    } else {
                        bluetoothStatus = -1;
                    }
                }
                if (bluetoothStatus != -1) {
                    profileConnected = true;
                    return 2;
                }
            }
        }
        return -2;
    }

    public final void releaseAudioFocus() {
        // Fetches the manager if missing, so focus can still be released.
        if (audioManager == null && context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        int opResult;
        // Does nothing until start() has created focusListener, even on API 26+ where focusRequest
        // is what gets abandoned.
        if (audioManager != null && focusListener != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    opResult = audioManager.abandonAudioFocus(focusListener);
                    Log.i(TAG, "releaseAudioFocus: SDK_INT < 26 =" + opResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Abandons with the same request object start() used; if none was built, nothing
                // is abandoned.
                if (focusRequest != null) {
                    opResult = audioManager.abandonAudioFocusRequest(focusRequest);
                    Log.i(TAG, "releaseAudioFocus: SDK_INT >= 26 =" + opResult);
                }
            }
        }
    }

    public final void updateAudioRoute() {
        int audioRoute = detectAudioRoute();

        try {
            if (audioManager != null && audioManager.isWiredHeadsetOn()) {
                wiredHeadset = true;
                audioRoute = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.logger != null) {
            ((SinkHolder) this.logger).sink.trackPrintf("audio info :: " + audioRoute + " " + bluetoothConnected + " blueConnect::" + isBluetoothConnected());
        }
        // Bluetooth routing needs both a connected profile (route 2) and the adapter's reflective
        // connection state; a connected HEADSET profile with isBluetoothConnected false goes to
        // the speaker.
        if (isBluetoothConnected()) {
            bluetoothConnected = true;
        } else bluetoothConnected = false;
        // Route 1 gives the headset, route 2 with a connected adapter gives SCO, and route 2
        // without it, -1 and -2 give the speaker; speakerOn is set again after each switch.
        if (audioRoute == 1) { //耳机
            switchToHeadset();
        } else if (audioRoute == 2) {
            if (bluetoothConnected == true) {
                startBluetoothSco();
                speakerOn = false;
            } else {
                switchToSpeaker();
                speakerOn = true;
            }
        } else {
            switchToSpeaker();
            speakerOn = true;
        }
    }

    // 消息码: 2000 有线耳机/插入, 2001 拔出, 3001 外放, 4000 蓝牙
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    // The state extra is read with default 2, so 0 posts 2001, 1 posts 2000, and
                    // any other value posts nothing.
                    if (intent.getIntExtra("state", 2) == 0) {
                        Message msg = new Message();
                        msg.what = 2001;
                        handler.sendMessage(msg);
                        if (this.logger != null) {
                            ((SinkHolder) this.logger).sink.trackPrintf("line OUT ");
                        }
                    } else if (intent.getIntExtra("state", 2) == 1) {
                        if (this.logger != null) {
                            ((SinkHolder) this.logger).sink.trackPrintf("line IN ");
                        }
                        Message msg = new Message();
                        msg.what = 2000;
                        handler.sendMessage(msg);
                    }
                }
            } else {
                // Adapter and profile state extras default to 0 when absent; the previous-state
                // value is read and discarded.
                int bluetoothAdapterStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                int bluetoothHeadStatus = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, 0);
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int deviceType;
                // deviceType is the device's major class only when the adapter state extra is
                // STATE_CONNECTED and a device is attached; otherwise, or on any exception, it is
                // -1, which sends non-SCO intents to the route re-detection branch below.
                if (bluetoothAdapterStatus == BluetoothAdapter.STATE_CONNECTED && btDevice != null) {
                    try {
                        // From Android 13 the class is read only with BLUETOOTH_CONNECT granted,
                        // otherwise deviceType is -1; the getName results are discarded.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            btDevice.getName();//获取设备名称
                            deviceType = btDevice.getBluetoothClass().getMajorDeviceClass();//获取设备类型
                        } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "-----------0000--------------");
                            btDevice.getName();//获取设备名称
                            deviceType = btDevice.getBluetoothClass().getMajorDeviceClass();//获取设备类型
                        } else {
                            deviceType = -1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceType = -1;
                    }
                } else {
                    deviceType = -1;
                }
                int headsetState;
                boolean headsetConnected;
                boolean headsetStateChanged;
                // Bond changes are only logged and leave every route variable neutral.
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                        if (this.logger != null) {
                            ((SinkHolder) this.logger).sink.trackPrintf("正在配对");
                        }
                    } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        if (this.logger != null) {
                            ((SinkHolder) this.logger).sink.trackPrintf("配对");
                        }
                    } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        if (this.logger != null) {
                            ((SinkHolder) this.logger).sink.trackPrintf("取消");
                        }
                    }
                    headsetState = 0;
                    headsetConnected = false;
                    headsetStateChanged = false;
                } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    if (this.logger != null) {
                        ((SinkHolder) this.logger).sink.trackPrintf(BluetoothDevice.ACTION_ACL_CONNECTED + "====");
                    }
                    // Set to a value other than -1, so ACL_CONNECTED passes the first test below
                    // and fails the inner one; with headsetStateChanged false it changes no route.
                    deviceType = 1024;
                    headsetState = 0;
                    headsetConnected = false;
                    headsetStateChanged = false;
                } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    //监听蓝牙耳机连接与断开的广播
                    bluetoothHeadStatus = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    headsetConnected = bluetoothHeadStatus == BluetoothProfile.STATE_CONNECTED;
                    if (this.logger != null) {
                        ((SinkHolder) this.logger).sink.trackPrintf(" CONNECTION_STATE_CHANGED:: " + bluetoothHeadStatus);
                    }
                    headsetStateChanged = true;
                    headsetState = bluetoothHeadStatus;
                } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                    // bluetoothHeadStatus now holds the SCO state, compared with SCO constants
                    // here but with BluetoothProfile.STATE_CONNECTED below.
                    bluetoothHeadStatus = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                    headsetConnected = bluetoothHeadStatus == AudioManager.SCO_AUDIO_STATE_CONNECTED;
                    if (this.logger != null) {
                        ((SinkHolder) this.logger).sink.trackPrintf("android.media.ACTION_SCO_AUDIO_STATE_UPDATED::" + bluetoothHeadStatus);
                    }
                    // Connected SCO marks Bluetooth connected, while disconnected or connecting
                    // clears it; any other state only resets the flags.
                    if (bluetoothHeadStatus != AudioManager.SCO_AUDIO_STATE_DISCONNECTED
                            && bluetoothHeadStatus != AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                        if (bluetoothHeadStatus == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                            bluetoothConnected = true;
                            headsetConnected = true;
                            headsetStateChanged = true;
                            headsetState = 0;
                        } else {
                            headsetState = 0;
                            headsetStateChanged = false;
                        }
                    } else {
                        bluetoothConnected = false;
                        headsetState = 0;
                        headsetConnected = false;
                        headsetStateChanged = false;
                    }
                } else {
                    headsetState = 0;
                    headsetConnected = false;
                    headsetStateChanged = false;
                }

                if (this.logger != null) {
                    ((SinkHolder) this.logger).sink.trackPrintf(":::::deviceType::" + deviceType + " " + action);
                }
                // SCO updates always take this branch; other actions need a known deviceType and
                // must not be ACL_DISCONNECTED, and everything else re-detects the route below.
                if ((deviceType != -1
                        && !action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                ) || action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                ) {
                    // SCO_AUDIO_STATE_CONNECTING has the same value (2) as
                    // BluetoothProfile.STATE_CONNECTED, so a connecting SCO update fails this test
                    // and, with headsetStateChanged false, does nothing; connected SCO (1) only
                    // updates flags, while disconnected SCO (0) re-runs updateAudioRoute directly.
                    if (!action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) && bluetoothHeadStatus != BluetoothProfile.STATE_CONNECTED) {
                        if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                            int audioRoute = detectAudioRoute();
                            if (this.logger != null) {
                                ((SinkHolder) this.logger).sink.trackPrintf(" ====ACTION_SCO_AUDIO_STATE_UPDATED====" + bluetoothHeadStatus + " " + audioRoute);
                            }
                            if (bluetoothHeadStatus == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                                speakerOn = false;
                                bluetoothConnected = true;
                            } else if (bluetoothHeadStatus == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                                bluetoothConnected = false;
                                speakerOn = false;
                                this.updateAudioRoute();
                            }
                        }
                    } else if (headsetStateChanged) {
                        if (this.logger != null) {
                            ((SinkHolder) this.logger).sink.trackPrintf("to Bluetooth 3");
                        }
                        Message msg = new Message();
                        msg.what = 4000;
                        handler.sendMessage(msg);
                    }
                } else {
                    // The route is re-detected from current device state rather than from the
                    // intent's extras.
                    int audioRoute = detectAudioRoute();
                    if (this.logger != null) {
                        ((SinkHolder) this.logger).sink.trackPrintf(" ====BlueToothheadsetReceiver====" + audioRoute);
                    }
                    // Route 1 posts 2000 for the headset.
                    if (audioRoute == 1) {
                        if (this.logger != null) {
                            ((SinkHolder) this.logger).sink.trackPrintf("to HeadSet");
                        }
                        Message msg = new Message();
                        msg.what = 2000;
                        handler.sendMessage(msg);
                    } else if (audioRoute == 2) {
                        BluetoothAdapter.getDefaultAdapter().isEnabled();
                        // With SCO not marked active, a Bluetooth route posts 4000.
                        if (scoActive == false) {
                            if (this.logger != null) {
                                ((SinkHolder) this.logger).sink.trackPrintf("to Bluetooth 1");
                            }
                            Message msg = new Message();
                            msg.what = 4000;
                            handler.sendMessage(msg);
                        } else if (headsetStateChanged
                                && (headsetState == BluetoothProfile.STATE_CONNECTING
                                || headsetState == BluetoothProfile.STATE_CONNECTED)
                                && headsetConnected) {
                            if (this.logger != null) {
                                ((SinkHolder) this.logger).sink.trackPrintf("to Bluetooth 2");
                            }
                            Message msg = new Message();
                            msg.what = 4000;
                            handler.sendMessage(msg);
                        } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                            int newScoState = intent.getIntExtra(
                                    AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                            // Only a change of SCO state is acted on; the new value is stored
                            // first, and a disconnect posts 3001 to fall back to the speaker.
                            if (newScoState != lastScoState) {
                                lastScoState = newScoState;
                                if (newScoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                                    if (this.logger != null) {
                                        ((SinkHolder) this.logger).sink.trackPrintf("defaultsco to SPEAKER");
                                    }
                                    Message msg = new Message();
                                    msg.what = 3001;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    } else {
                        if (this.logger != null) {
                            ((SinkHolder) this.logger).sink.trackPrintf("to SPEAKER");
                        }
                        Message msg = new Message();
                        msg.what = 3001;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }
}
