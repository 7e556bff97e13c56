/*
 * Routes call audio between the speaker, the wired headset or earpiece, and Bluetooth SCO, and
 * reports which output devices are present to a RouterEvent callback. init fetches the
 * AudioManager and registers a broadcast receiver and a device callback; almost every method
 * returns early until it has run. A route change records the route in a static field and can start
 * a main-thread loop that re-applies that route a few times. Broadcasts and device callbacks feed
 * device presence into routerEvent, which notifies only on a change of state.
 */
package com.pellalio.vcs.util;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.pellalio.vcs.impl.RouterEvent;
import com.pellalio.vcs.menu.AudioDevicesState;
import com.pellalio.vcs.menu.AudioRouterMenu;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AudioRouterUtil {

    private AudioManager mAudioManager;

    /**
     * 设置mode
     */
    public void setMode(int mode) {
        // Skips setting a mode the manager already holds.
        if (mAudioManager == null) return;
        if (mAudioManager.getMode() == mode) return;
        mAudioManager.setMode(mode);
    }


    /**
     * 是否插入有线耳机
     */
    public boolean isHeadphonesPlugged() {
        if (mAudioManager == null) return false;
        // Looks for wired headphones or a wired headset in the output device list first, then
        // falls back to the older wired-headset flag.
        AudioDeviceInfo[] audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo deviceInfo : audioDevices) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return true;
            }
        }
        return mAudioManager.isWiredHeadsetOn();
    }


    /**
     * 是否支持蓝牙SCO
     */
    public boolean isSupportBluetoothSCO() {
        if (mAudioManager == null) return false;
        // SCO availability outside a call; both the SCO start and stop methods do nothing when
        // this reports false.
        return mAudioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * 设置是否打开扬声器
     */
    public void setSpeakerOn(boolean on) {
        if (mAudioManager == null) return;
        mAudioManager.setSpeakerphoneOn(on);
        VcsLogUtil.getInstance().log("AudioRouterUtil   setSpeakerphoneOn:" + on);
    }

    int retryBluetoothScoCount = 0;

    /**
     * Relies on the SCO state last reported by broadcast, so it does not restart a link that is up
     * or coming up. Otherwise it stops any earlier SCO before starting a new one and marks SCO as
     * on. Until the first SCO broadcast arrives, the state is taken as disconnected.
     */
    public void startBluetoothScoWithScoOn() {
        if (mAudioManager == null) return;
        if (isSupportBluetoothSCO()) {
            if (currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTED && currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                VcsLogUtil.getInstance().log("AudioRouterUtil   startBluetoothScoWithScoOn done   currentAudioRouter:" + currentAudioRouter + "   thread:" + Thread.currentThread().getName());
                mAudioManager.stopBluetoothSco();
                mAudioManager.startBluetoothSco();
                mAudioManager.setBluetoothScoOn(true);
            }
        }
    }

    /**
     * Runs whether or not SCO is connected and leaves currentAudioScoState alone, since only the
     * broadcast receiver updates it.
     */
    public void stopBluetoothScoWithScoOff() {
        if (mAudioManager == null) return;
        if (isSupportBluetoothSCO()) {
            VcsLogUtil.getInstance().log("AudioRouterUtil   stopBluetoothScoWithScoOff done   currentAudioRouter:" + currentAudioRouter + "   thread:" + Thread.currentThread().getName());
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);

        }
    }

    public void release(boolean resetMode) {
        context = null;
        if (mAudioManager == null) return;
        // Pending route checks are dropped first, so no delayed re-apply runs after release.
        mHandle.removeCallbacksAndMessages(null);
        currentCheckTimes = 0;
        currentAudioDevicesState = AudioDevicesState.NONE;
        currentAudioRouter = AudioRouterMenu.UN_KNOW;
        routerEvent = null;
        if (resetMode) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            // changeToSpeaker sets the route to SPEAKER, which is why the route is set back to
            // UN_KNOW right after; passing false keeps it from starting a new check loop.
            changeToSpeaker(false);
            currentAudioRouter = AudioRouterMenu.UN_KNOW;
        }
        if (mAudioManager != null)
            mAudioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        // Once the manager is null, the route and focus methods return early until init runs
        // again.
        mAudioManager = null;
        headsetReceiver.unregister();
        VcsLogUtil.getInstance().log("AudioRouterUtil   release");
    }

    AudioFocusRequest audioFocusRequest;

    /**
     * Kept so releaseAudioFocus can abandon the same listener or request that was used to gain
     * focus.
     */
    AudioManager.OnAudioFocusChangeListener focusChangeListener;

    Context context;

    AudioDeviceCallback audioDeviceCallback;

    /**
     * checkTimes is how many delayed re-applies one check run makes, and checkGap is the delay
     * between them in milliseconds; setCheckTimesAndGap changes both.
     */
    private int checkTimes = 3;
    private int checkGap = 2000;

    private int currentCheckTimes = 0;

    /**
     * Bound to the main looper, so each re-apply runs on the main thread whichever thread started
     * the check.
     */
    Handler mHandle = new Handler(Looper.getMainLooper());

    /**
     * Each step waits checkGap, bumps the counter, re-applies whatever route is current at that
     * moment with checkMode false so the re-apply does not restart the loop, then schedules the
     * next step. With the defaults 3 and 2000, the route is re-applied about 2, 4 and 6 seconds
     * after startCheck. UN_KNOW re-applies nothing.
     */
    private void check() {
        if (currentCheckTimes < checkTimes) {
            mHandle.postDelayed(() -> {
                currentCheckTimes = currentCheckTimes + 1;
                switch (currentAudioRouter) {
                    case BLUETOOTH:
                        changeToBluetooth(false);
                        break;
                    case SPEAKER:
                        changeToSpeaker(false);
                        break;
                    case HEADSET:
                        changeToHeadset(false);
                        break;
                    default:
                        break;
                }
                check();
            }, checkGap);
        } else {
            mHandle.postDelayed(() -> {
                switch (currentAudioRouter) {
                    case BLUETOOTH:
                    case SPEAKER:
                    case HEADSET:
                    default:
                        break;
                }
            }, checkGap);
        }
    }

    /**
     * Resets the counter and clears every pending message on the handler before starting, so a
     * second call restarts the schedule instead of running two loops side by side.
     */
    private void startCheck() {
        if (mAudioManager == null || mHandle == null) return;
        currentCheckTimes = 0;
        mHandle.removeCallbacksAndMessages(null);
        check();
    }

    public void changeToSpeaker() {
        changeToSpeaker(true);
    }

    public void changeToSpeaker(boolean checkMode) {
        if (mAudioManager == null) return;
        VcsLogUtil.getInstance().log("AudioRouterUtil   切到扬声器  checkMode:" + checkMode);
        // SPEAKER is recorded before SCO is torn down, so an SCO-connected broadcast arriving
        // meanwhile is treated as unwanted and closed again by the receiver.
        currentAudioRouter = AudioRouterMenu.SPEAKER;
        stopBluetoothScoWithScoOff();
        setSpeakerOn(true);
        if (checkMode) startCheck();
    }

    public void changeToBluetooth() {
        changeToBluetooth(true);
    }

    public void changeToBluetooth(boolean checkMode) {
        if (mAudioManager == null) return;
        if (currentAudioRouter != AudioRouterMenu.BLUETOOTH) {
            retryBluetoothScoCount = 0;
        }
        VcsLogUtil.getInstance().log("AudioRouterUtil   切到蓝牙  checkMode:" + checkMode);
        currentAudioRouter = AudioRouterMenu.BLUETOOTH;
        // Communication mode is set on every call, before SCO is started and the speakerphone is
        // turned off.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // The SCO state comes from the broadcast receiver; if SCO is already up or connecting,
        // only the mode and speaker settings are applied.
        if (currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTED && currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTING) {
            startBluetoothScoWithScoOn();
        }
        setSpeakerOn(false);
        if (checkMode) startCheck();
    }

    public void changeToHeadset() {
        changeToHeadset(true);
    }

    public void changeToHeadset(boolean checkMode) {
        if (mAudioManager == null) return;
        VcsLogUtil.getInstance().log("AudioRouterUtil   切到有线耳机或听筒  checkMode:" + checkMode);
        // One route covers both the wired headset and the earpiece; no device is picked
        // explicitly, only SCO and the speakerphone are turned off.
        currentAudioRouter = AudioRouterMenu.HEADSET;
        stopBluetoothScoWithScoOff();
        setSpeakerOn(false);
        if (checkMode) startCheck();
    }

    /**
     * 请求焦点
     */
    public int requestAudioFocus() {
        if (mAudioManager == null) return -1;
        // This listener only logs changes; nothing here reacts to a loss of focus.
        focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                VcsLogUtil.getInstance().log("AudioRouterUtil   focusChange:" + focusChange);

            }
        };
        // Below 8.0 focus is a permanent gain on the voice-call stream. From 8.0 it is a transient
        // gain with voice-communication attributes and delayed gain accepted, so the result can be
        // AUDIOFOCUS_REQUEST_DELAYED. Any exception from the request is rethrown unchecked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return mAudioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            builder.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            builder.setAcceptsDelayedFocusGain(true);
            builder.setOnAudioFocusChangeListener(focusChangeListener);

            audioFocusRequest = builder.build();
            try {
                return mAudioManager.requestAudioFocus(audioFocusRequest);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public int releaseAudioFocus() {
        // Returns the abandon result when a listener or request of the kind the running SDK level
        // uses is held, and -1 otherwise.
        if (mAudioManager == null) return -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (focusChangeListener != null) {
                return mAudioManager.abandonAudioFocus(focusChangeListener);
            }
        } else {
            if (audioFocusRequest != null) {
                return mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        }
        focusChangeListener = null;
        audioFocusRequest = null;
        return -1;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }


    /**
     * Counts any state other than disconnected, including connecting and disconnecting, as
     * connected. On Android 12 and later, returns false without BLUETOOTH_CONNECT permission. Any exception, such as a
     * missing adapter, also yields false.
     */
    public boolean isBlueToothHeadsetConnected(Context context) {
        boolean isConnectSet_A = false;
        boolean isConnectSet_H = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
            }
            // The A2DP and headset profiles are checked separately and either one counts; if an
            // exception is thrown after the A2DP check, that result is kept.
            isConnectSet_A = BluetoothAdapter.getDefaultAdapter().
                    getProfileConnectionState(BluetoothHeadset.A2DP) != BluetoothHeadset.STATE_DISCONNECTED;
            isConnectSet_H = BluetoothAdapter.getDefaultAdapter()
                    .getProfileConnectionState(BluetoothHeadset.HEADSET) != BluetoothHeadset.STATE_DISCONNECTED;
        } catch (Exception e) {
        }
        return (isConnectSet_A || isConnectSet_H);
    }

    public boolean isBluetoothConnect() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return false;
            }
            // Reads the adapter's non-public getConnectionState by reflection and counts only
            // STATE_CONNECTED, so an adapter that is still connecting gives false. Reflection
            // failures are printed and also give false.
            Method getConnectionState = bluetoothAdapter.getClass().getDeclaredMethod("getConnectionState");
            getConnectionState.setAccessible(true);
            if ((int) getConnectionState.invoke(bluetoothAdapter) == BluetoothAdapter.STATE_CONNECTED) {
                return true;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;

    }

    public boolean isBluetoothAudioSetConnect() {
        if (isBluetoothConnect()) {
            return false;
        } else {
            return false;
        }
    }


    /**
     * Turns system broadcasts into device-state reports and SCO bookkeeping; it is registered in
     * init and unregistered in release.
     */
    HeadsetReceiver headsetReceiver = new HeadsetReceiver() {
        @Override
        protected void onAudioDeviceBroadcast(Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null || action.isEmpty()) return;
            VcsLogUtil.getInstance().log("AudioRouterUtil   action:" + intent.getAction() + "   state:" + intent.getIntExtra("state", 0) + "   EXTRA_SCO_AUDIO_STATE:" + intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) + "   EXTRA_CONNECTION_STATE:" + intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) + "   extraState:" + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) + "   BluetoothProfile_extraState:" + intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) + "   EXTRA_PREVIOUS_STATE:" + intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1));
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int extraState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (extraState) {
                        // Bluetooth switched off counts as no Bluetooth device, with the wired
                        // state queried fresh.
                        case BluetoothAdapter.STATE_OFF:
                            routeEvent(false, isHeadphonesPlugged());
                            break;
                        default:
                            break;
                    }
                    break;
                case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                    final int s = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    // Saved before acting, so startBluetoothScoWithScoOn and changeToBluetooth see
                    // the latest SCO state.
                    currentAudioScoState = s;
                    switch (s) {
                        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                            // SCO 已打开但当前路由不是蓝牙时，关闭 SCO
                            if (currentAudioRouter != AudioRouterMenu.BLUETOOTH) {
                                stopBluetoothScoWithScoOff();
                                if (currentAudioRouter == AudioRouterMenu.SPEAKER) {
                                    changeToSpeaker(false);
                                }
                            }
                            break;
                        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    int bluetoothState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    switch (bluetoothState) {
                        case BluetoothProfile.STATE_DISCONNECTED:
                            routeEvent(false, isHeadphonesPlugged());
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            // On connect both Bluetooth profiles are queried again rather than
                            // Bluetooth being assumed present.
                            routeEvent(isBlueToothHeadsetConnected(AudioRouterUtil.this.context), isHeadphonesPlugged());
                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            break;
                    }
                    break;

                case Intent.ACTION_HEADSET_PLUG:
                    // The plug broadcast's state extra is 0 when unplugged and 1 when plugged; any
                    // other value reports nothing. Bluetooth presence here comes from the
                    // reflective adapter check, not the profile check.
                    if (intent.getIntExtra("state", 0) == 0) {
                        routeEvent(isBluetoothConnect(), false);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        routeEvent(isBluetoothConnect(), true);
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    //插拔耳机
                    if (routerEvent != null) {
                        // Forwarded straight to the callback, bypassing the change-only filter in
                        // routerEvent, so it fires on every such broadcast.
                        routerEvent.onAudioBecomingNoisy();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    RouterEvent routerEvent;

    public void setRouterEvent(RouterEvent event) {
        this.routerEvent = event;
    }

    public RouterEvent getRouterEvent() {
        return routerEvent;
    }

    final int MAX_BLUETOOTH_SCO_TRY_TIMES = 10;

    /**
     * Maps the two presence flags to one state: for example, Bluetooth true and wired false gives
     * BLUETOOTH, and both false gives NONE.
     */
    private void routeEvent(boolean isHeadSet, boolean isHeadphonesPlugged) {
        if (isHeadSet && isHeadphonesPlugged) {
            routerEvent(AudioDevicesState.BOTH_BLUETOOTH_HEADSET_PLUG);
        } else if (isHeadSet) {
            routerEvent(AudioDevicesState.BLUETOOTH);
        } else if (isHeadphonesPlugged) {
            routerEvent(AudioDevicesState.HEADSET_PLUG);
        } else {
            routerEvent(AudioDevicesState.NONE);
        }
    }


    /**
     * Static, so the current route is shared by every instance of this class.
     */
    static AudioRouterMenu currentAudioRouter = AudioRouterMenu.UN_KNOW;
    AudioDevicesState currentAudioDevicesState = AudioDevicesState.UN_KNOW;
    private int currentAudioScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;

    /**
     * Drops a report equal to the last one, so each state is announced once until it changes or
     * resetCurrentAudioDevicesState is called. The state is stored even when no callback is set,
     * so a callback set later will not hear that state unless it is reset first.
     */
    public synchronized void routerEvent(AudioDevicesState audioDevicesState) {
        if (currentAudioDevicesState == audioDevicesState) return;
        currentAudioDevicesState = audioDevicesState;
        if (routerEvent != null) {
            switch (audioDevicesState) {

                case NONE:
                    routerEvent.onDevicesNone();
                    break;
                case BLUETOOTH:
                    routerEvent.onBluetoothDevice();
                    break;
                case BOTH_BLUETOOTH_HEADSET_PLUG:
                    routerEvent.onBothHeadSetAndBluetooth();
                    break;
                case HEADSET_PLUG:
                    routerEvent.onHeadSetPlug();
                    break;
                case AUDIO_BECOMING_NOISY:
                    routerEvent.onAudioBecomingNoisy();
                    break;
                default:
                    break;
            }
        }
    }

    public void updateRouterDevice() {
        // Resetting first makes the report below always reach the callback.
        resetCurrentAudioDevicesState();
        // Wired plus Bluetooth wins over wired alone, which wins over Bluetooth alone. The
        // combined case uses the reflective adapter check, while the Bluetooth-only case uses the
        // profile check.
        if (isHeadphonesPlugged() && isBluetoothConnect()) {
            routerEvent(AudioDevicesState.BOTH_BLUETOOTH_HEADSET_PLUG);
        } else if (isHeadphonesPlugged()) {
            routerEvent(AudioDevicesState.HEADSET_PLUG);
        } else if (isBlueToothHeadsetConnected(context)) {
            routerEvent(AudioDevicesState.BLUETOOTH);
        } else {
            routerEvent(AudioDevicesState.NONE);
        }
    }

    public void init(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        headsetReceiver.register(context);
        this.context = context;
        // Reacts only to an added A2DP output. The state is reset so the Bluetooth report fires
        // even if it matches the last one, and the loop stops at the first A2DP device in the
        // batch.
        audioDeviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                super.onAudioDevicesAdded(addedDevices);
                for (AudioDeviceInfo di : addedDevices) {
                    VcsLogUtil.getInstance().log("AudioRouterUtil   onAudioDevicesAdded:" + di.getProductName() + "   " + di.getType());
                    if (di.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        resetCurrentAudioDevicesState();
                        routeEvent(true, isHeadphonesPlugged());
                        break;
                    }
                }
            }
        };
        mAudioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
    }

    public void resetCurrentAudioDevicesState() {
        currentAudioDevicesState = AudioDevicesState.UN_KNOW;
    }

    /**
     * checkTimes and checkGap are read on each check step, so new values also affect a loop that
     * is already running.
     */
    public void setCheckTimesAndGap(int times, int gap) {
        this.checkTimes = times;
        this.checkGap = gap;
    }
}
