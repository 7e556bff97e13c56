/*
 * Tracks which audio outputs are present and which one is in use, and moves call audio between the
 * speaker, the earpiece or wired headset, and a Bluetooth SCO headset using AudioManager
 * speakerphone and SCO calls. After init sets the mode and registers this object as a receiver,
 * headset-plug, Bluetooth adapter, A2DP and SCO broadcasts reach onReceive. onReceive rebuilds the
 * device list through routeEvent and reports the active device through
 * updateOutputAudioRouterActive, and both report through the callback. The changeTo methods read
 * currentAudioScoState, which is recorded from SCO broadcasts, to decide whether SCO must be
 * started or stopped. A Bluetooth switch starts a retry loop on the main-thread handler that
 * re-requests SCO every checkGap milliseconds until an SCO broadcast clears preAudioRouterType or
 * checkTimes runs out. release cancels the loop, optionally restores normal mode and the speaker,
 * clears state and unregisters.
 */
package com.pellalio.vcs.util.audioRouter;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

import com.pellalio.vcs.util.VcsLogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered on the given Context as its own receiver, so the same instance both changes routes
 * and learns of device changes.
 */
public class AudioRouterLowVersionUtil extends BroadcastReceiver implements IAudioRouter {

    /**
     * Events are delivered synchronously from whichever method computed them: routeEvent,
     * updateOutputAudioRouterActive or onReceive.
     */
    public interface AudioRouterLowVersionCallback {
        /**
         * 外围耳机设备变化
         */
        void exitOutputDeviceChange(List<AudioRouterManager.AudioOutputDeviceType> types);

        /**
         * 正在使用的耳机变化
         */
        void activeOutputDeviceChange(AudioRouterManager.AudioOutputDeviceType type);

        /**
         * 广播接受到拔出耳机
         */
        void onAudioBecomingNoisy();
    }

    /**
     * Bound to the main looper, so retry ticks run on the main thread, where broadcasts registered
     * without a handler are also delivered. The fields below are read and written from both paths
     * without locking.
     */
    Handler mHandle = new Handler(Looper.getMainLooper());
    //变更路由后记录状态信息
    private AudioRouterManager.AudioOutputDeviceType preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
    //检查次数
    private int checkTimes = 3;
    //检查间隔
    private int checkGap = 2000;
    //当前检查次数
    private int currentCheckTimes = 0;
    //是否自动切换
    private boolean isAutoChange = true;
    //优先扬声器
    private boolean isPrioritySpeaker = false;
    //优先有线耳机
    private boolean isPriorityWiredEarphone = false;
    //是否监听
    private boolean mIsRegistered = false;
    //蓝牙连接状态
    private int currentAudioScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    //音频模式
    private int curMode = AudioManager.MODE_IN_COMMUNICATION;
    //当前正在使用的音频输出设备
    private AudioRouterManager.AudioOutputDeviceType activeAudioOutputDevice
            = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
    //外围输出设备集合
    private List<AudioRouterManager.AudioOutputDeviceType> exitAudioOutputDevices = new ArrayList<>();

    /**
     * 音频管理
     */
    private AudioManager mAudioManager;

    /**
     * Used here only to register and unregister this receiver.
     */
    private Context context;

    /**
     * May be null; every call site checks it before invoking.
     */
    private AudioRouterLowVersionCallback callback;

    /**
     * Only stores references; no receiver is registered and no mode is set until init.
     */
    public AudioRouterLowVersionUtil(Context context, AudioManager audioManager, AudioRouterLowVersionCallback callback) {
        this.context = context;
        this.mAudioManager = audioManager;
        this.callback = callback;
    }

    /**
     * Both fields are read again on every tick, so new values also affect a loop that is already
     * pending. With 3 and 2000, the Bluetooth request is repeated at roughly 2, 4 and 6 seconds
     * after the switch.
     */
    @Override
    public void setCheckTimesAndGap(int checkTimes, int checkGap) {
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil, setCheckTimesAndGap, checkTimes = " + checkTimes + ", checkGap = " + checkGap);
        this.checkTimes = checkTimes;
        this.checkGap = checkGap;
    }

    /**
     * The flags are read only in routeEvent and autoChangeAudioRouter, so a change applies from
     * the next device event or UN_KNOW switch; nothing is rerouted here.
     */
    @Override
    public void setAutoChangeAudioRouter(boolean autoChange, boolean prioritySpeaker, boolean priorityWiredEarphone) {
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil, setAutoChangeAudioRouter, isAutoChange = " + autoChange + ", isPrioritySpeaker = " + prioritySpeaker + ", isPriorityWiredEarphone = " + priorityWiredEarphone);
        this.isAutoChange = autoChange;
        this.isPrioritySpeaker = prioritySpeaker;
        this.isPriorityWiredEarphone = priorityWiredEarphone;
    }

    /**
     * curMode is saved even when the manager already reports that mode, because init and
     * changeToBluetooth reapply curMode later.
     */
    @Override
    public void setAudioMode(int mode) {
        if (mAudioManager == null) {
            return;
        }
        this.curMode = mode;
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil, setAudioMode, mode = " + mode);
        if (mAudioManager.getMode() == mode) {
            return;
        }
        mAudioManager.setMode(mode);
    }

    /**
     * Must run before concrete switches work, because exitAudioOutputDevices stays empty until a
     * broadcast reaches routeEvent. ACTION_HEADSET_PLUG is a sticky broadcast, so registration can
     * deliver the current plug state at once. Calling init again does not register twice.
     */
    @Override
    public void init() {
        mAudioManager.setMode(curMode);
        registerBroadcast();
    }

    /**
     * UN_KNOW means choose by priority. Any other type is honoured only if it is in
     * exitAudioOutputDevices and is otherwise ignored without a callback.
     */
    @Override
    public void switchAudioRouter(AudioRouterManager.AudioOutputDeviceType type) {
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil, switchAudioRouter, type = " + type);
        if (type == AudioRouterManager.AudioOutputDeviceType.UN_KNOW) {
            autoChangeAudioRouter();
        } else {
            if (exitAudioOutputDevices.contains(type)) {
                switch (type) {
                    case SPEAKER:
                        changeToSpeaker();
                        break;
                    case WIRED_EARPHONE:
                    // Both go through changeToHeadset, which only turns the speaker and SCO off.
                    // The reported device is WIRED_EARPHONE whenever a wired headset is plugged,
                    // so asking for EARPIECE with headphones in still yields WIRED_EARPHONE.
                    case EARPIECE:
                        changeToHeadset();
                        break;
                    case BLUETOOTH_HEADSET:
                        changeToBluetooth();
                        break;
                }
            }
        }
    }

    /**
     * Pending retries are removed first so that none fires after release and restarts SCO. With
     * isResetAudioConfig, changeToSpeaker runs while currentAudioScoState still holds the last SCO
     * state, so an open SCO link is stopped, and the callback may fire before the lists are
     * cleared.
     */
    @Override
    public void release(boolean isResetAudioConfig) {
        if (mAudioManager == null) {
            return;
        }
        mHandle.removeCallbacksAndMessages(null);
        currentCheckTimes = 0;
        if (isResetAudioConfig) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            changeToSpeaker();
        }
        exitAudioOutputDevices.clear();
        activeAudioOutputDevice = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
        preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
        unRegisterBroadcast();

        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil   release");
    }

    /**
     * Every value is null; only the keys, copied from exitAudioOutputDevices into a new map, carry
     * information.
     */
    @Override
    public HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> getExitAudioOutputDevices() {
        HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> hashMap = new HashMap<>();
        for (int i = 0; i < exitAudioOutputDevices.size(); i++) {
            hashMap.put(exitAudioOutputDevices.get(i), null);
        }
        return hashMap;
    }

    /**
     * The device info is always null. The type is the last one set by
     * updateOutputAudioRouterActive, or UN_KNOW after release.
     */
    @Override
    public Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> getActiveAudioOutputDevice() {
        return new Pair<>(activeAudioOutputDevice, null);
    }

    /**
     * For each routing event, the flag the event does not settle is re-queried from the system
     * rather than taken from cached state.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null || action.isEmpty()) {
            return;
        }
        // Logs each extra by its raw key string; an absent extra shows its default of 0 or -1.
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil   action:" + intent.getAction()
                + "   state:" + intent.getIntExtra("state", 0)
                + "   EXTRA_SCO_AUDIO_STATE:" + intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1)
                + "   EXTRA_CONNECTION_STATE:" + intent.getIntExtra("android.bluetooth.adapter.extra.CONNECTION_STATE", -1)
                + "   extraState:" + intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1)
                + "   BluetoothProfile_extraState:" + intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1)
                + "   EXTRA_PREVIOUS_STATE:" + intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", -1));
        switch (action) {
            // Only the adapter turning off is handled: Bluetooth is treated as gone and the wired
            // state is re-queried. Turning on is left to the A2DP connection broadcast.
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    case BluetoothAdapter.STATE_OFF:
                        routeEvent(false, isHeadphonesPlugged());
                        break;
                }
                break;
            case Intent.ACTION_HEADSET_PLUG:
                // state 0 means unplugged and 1 means plugged; any other value causes no reroute.
                if (intent.getIntExtra("state", 0) == 0) {
                    routeEvent(isBluetoothConnect(), false);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    routeEvent(isBluetoothConnect(), true);
                }
                break;
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                if (callback != null) {
                    callback.onAudioBecomingNoisy();
                }
                break;
            case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                // Stored before the switch, so the changeTo methods see the latest SCO state,
                // including -1 when the extra is missing.
                int extraValue = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                currentAudioScoState = extraValue;
                switch (extraValue) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        // Clearing preAudioRouterType on CONNECTED or CONNECTING makes the next
                        // retry tick do nothing, which ends the loop started by changeToBluetooth.
                        preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
                        updateOutputAudioRouterActive(AudioManager.SCO_AUDIO_STATE_CONNECTED);
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        updateOutputAudioRouterActive(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
                        break;
                    default:
                        break;
                }
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                switch (intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1)) {
                    // On connect, Bluetooth presence comes from isBluetoothConnect rather than
                    // from the event itself.
                    case BluetoothA2dp.STATE_CONNECTED:
                        routeEvent(isBluetoothConnect(), isHeadphonesPlugged());
                        break;
                    case BluetoothA2dp.STATE_DISCONNECTED:
                        routeEvent(false, isHeadphonesPlugged());
                        break;
                }
                break;
        }
    }

    /**
     * 检查耳机连接
     */
    public boolean isHeadphonesPlugged() {
        // Reports the wired headset state regardless of which output is active; returns false
        // without a manager.
        if (mAudioManager == null) {
            return false;
        }
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * 检查蓝牙连接
     */
    public boolean isBlueToothHeadsetConnected(Context context) {
        // a2dp starts at 0, the disconnected state, so a missing adapter, which throws inside the
        // try, yields false. Any non-zero profile state, including connecting or disconnecting,
        // counts as connected. Without BLUETOOTH_CONNECT on API 31 and above, it returns false
        // before any query.
        int a2dp = 0;
        int headset;
        try {
            // From Android 12, without BLUETOOTH_CONNECT this reports false instead of querying
            // the adapter.
            if (android.os.Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(
                    context,
                    "android.permission.BLUETOOTH_CONNECT")
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            a2dp = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP);
            headset = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
        } catch (Exception e) {
            headset = 0;
        }
        return a2dp != 0 || headset != 0;
    }

    /**
     * 检查蓝牙连接
     */
    public boolean isBluetoothConnect() {
        // Calls the adapter's non-public getConnectionState through reflection and returns true
        // only for STATE_CONNECTED. A null adapter, a missing method or a failed call all give
        // false.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return false;
            }
            Method method = adapter.getClass().getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int state = (int) method.invoke(adapter);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                return true;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 检查是否支持蓝牙SCO
     */
    public boolean isSupportBluetoothSCO() {
        // When this returns false, both startBluetoothScoWithScoOn and stopBluetoothScoWithScoOff
        // skip their AudioManager calls.
        if (mAudioManager == null) {
            return false;
        }
        return mAudioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * 切换到扬声器
     */
    public void changeToSpeaker() {
        if (mAudioManager == null) {
            return;
        }
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil   切到扬声器");
        // Clearing preAudioRouterType stops a pending Bluetooth retry from switching back.
        preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
        setSpeakerOn(true);
        // When SCO is up or coming up, the active device is reported later by the SCO DISCONNECTED
        // broadcast. Otherwise it is reported at once from the cached SCO state, giving SPEAKER
        // because the speakerphone is now on.
        if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED
                || currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
            stopBluetoothScoWithScoOff();
        } else {
            updateOutputAudioRouterActive(currentAudioScoState);
        }
    }

    /**
     * 切换到耳机
     */
    public void changeToHeadset() {
        if (mAudioManager == null) {
            return;
        }
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil   切到有线耳机或听筒");
        // Same sequence as changeToSpeaker but with the speakerphone off, so the report becomes
        // WIRED_EARPHONE or EARPIECE depending on the plug state.
        preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
        setSpeakerOn(false);
        if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED
                || currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
            stopBluetoothScoWithScoOff();
        } else {
            updateOutputAudioRouterActive(currentAudioScoState);
        }
    }

    /**
     * 切换到蓝牙
     */
    public void changeToBluetooth() {
        // This entry point always starts the retry loop.
        changeToBluetooth(true);
    }

    /**
     * 切换到蓝牙
     * <p>
     * checkMode：是否启动定时检查
     */
    public void changeToBluetooth(boolean checkMode) {
        if (mAudioManager == null) {
            return;
        }
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil   切到蓝牙  checkMode:" + checkMode);
        // Reapplies curMode, which is the value from setAudioMode or the MODE_IN_COMMUNICATION
        // default.
        mAudioManager.setMode(curMode);
        // If SCO is already connected or connecting, nothing is started and preAudioRouterType is
        // left as it is. Otherwise, marking BLUETOOTH_HEADSET keeps retry ticks active until an
        // SCO broadcast clears it.
        if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED
                || currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
        } else {
            preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET;
            startBluetoothScoWithScoOn();
        }
        // The speakerphone is turned off so the speaker does not outrank SCO in
        // updateOutputAudioRouterActive when switching from the speaker.
        setSpeakerOn(false);
        if (checkMode) {
            startCheck();
        }
    }

    /**
     * 注册广播
     */
    private synchronized void registerBroadcast() {
        // The flag, held under the object lock, prevents a second registration when init runs
        // again.
        if (mIsRegistered) {
            return;
        }

        mIsRegistered = true;
        registerAudioDeviceReceiver();
    }

    /**
     * 注销广播
     */
    private synchronized void unRegisterBroadcast() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so release before init, or a second release, returns here.
        if (!mIsRegistered) {
            return;
        }

        mIsRegistered = false;
        context.unregisterReceiver(this);
    }

    private void registerAudioDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Registered without a handler, so onReceive runs on the main thread.
        context.registerReceiver(this, filter);
    }

    /**
     * 启动检查
     */
    private void startCheck() {
        // Resets the counter and drops any pending tick, so a new switch gets the full retry
        // budget instead of starting a second loop beside the first.
        if (mAudioManager == null || mHandle == null) {
            return;
        }
        currentCheckTimes = 0;
        mHandle.removeCallbacksAndMessages(null);
        check();
    }

    /**
     * 检查
     */
    private void check() {
        // Trace with checkTimes 3: ticks one and two repost, and after tick three check sees 3 < 3
        // fail and clears preAudioRouterType instead of posting. A tick that finds
        // preAudioRouterType no longer BLUETOOTH_HEADSET neither retries nor reposts. With
        // checkTimes 0, nothing is posted at all.
        if (currentCheckTimes < checkTimes) {
            mHandle.postDelayed(() -> {
                currentCheckTimes++;
                if (preAudioRouterType == AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET) {
                    changeToBluetooth(false);
                    check();
                }
            }, checkGap);
        } else {
            preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
        }
    }

    /**
     * 自动切换音频路由
     */
    private void autoChangeAudioRouter() {
        // With both wired and Bluetooth present, isPriorityWiredEarphone decides; a single present
        // device wins; with neither, isPrioritySpeaker chooses the speaker over the earpiece.
        // Presence is queried live here, not taken from exitAudioOutputDevices.
        if (isHeadphonesPlugged() && isBluetoothConnect()) {
            if (isPriorityWiredEarphone) {
                changeToHeadset();
            } else {
                changeToBluetooth();
            }
        } else if (isHeadphonesPlugged()) {
            changeToHeadset();
        } else if (isBluetoothConnect()) {
            changeToBluetooth();
        } else {
            if (isPrioritySpeaker) {
                changeToSpeaker();
            } else {
                changeToHeadset();
            }
        }
    }

    /**
     * 设置扬声器
     */
    private void setSpeakerOn(boolean open) {
        if (mAudioManager == null) {
            return;
        }
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil   setSpeakerphoneOn:" + open);
        mAudioManager.setSpeakerphoneOn(open);
    }

    /**
     * 使用sco切换到蓝牙
     */
    private void startBluetoothScoWithScoOn() {
        if (mAudioManager == null) {
            return;
        }
        // Stopping before starting resets any earlier SCO request. The CONNECTED or CONNECTING
        // check keeps retry ticks from restarting a link that is already forming.
        if (isSupportBluetoothSCO()) {
            if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED
                    || currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                return;
            }
            VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil   startBluetoothScoWithScoOn done   currentAudioRouter:" + activeAudioOutputDevice + "   thread:" + Thread.currentThread().getName());
            mAudioManager.stopBluetoothSco();
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        }
    }

    /**
     * 使用sco切出蓝牙
     */
    private void stopBluetoothScoWithScoOff() {
        if (mAudioManager == null) {
            return;
        }
        // This does not consult currentAudioScoState; its callers reach it only when SCO is
        // connected or connecting.
        if (isSupportBluetoothSCO()) {
            VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil   stopBluetoothScoWithScoOff done   currentAudioRouter:" + activeAudioOutputDevice + "   thread:" + Thread.currentThread().getName());
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
        }
    }

    /**
     * 事件
     */
    private void routeEvent(boolean isBluetoothConnect, boolean isHeadphonesPlugged) {
        // SPEAKER and EARPIECE are always listed, and wired and Bluetooth are added from the
        // arguments, so the list holds two to four entries in a fixed order. The callback receives
        // the field itself, which the next event clears and refills.
        if (isBluetoothConnect && isHeadphonesPlugged) {
            exitAudioOutputDevices.clear();
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE);
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET);
        } else if (isBluetoothConnect) {
            exitAudioOutputDevices.clear();
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET);
        } else if (isHeadphonesPlugged) {
            exitAudioOutputDevices.clear();
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE);
        } else {
            exitAudioOutputDevices.clear();
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
            exitAudioOutputDevices.add(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
        }
        if (callback != null) {
            callback.exitOutputDeviceChange(exitAudioOutputDevices);
        }

        // Without auto change, the current route is kept, except that an event arriving while the
        // active device is still UN_KNOW, as after init or release, falls back to the speaker.
        if (isAutoChange) {
            autoChangeAudioRouter();
        } else {
            if (activeAudioOutputDevice == AudioRouterManager.AudioOutputDeviceType.UN_KNOW) {
                changeToSpeaker();
            }
        }
    }

    /**
     * 更新输出设备
     */
    private void updateOutputAudioRouterActive(int scoAudioState) {
        // Only CONNECTED counts as Bluetooth; CONNECTING, DISCONNECTED or a missing state report a
        // non-Bluetooth route.
        boolean isBluetoothModel = scoAudioState == AudioManager.SCO_AUDIO_STATE_CONNECTED;
        boolean isSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        boolean isHeadphonesPlug = isHeadphonesPlugged();
        updateOutputAudioRouterActive(isBluetoothModel, isSpeakerphoneOn, isHeadphonesPlug);
    }

    /**
     * 更新输出设备
     */
    private void updateOutputAudioRouterActive(boolean isBluetoothModel, boolean isSpeakerphoneOn, boolean isHeadphonesPlug) {
        // Precedence is speaker, then SCO, then wired headset, then earpiece. For example, with
        // SCO connected but the speakerphone still on, SPEAKER is reported.
        if (isSpeakerphoneOn) {
            activeAudioOutputDevice = AudioRouterManager.AudioOutputDeviceType.SPEAKER;
        } else {
            if (isBluetoothModel) {
                activeAudioOutputDevice = AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET;
            } else {
                if (isHeadphonesPlug) {
                    activeAudioOutputDevice = AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE;
                } else {
                    activeAudioOutputDevice = AudioRouterManager.AudioOutputDeviceType.EARPIECE;
                }
            }
        }
        VcsLogUtil.getInstance().log("AudioRouterLowVersionUtil, updateOutputAudioRouterActive: "
                + "bluetoothScoOn = " + isBluetoothModel
                + ", isSpeakerphoneOn = " + isSpeakerphoneOn
                + ", isHeadphonesPlugged = " + isHeadphonesPlug);
        // Fires on every update, even when the active device did not change.
        if (callback != null) {
            callback.activeOutputDeviceChange(activeAudioOutputDevice);
        }
    }
}
