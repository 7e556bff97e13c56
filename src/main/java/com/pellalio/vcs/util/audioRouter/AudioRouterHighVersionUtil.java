/*
 * Tracks which audio outputs are present and which one carries call audio, and moves the route
 * among Bluetooth, wired or USB headsets, the loudspeaker and the earpiece. MyAudioDeviceCallback
 * keeps a type-keyed device map as devices come and go, and onReceive tracks the SCO link state
 * from broadcasts. Both post delayed messages, so a burst of events ends in a single routing
 * decision. HighVersionWorkHandler makes those decisions on its own HandlerThread while holding
 * the same monitor the device callbacks lock. HighVersionResultHandler reports results to the
 * callback on the main thread. init() must run before events are seen, release() undoes it, and
 * switchAudioRouter cancels pending automatic work before applying a manual choice.
 */
package com.pellalio.vcs.util.audioRouter;

import static com.pellalio.vcs.util.audioRouter.AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET;
import static com.pellalio.vcs.util.audioRouter.AudioRouterManager.AudioOutputDeviceType.EARPIECE;
import static com.pellalio.vcs.util.audioRouter.AudioRouterManager.AudioOutputDeviceType.SPEAKER;
import static com.pellalio.vcs.util.audioRouter.AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.util.Pair;

import com.pellalio.vcs.util.VcsLogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 *蓝牙，有线（含费线、USB外接），扬声器，听筒的切换（注意蓝牙专用api：startBluetoothSco和stopBluetoothSco）
 */
public class AudioRouterHighVersionUtil extends BroadcastReceiver implements IAudioRouter {

  /**
   * Codes in the 1000s are queued on workHandler and those in the 2000s on resultHandler;
   * removeMessages with one of these values cancels every pending message of that kind on that
   * handler, which is how events are debounced and superseded.
   */
  private static final int MSG_AUDIO_DEVICE_CHANGE = 1001;
  private static final int MSG_BLUETOOTH_SCO_CHANGE = 1002;
  private static final int MSG_REPEAT_CHECK = 1003;
  private static final int MSG_MANUAL_ROUTER_CHANGE = 1004;
  private static final int MSG_RESULT_ACTIVE_CHANGE = 2001;
  private static final int MSG_RESULT_EXIT_CHANGE = 2002;

  //for MSG_AUDIO_DEVICE_CHANGE
  private static final int ARG_1_ADD_DEVICE = 1;//添加新的音频设备
  /**
   * Carried in arg1 of MSG_AUDIO_DEVICE_CHANGE; it tells the work handler whether to run the add
   * rules on newDevices or the remove rules on oldDevices.
   */
  private static final int ARG_1_REMOVE_DEVICE = 2;//移除音频设备

  //for MSG_BLUETOOTH_SCO_CHANGE
  private static final int ARG_1_SCO_UNEXPECTED_CONNECTED = 3;//非预期连接
  /**
   * Carried in arg1 of MSG_BLUETOOTH_SCO_CHANGE; the work handler compares it only with these two
   * values, so they need not differ from the device-change flags.
   */
  private static final int ARG_1_SCO_UNEXPECTED_DISCONNECTED = 4;//非预期断开

  private Context context;
  private AudioManager mAudioManager;
  private AudioRouterHighVersionCallback callback;
  /**
   * Debounce delay in milliseconds for device and SCO events: each new event removes the matching
   * pending message and posts a fresh one, so of several events within 200 ms only the last is
   * acted on.
   */
  private static final long handlerDelay = 200;
  /**
   * Created in the constructor on a dedicated HandlerThread; every routing change, manual or
   * automatic, runs on that thread.
   */
  HighVersionWorkHandler workHandler;
  /**
   * Static nested handler with an explicit owner reference; it reads and writes the owner's
   * private routing state directly, so those fields are shared between this thread, the main
   * thread and the device callbacks.
   */
  public static class HighVersionWorkHandler extends Handler{
    private AudioRouterHighVersionUtil owner;
    public HighVersionWorkHandler(AudioRouterHighVersionUtil owner,Looper looper) {
      super(looper);
      this.owner = owner;
    }

    /**
     * Every dispatch runs inside the owner's audioDeviceCallback monitor, the lock that the
     * synchronized onAudioDevicesAdded and onAudioDevicesRemoved also hold, so a routing decision
     * cannot interleave with a device callback rewriting exitAudioOutputDevices, newDevices or
     * oldDevices. With no owner there is nothing to lock on, so the message is dispatched without
     * it.
     */
    @Override
    public void dispatchMessage(Message msg) {
      if (owner == null) {
        super.dispatchMessage(msg);
        return;
      }
      synchronized (owner.audioDeviceCallback) {
        super.dispatchMessage(msg);
      }
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      if(owner == null) {
        return;
      }

      switch (msg.what) {
        // A manual request carries the wanted type in obj; localSwitchAudioRouter checks it
        // against the devices present before acting.
        case MSG_MANUAL_ROUTER_CHANGE:
          AudioRouterManager.AudioOutputDeviceType deviceType = (AudioRouterManager.AudioOutputDeviceType) msg.obj;
          owner.localSwitchAudioRouter(deviceType);
          break;
        // Only acts while automatic switching is on. The maps were filled by the device callback
        // before posting, and because older pending messages were removed, the batch read here is
        // the most recent one.
        case MSG_AUDIO_DEVICE_CHANGE:
          int flag = msg.arg1;
          if(flag == ARG_1_ADD_DEVICE) {
            //添加了新的设备
            if(owner.isAutoChange) {
              owner.autoChangeAudioRouterWhenAdd(owner.newDevices);
            }
          } else if(flag == ARG_1_REMOVE_DEVICE) {
            //移除了某个设备
            if(owner.isAutoChange) {
              owner.autoChangeAudioRouterWhenRemove(owner.oldDevices);
            }
          }
          break;
        // Both sub-cases arrive 200 ms after their broadcast. By then a new connect request may
        // have set isWaitScoConnected, so the disconnect case checks it again before falling back
        // to another device, and a connect that turned out unexpected is still reported so the
        // active route matches reality.
        case MSG_BLUETOOTH_SCO_CHANGE:
          int subFlag = msg.arg1;
          if(subFlag == ARG_1_SCO_UNEXPECTED_CONNECTED) {
            //非预期的建立连接， 也要更新状态
            owner.updateOutputAudioRouterActive(owner.currentAudioScoState);
          } else if(subFlag == ARG_1_SCO_UNEXPECTED_DISCONNECTED) {
            //非预期的断开连接（注意首先要排除主动断开，其次有连接状态，才会是非预期）
            if(!owner.isWaitScoConnected) {
              if(owner.isAutoChange) {
                owner.autoChangeAudioRouterWhenScoUnexpectedDisconnected();
              }
            }
          }
          break;
        // Bluetooth retry tick, started by a user Bluetooth switch. Each tick counts itself,
        // re-runs changeToBluetooth without restarting the counter and asks check() for the next
        // tick, but only while preAudioRouterType is still BLUETOOTH_HEADSET. A finished connect
        // or any other switch resets that field and ends the loop. Example with checkTimes 6 and
        // checkGap 2000: ticks at about 2, 4, 6, 8, 10 and 12 s; the sixth retries once more and
        // then check() gives up.
        case MSG_REPEAT_CHECK:
          //重复检查蓝牙音频通道
          owner.currentCheckTimes ++;
          if(owner.preAudioRouterType == AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET) {
            owner.changeToBluetooth(false);
            owner.check();
          }
          break;
      }
    }
  }

  /**
   * Bound to the main looper, so the callback's activeOutputDeviceChange and
   * exitOutputDeviceChange run on the main thread whichever thread posted the result.
   */
  HighVersionResultHandler resultHandler = new HighVersionResultHandler(this,Looper.getMainLooper());
  /**
   * Static like the work handler, holding its owner explicitly; it only turns posted results into
   * owner state and callback calls.
   */
  public static class HighVersionResultHandler extends Handler {
    private AudioRouterHighVersionUtil owner;

    public HighVersionResultHandler(AudioRouterHighVersionUtil owner, Looper looper) {
      super(looper);//变为主线程的looper
      this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if(owner == null) {
        return;
      }

      switch (msg.what) {
        // The flags were read on the posting thread by updateOutputAudioRouterActive(int); the
        // active device is picked here on the main thread from that snapshot.
        case MSG_RESULT_ACTIVE_CHANGE:
          //依据bean的结果更新活跃的音频通道
          HandlerResultBean bean = (HandlerResultBean) msg.obj;
          owner.updateOutputAudioRouterActive(bean.isBluetoothScoOn,bean.isSpeakerphoneOn,bean.isHeadphonesPlugged);
          break;
        // Hands over the tracked map object itself, so the callback sees its contents as they
        // stand when this runs, 200 ms after the last accepted device change.
        case MSG_RESULT_EXIT_CHANGE:
          //变更存在的音频通道
          if(owner.callback != null) {
            owner.callback.exitOutputDeviceChange(owner.exitAudioOutputDevices);
          }
          break;
      }
    }
  }

  /**
   * Snapshot of the three routing flags carried in msg.obj from updateOutputAudioRouterActive(int)
   * to the result handler.
   */
  private class HandlerResultBean{
    public boolean isBluetoothScoOn;//是否是蓝牙
    public boolean isSpeakerphoneOn;//是否是扬声器
    public boolean isHeadphonesPlugged;//是否是有线耳机

    public HandlerResultBean(boolean isBluetoothScoOn, boolean isSpeakerphoneOn, boolean isHeadphonesPlugged) {
      this.isBluetoothScoOn = isBluetoothScoOn;
      this.isSpeakerphoneOn = isSpeakerphoneOn;
      this.isHeadphonesPlugged = isHeadphonesPlugged;
    }
  }

  /**
   * Starts the worker thread at once; neither the broadcast receiver nor the device callback is
   * registered until init().
   */
  public AudioRouterHighVersionUtil(Context context, AudioManager mAudioManager, AudioRouterHighVersionCallback callback) {
    this.context = context;
    this.mAudioManager = mAudioManager;
    this.callback = callback;

    // The thread must be started before getLooper(), which waits until the thread's looper exists.
    HandlerThread workHandlerThread = new HandlerThread("handlerThread");
    workHandlerThread.start();
    workHandler = new HighVersionWorkHandler(this,workHandlerThread.getLooper());
  }

  /**
   * Last route requested by a changeTo method. It is read when an expected SCO disconnect
   * completes, to set the speakerphone, and on API 31 and above, to ignore headphones when the
   * earpiece was requested.
   */
  private AudioRouterManager.AudioOutputDeviceType targetRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;

  /**
   * Holds BLUETOOTH_HEADSET only while a Bluetooth request is being retried. Other switches, a
   * finished SCO connect, release() and the end of the retry count reset it to UN_KNOW, which
   * stops further MSG_REPEAT_CHECK ticks.
   */
  private AudioRouterManager.AudioOutputDeviceType preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;

  //需要检查的次数(每隔checkGap ms检查一次)
  private int checkTimes = 6;

  //检查的时间间隔
  private int checkGap = 2000;

  //当前的检查次数
  private int currentCheckTimes = 0;

  //是否是自动的音频通道切换
  private boolean isAutoChange = true;

  //是否优先使用扬声器
  private boolean isPrioritySpeaker = false;

  //是否优先使用有线耳机
  private boolean isPriorityWiredEarphone = false;

  //是否注册广播
  private boolean isRegister = false;

  //记录当前蓝牙的连接状态（本身存在四个连接状态）
  private int currentAudioScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;

  //记录audioManager当前的状态
  private int curMode = AudioManager.MODE_IN_COMMUNICATION;

  //是否主动连接了蓝牙，等待SCO连接的广播
  private boolean isWaitScoConnected = false;

  //是否主动断开了蓝牙，等待SCO断开的广播
  private boolean isWaitScoDisConnected = false;

  //记录活跃的音频通道
  private Pair<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo> activeAudioOutputDevice = new Pair<>(AudioRouterManager.AudioOutputDeviceType.UN_KNOW,null);

  //记录存在的音频通道（变化时给workHandler和resultHandler发送消息）
  private HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo> exitAudioOutputDevices = new HashMap<>();

  //新增的音频通道（音频通道更改时记录，主要用于业务的自动切换）
  HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo> newDevices = new HashMap<>();

  //旧的音频通道（音频通道更改时记录，主要用于业务的自动切换）
  HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo> oldDevices = new HashMap<>();

  /**
   * Final because it doubles as the lock in HighVersionWorkHandler.dispatchMessage; its own
   * synchronized methods lock this same instance, and replacing it would leave the handler and the
   * callbacks on different monitors.
   */
  private final MyAudioDeviceCallback audioDeviceCallback = new MyAudioDeviceCallback();

  /**
   * Read by check() on each call, so a retry loop already running keeps its pending tick but
   * follows the new limit and gap from its next step.
   */
  @Override
  public void setCheckTimesAndGap(int checkTimes,int checkGap) {
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, setCheckTimesAndGap, checkTimes = " + checkTimes + ", checkGap = " + checkGap);
    this.checkTimes = checkTimes;
    this.checkGap = checkGap;
  }

  /**
   * The flags are read when queued messages run, not when they are posted, so a change here also
   * affects device and SCO messages already waiting.
   */
  @Override
  public void setAutoChangeAudioRouter(boolean isAutoChange, boolean isPrioritySpeaker, boolean isPriorityWiredEarphone) {
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, setAutoChangeAudioRouter, isAutoChange = " + isAutoChange + ", isPrioritySpeaker = " + isPrioritySpeaker + ", isPriorityWiredEarphone = " + isPriorityWiredEarphone);
    this.isAutoChange = isAutoChange;
    this.isPrioritySpeaker = isPrioritySpeaker;
    this.isPriorityWiredEarphone = isPriorityWiredEarphone;
  }

  @Override
  public void setAudioMode(int mode) {
    if(mAudioManager == null) {
      return;
    }

    // curMode is stored before setMode, so even if setMode throws, the next changeToBluetooth
    // reapplies the requested mode.
    try {
      curMode = mode;
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, setAudioMode, mode = " + mode);
      mAudioManager.setMode(mode);
    } catch (Exception e) {
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, setAudioMode, exception = " + e.getMessage());
    }
  }

  /**
   * Registers the device callback with a null Handler, plus the receiver for SCO and noisy
   * broadcasts. On registration the framework reports the devices already present through
   * onAudioDevicesAdded, which fills exitAudioOutputDevices and may trigger an automatic switch.
   */
  @Override
  public void init() {
    mAudioManager.registerAudioDeviceCallback(audioDeviceCallback,null);
    registerBroadcast();
  }

  /**
   * 手动切换音频通道
   */
  @Override
  public void switchAudioRouter(AudioRouterManager.AudioOutputDeviceType deviceType) {
    // Pending automatic device, SCO and retry messages are removed first, so none of them can run
    // after the user's choice and override it; the switch itself is queued with no delay.
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, switchAudioRouter, type = " + deviceType);
    workHandler.removeMessages(MSG_AUDIO_DEVICE_CHANGE);
    workHandler.removeMessages(MSG_BLUETOOTH_SCO_CHANGE);
    workHandler.removeMessages(MSG_REPEAT_CHECK);
    sendWorkHandlerMessage(MSG_MANUAL_ROUTER_CHANGE,deviceType,-1,-1,0);
  }

  /**
   * 外部释放资源调用该方法
   * @param isSwitchToSpeaker true 转换为外部扬声器，false 不转换为外部扬声器
   */
  @Override
  public void release(boolean isSwitchToSpeaker) {
    if(mAudioManager == null) {
      return;
    }

    // Both queues are emptied first, so no debounced decision, retry tick or queued result from
    // before the release runs afterwards.
    workHandler.removeCallbacksAndMessages(null);
    resultHandler.removeCallbacksAndMessages(null);
    preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;//重置先前的音频通道标记
    currentCheckTimes = 0;

    if (isSwitchToSpeaker) {
      // MODE_NORMAL is set before switching to the speaker. The switch runs here, before the
      // device map is cleared.
      mAudioManager.setMode(AudioManager.MODE_NORMAL);
      changeToSpeaker();
    }

    // With the active type reset to UN_KNOW, getActiveAudioOutputDevice queries AudioManager again
    // instead of returning the cached pair.
    activeAudioOutputDevice = new Pair<>(AudioRouterManager.AudioOutputDeviceType.UN_KNOW,null);//重置活跃的音频通道
    exitAudioOutputDevices.clear();//清空存在的音频通道
    newDevices.clear();
    oldDevices.clear();

    // Undoes both registrations made in init(); unRegisterBroadcast does nothing if the receiver
    // is not registered.
    mAudioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
    unRegisterBroadcast();

    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil   release");
  }

  /**
   * Returns the tracked map itself when it holds anything. Otherwise it builds a fresh map from
   * AudioManager's current outputs through transformDevices without storing it, so while the
   * tracked map is empty every call queries the system again.
   */
  @Override
  public HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo>  getExitAudioOutputDevices() {
    if (!exitAudioOutputDevices.isEmpty()) {
      return exitAudioOutputDevices;
    }

    AudioDeviceInfo[] mDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    return transformDevices(mDevices);
  }

  /**
   * Returns the cached pair once a result is known. Otherwise it probes in order: SCO, A2DP, wired
   * or USB, speakerphone, and finally the earpiece. A probe whose route is on but whose device is
   * not listed falls through to the next one, except the speaker, which returns SPEAKER even with
   * a null info. Example: SCO on with no TYPE_BLUETOOTH_SCO entry and A2DP off leads to the wired
   * check.
   */
  @Override
  public Pair<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo> getActiveAudioOutputDevice() {
    if (activeAudioOutputDevice.first != AudioRouterManager.AudioOutputDeviceType.UN_KNOW) {
      return activeAudioOutputDevice;
    }

    AudioDeviceInfo info = null;
    AudioDeviceInfo[] mDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    if (mAudioManager.isBluetoothScoOn()) {
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, getActiveAudioOutputDevice, Bluetooth Sco active");

      for (AudioDeviceInfo mDevice : mDevices) {
        if (mDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
          VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, getActiveAudioOutputDevice, Bluetooth Sco has device info");
          info = mDevice;
          break;
        }
      }

      if (info != null) {
        return new Pair<>(BLUETOOTH_HEADSET,info);
      }
    }

    if (mAudioManager.isBluetoothA2dpOn()) {
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, getActiveAudioOutputDevice, Bluetooth a2dp active");

      for (AudioDeviceInfo mDevice : mDevices) {
        if (mDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
          info = mDevice;
          VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, getActiveAudioOutputDevice, Bluetooth a2dp has device info");
          break;
        }
      }

      if (info != null) {
        return new Pair<>(BLUETOOTH_HEADSET,info);
      }
    }

    // isHeadphonesPlugged can be true from isWiredHeadsetOn alone, with no wired entry in the
    // list; info then stays null and the speaker probe follows.
    if (isHeadphonesPlugged()) {
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, getActiveAudioOutputDevice, WIRED EARPHONE active");

      for (AudioDeviceInfo mDevice : mDevices) {
        if (mDevice.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
          || mDevice.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
          || mDevice.getType() == AudioDeviceInfo.TYPE_USB_HEADSET
          || mDevice.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
          info = mDevice;
          VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, WIRED EARPHONE has device info");
          break;
        }
      }

      if (info != null) {
        return new Pair<>(WIRED_EARPHONE,info);
      }
    }

    if(mAudioManager.isSpeakerphoneOn()) {
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, getActiveAudioOutputDevice, speaker active");

      for (AudioDeviceInfo mDevice : mDevices) {
        if (mDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
          info =  mDevice;
          VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, getActiveAudioOutputDevice, speaker has device info");
          break;
        }
      }

      return new Pair<>(SPEAKER,info);
    }

    // Default when no other route claims the output; info stays null when the device lists no
    // built-in earpiece.
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, getActiveAudioOutputDevice, earpiece active");
    for (AudioDeviceInfo mDevice : mDevices) {
      if (mDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
        info = mDevice;
        VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, getActiveAudioOutputDevice，earpiece has device info");
        break;
      }
    }

    return new Pair<>(EARPIECE,info);
  }

  /**
   * Runs on the main thread. Transitions this class asked for, marked by isWaitScoConnected or
   * isWaitScoDisConnected, are handled at once. Transitions nobody asked for go to the work
   * handler after the 200 ms debounce.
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
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil  action:" + intent.getAction() + "   EXTRA_SCO_AUDIO_STATE:" + intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1));
    switch (action) {
      case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
        // A missing extra reads as -1 and matches no case, so the broadcast is only logged.
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
        switch (state) {
          case AudioManager.SCO_AUDIO_STATE_CONNECTED:
            //在蓝牙连接状态下执行音频通道更新操作，不管是否是预期的蓝牙连接都要更新
            currentAudioScoState = AudioManager.SCO_AUDIO_STATE_CONNECTED;
            // An expected connect clears the wait flag and resets preAudioRouterType, which ends
            // the Bluetooth retry loop at its next tick, then reports the route.
            if (isWaitScoConnected) {
              isWaitScoConnected = false;
              preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;//主动连接蓝牙蓝牙，完成后需要重置先前的音频通道标记


              updateOutputAudioRouterActive(state);
            } else {
              // Any earlier unexpected-SCO message is replaced, so the work handler sees only the
              // latest state.
              VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, unexpected bluetooth connected");
              workHandler.removeMessages(MSG_BLUETOOTH_SCO_CHANGE);
              sendWorkHandlerMessage(MSG_BLUETOOTH_SCO_CHANGE,null,ARG_1_SCO_UNEXPECTED_CONNECTED,-1,handlerDelay);
            }
            break;
          case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
            //在蓝牙断开状态下执行音频通道更新操作
            currentAudioScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
            // Completes a stop this class requested. It applies the speakerphone for the route
            // that caused the stop: true only for SPEAKER and false for wired or earpiece. With no
            // target recorded, the speakerphone is left as it is. Both wait flags are cleared
            // before the route is reported.
            if (isWaitScoDisConnected) {
              isWaitScoDisConnected = false;
              isWaitScoConnected = false;
              boolean isspeaker = false;
              if (targetRouterType != AudioRouterManager.AudioOutputDeviceType.UN_KNOW) {
                if (targetRouterType == AudioRouterManager.AudioOutputDeviceType.SPEAKER) {
                  isspeaker = true;
                }

                mAudioManager.setSpeakerphoneOn(isspeaker);
              }
              updateOutputAudioRouterActive(state);
            } else if(isWaitScoConnected){
              isWaitScoConnected = false;
              //在主动连接蓝牙的过程中如果收到断开的广播直接用户蓝牙没有连接成功
            } else {
              VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, unexpected bluetooth disconnected");
              workHandler.removeMessages(MSG_BLUETOOTH_SCO_CHANGE);
              sendWorkHandlerMessage(MSG_BLUETOOTH_SCO_CHANGE,null,ARG_1_SCO_UNEXPECTED_DISCONNECTED,-1,handlerDelay);
            }
            break;
          // Only a requested connect records CONNECTING, which makes changeToBluetooth skip a
          // second start. Any pending unexpected-SCO message is cancelled, so a short drop during
          // reconnection does not trigger a fallback route.
          case AudioManager.SCO_AUDIO_STATE_CONNECTING:
            //在蓝牙连接过程中不需要更新状态
            if (isWaitScoConnected) {
              currentAudioScoState = AudioManager.SCO_AUDIO_STATE_CONNECTING;
            }
            VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, bluetooth connecting");
            workHandler.removeMessages(MSG_BLUETOOTH_SCO_CHANGE);
            break;
        }

        break;
      // Only forwarded to the callback; no route change is made here.
      case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
        if (callback != null) {
          callback.onAudioBecomingNoisy();
        }
        break;
      default:
        break;
    }
  }

  /**
   * 判断有线耳机是否插入
   */
  public boolean isHeadphonesPlugged() {
    // Scans the current outputs for wired or USB types and, if none is listed, falls back to
    // isWiredHeadsetOn; it returns false only when both miss or no AudioManager is set.
    if (mAudioManager == null) {
      return false;
    }
    AudioDeviceInfo[] mDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    for (AudioDeviceInfo mDevice : mDevices) {
      if (mDevice.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
        mDevice.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || mDevice.getType() == AudioDeviceInfo.TYPE_USB_HEADSET || mDevice.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
        return true;
      }
    }
    return mAudioManager.isWiredHeadsetOn();
  }

  /**
   * 蓝牙是否连接
   */
  public boolean isBluetoothConnect() {
    // Reads the adapter's connection state by reflection on getConnectionState. Only
    // STATE_CONNECTED counts, so connecting and disconnecting both give false, and any reflection
    // failure is printed and reported as not connected.
    try {
      final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter == null) {
        return false;
      }
      Method method;
      method = adapter.getClass().getDeclaredMethod("getConnectionState");
      method.setAccessible(true);
      final int state = (int) method.invoke(adapter, (Object[]) null);
      //---BluetoothAdapter.STATE_XXXX---
      //10：STATE_OFF 本地蓝牙适配器关闭
      //11：STATE_TURNING ON 本地蓝牙适配器打开，但还不能用
      //12：STATE_ON 本地蓝牙适配器开启，可用
      //13：STATE_TURNING_OFF 本地蓝牙适配器正在关闭
      //0: STATE_DISCONNECTED 未连接上的状态
      //1: STATE_CONNECTING 连接中
      //2: STATE_CONNECTED 已连接
      //3: STATE_DISCONNECTING 断开中
      return state == BluetoothAdapter.STATE_CONNECTED;
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 蓝牙是否支持SCO连接
   *
   * @return 是否支持SCO链接
   */
  public boolean isSupportBluetoothSCO() {
    // Gates both startBluetoothScoWithScoOn and stopBluetoothScoWithScoOff; without off-call SCO
    // support neither of them sets a wait flag or touches SCO.
    if (mAudioManager == null) {
      return false;
    }
    return mAudioManager.isBluetoothScoAvailableOffCall();
  }

  /**
   * 本地切换音频通道
   */
  private void localSwitchAudioRouter(AudioRouterManager.AudioOutputDeviceType deviceType) {
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, localSwitchAudioRouter, type = " + deviceType);
    // UN_KNOW means no explicit choice, so the automatic add rules are applied to all present
    // devices as if they had just arrived.
    if (deviceType == AudioRouterManager.AudioOutputDeviceType.UN_KNOW) {
      autoChangeAudioRouterWhenAdd(exitAudioOutputDevices);
      return;
    }

    //无此音频设备直接返回
    if(!exitAudioOutputDevices.containsKey(deviceType)) {
      // The type must be in the tracked map, so a request made before the device callback has
      // filled the map does nothing.
      return;
    }

    switch (deviceType) {
      case BLUETOOTH_HEADSET:
        changeToBluetooth();
        break;
      case WIRED_EARPHONE:
        changeToHeadset();
        break;
      case EARPIECE:
        changeToEarpiece();
        break;
      case SPEAKER:
        changeToSpeaker();
        break;
    }
  }

  /**
   * Each changeTo method records the target and resets preAudioRouterType, which cancels a
   * Bluetooth retry. On API 31 and above it also selects the matching communication device, then
   * sets the speakerphone. Finally it either stops SCO and leaves the report to the disconnect
   * broadcast, or reports the route at once when SCO is not active.
   */
  private void changeToSpeaker() {
    if(mAudioManager == null) {
      return;
    }
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil   切到扬声器");
    targetRouterType = AudioRouterManager.AudioOutputDeviceType.SPEAKER;
    preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
    // setCommunicationDevice exists only from API 31; below that the speakerphone flag alone moves
    // the output.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      List<AudioDeviceInfo> devices = mAudioManager.getAvailableCommunicationDevices();
      for (AudioDeviceInfo device : devices) {
        if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
          mAudioManager.setCommunicationDevice(device);
          VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, changeToSpeaker, setCommunicationDevice");
          break;
        }
      }
    }

    setSpeakerOn(true);

    // CONNECTING also counts, so a pending connect is cancelled as well. The route is then
    // reported from the expected disconnect broadcast, which sets the speakerphone again from
    // targetRouterType.
    if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED || currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
      stopBluetoothScoWithScoOff();
      //等待蓝牙广播的回调，发消息
    } else {
      updateOutputAudioRouterActive(currentAudioScoState);//未连接的情况需要手动发送音频通道更改消息然后手动更新
    }
  }

  /**
   * Same sequence as changeToSpeaker with the speakerphone off; on API 31 and above the first
   * wired or USB entry in the available list becomes the communication device.
   */
  private void changeToHeadset() {
    if(mAudioManager == null) {
      return;
    }
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil   切到有线耳机或听筒");
    targetRouterType = AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE;
    preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      List<AudioDeviceInfo> devices = mAudioManager.getAvailableCommunicationDevices();
      for (AudioDeviceInfo device : devices) {
        if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
        || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET
        || device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
          mAudioManager.setCommunicationDevice(device);
          VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, changeToHeadset, setCommunicationDevice");
          break;
        }
      }
    }

    setSpeakerOn(false);

    if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED || currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
      stopBluetoothScoWithScoOff();
      //等待蓝牙广播的回调，发消息
    } else {
      updateOutputAudioRouterActive(currentAudioScoState);//未连接的情况需要手动发送音频通道更改消息然后手动更新
    }
  }

  /**
   * Same sequence with the speakerphone off. On API 31 and above, updateOutputAudioRouterActive
   * ignores plugged headphones while this is the target, so the earpiece is reported even with a
   * headset attached.
   */
  private void changeToEarpiece() {
    if(mAudioManager == null) {
      return;
    }
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil   切到听筒");
    targetRouterType = AudioRouterManager.AudioOutputDeviceType.EARPIECE;
    preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      List<AudioDeviceInfo> devices = mAudioManager.getAvailableCommunicationDevices();
      for (AudioDeviceInfo device : devices) {
        if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
          mAudioManager.setCommunicationDevice(device);
          VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, changeToEarpiece, setCommunicationDevice");
          break;
        }
      }
    }

    setSpeakerOn(false);

    if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED || currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
      stopBluetoothScoWithScoOff();
      //等待蓝牙广播的回调，发消息
    } else {
      updateOutputAudioRouterActive(currentAudioScoState);//未连接的情况需要手动发送音频通道更改消息然后手动更新
    }
  }

  /**
   * User-facing entry; unlike a retry tick, it also starts the retry loop.
   */
  private void changeToBluetooth() {
    changeToBluetooth(true);
  }

  /**
   * isUserVersion is false only for retry ticks, which must not restart the counter. curMode is
   * reapplied each time because release() may have switched to MODE_NORMAL. A stale CONNECTED
   * state while SCO is actually off is first downgraded to DISCONNECTED, so SCO is started again
   * instead of Bluetooth being reported. While SCO is CONNECTING nothing is started and the
   * broadcast decides.
   */
  private void changeToBluetooth(boolean isUserVersion) {
    if(mAudioManager == null) {
      return;
    }
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil   切到蓝牙  checkMode:" + isUserVersion);
    targetRouterType = AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET;

    mAudioManager.setMode(curMode);

    if (!mAudioManager.isBluetoothScoOn()) {//SCO未开启但状态仍为已连接时，重置连接状态为未连接
      if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
        VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, isBluetoothScoOn = " + mAudioManager.isBluetoothScoOn());
        currentAudioScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
      }
    }

    if (currentAudioScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {//如果已连接上直接更新状态
      updateOutputAudioRouterActive(currentAudioScoState);
    } else if (currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTING) {//如果正在连接中则直接返回，由广播回调发消息
      // Marking the retry target here keeps the retry ticks running until the connect broadcast or
      // another switch resets it.
      preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET;
      startBluetoothScoWithScoOn();
      //等待蓝牙广播的回调，发消息
    }

    if (isUserVersion) {
      startCheck();
    }
  }

  /**
   * isRegister stops a second registration; both methods are synchronized on this instance, so
   * concurrent init and release calls see one consistent flag.
   */
  private synchronized void registerBroadcast() {
    if (!isRegister) {
      isRegister = true;
      IntentFilter filter = new IntentFilter();
      filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
      filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
      context.registerReceiver(this, filter);
    }
  }

  private synchronized void unRegisterBroadcast() {
    if (isRegister) {
      isRegister = false;
      context.unregisterReceiver(this);
    }
  }

  /**
   * Restarts the count at 0 and drops any pending tick, so two loops cannot overlap; the first
   * tick comes checkGap ms later.
   */
  private void startCheck() {
    if (mAudioManager != null) {
      if (workHandler != null) {
        currentCheckTimes = 0;
        workHandler.removeMessages(MSG_REPEAT_CHECK);
        check();
      }
    }
  }

  /**
   * Schedules the next tick while fewer than checkTimes have run. At the limit it clears
   * preAudioRouterType, so an outstanding connect attempt is no longer retried. With checkTimes 0
   * the first call gives up at once.
   */
  private void check() {
    if (currentCheckTimes < checkTimes) {
      sendWorkHandlerMessage(MSG_REPEAT_CHECK,null,-1,-1,checkGap);
    } else {
      preAudioRouterType = AudioRouterManager.AudioOutputDeviceType.UN_KNOW;//打断先前的指定音频通道
    }
  }

  private void setSpeakerOn(boolean isOn) {
    if(mAudioManager == null) {
      return;
    }

    mAudioManager.setSpeakerphoneOn(isOn);
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, setSpeakerOn: enable = " + isOn);
  }

  /**
   * Skipped when SCO is already connected or connecting. The wait flag is set before starting, so
   * the CONNECTING and CONNECTED broadcasts that follow are treated as expected. stopBluetoothSco
   * runs before startBluetoothSco to end any earlier SCO request first.
   */
  private void startBluetoothScoWithScoOn() {
    if(mAudioManager == null) {
      return;
    }

    if (isSupportBluetoothSCO()) {
      if (currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTED && currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTING) {
        VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, startBluetoothScoWithScoOn: ");
        isWaitScoConnected = true;
        mAudioManager.stopBluetoothSco();//先停止
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
      }
    }
  }

  /**
   * Sets isWaitScoDisConnected, so the DISCONNECTED broadcast is handled as the end of this
   * request: it applies the target's speakerphone state and reports the route.
   */
  private void stopBluetoothScoWithScoOff() {
    if(mAudioManager == null) {
      return;
    }

    if (isSupportBluetoothSCO()) {
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, stopBluetoothScoWithScoOff: ");
      isWaitScoDisConnected = true;
      mAudioManager.stopBluetoothSco();
      mAudioManager.setBluetoothScoOn(false);
    }
  }

  /**
   * 依据传入的音频设备自动切换音频通道（主要用于业务模块的自动切换）
   */
  private void autoChangeAudioRouterWhenAdd(HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo> newDevices) {
    // Priority is Bluetooth, then wired, then earpiece or speaker. When Bluetooth and wired are
    // both in the map, isPriorityWiredEarphone picks wired; when earpiece and speaker are both
    // there, isPrioritySpeaker picks the speaker. Only the passed map is checked, so plugging in a
    // headset while Bluetooth is already present switches to wired whatever the priority flag
    // says. An empty map changes nothing.
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, autoChangeAudioRouterWhenAdd: newDevices.size = "+  newDevices.size());
    if (newDevices.containsKey(BLUETOOTH_HEADSET) && newDevices.containsKey(WIRED_EARPHONE)) {
      if (isPriorityWiredEarphone) {
        changeToHeadset();
      } else {
        changeToBluetooth();
      }
    } else if (newDevices.containsKey(BLUETOOTH_HEADSET)) {
      changeToBluetooth();
    } else if (newDevices.containsKey(WIRED_EARPHONE)) {
      changeToHeadset();
    } else if (newDevices.containsKey(EARPIECE) && newDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
      if (isPrioritySpeaker) {
        changeToSpeaker();
      } else {
        changeToEarpiece();
      }
    } else if (newDevices.containsKey(EARPIECE)) {
      changeToEarpiece();
    } else if (newDevices.containsKey(SPEAKER)) {
      changeToSpeaker();
    }
  }

  /**
   * 音频设备断开且为当前活跃设备时，自动切换音频通道（主要用于业务模块的自动切换）
   */
  private void autoChangeAudioRouterWhenRemove(HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo> oldDevices) {
    // Acts only when a removed type is the active one; losing an inactive device changes nothing.
    // The replacement comes from the devices still present: after Bluetooth, wired is tried first;
    // after wired, Bluetooth is tried first; then earpiece or speaker by isPrioritySpeaker.
    // activeAudioOutputDevice is written by the result handler, so it reflects the last reported
    // route.
    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, autoChangeAudioRouterWhenRemove: oldDevices.size = "+  oldDevices.size());
    if (activeAudioOutputDevice.first == BLUETOOTH_HEADSET && oldDevices.containsKey(BLUETOOTH_HEADSET)) {
      if (exitAudioOutputDevices.containsKey(WIRED_EARPHONE)) {
        changeToHeadset();
      } else if (exitAudioOutputDevices.containsKey(EARPIECE) && exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
        if (isPrioritySpeaker) {
          changeToSpeaker();
        } else {
          changeToEarpiece();
        }
      } else if (exitAudioOutputDevices.containsKey(EARPIECE)) {
        changeToEarpiece();
      } else if (exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
        changeToSpeaker();
      }
    } else if (activeAudioOutputDevice.first == WIRED_EARPHONE && oldDevices.containsKey(WIRED_EARPHONE)) {
      if (exitAudioOutputDevices.containsKey(BLUETOOTH_HEADSET)) {
        changeToBluetooth();
      } else if (exitAudioOutputDevices.containsKey(EARPIECE) && exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
        if (isPrioritySpeaker) {
          changeToSpeaker();
        } else {
          changeToEarpiece();
        }
      } else if (exitAudioOutputDevices.containsKey(EARPIECE)) {
        changeToEarpiece();
      } else if (exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
        changeToSpeaker();
      }
    }
  }

  /**
   * SCO非预期断开连接时，主动切换音频通道
   */
  private void autoChangeAudioRouterWhenScoUnexpectedDisconnected() {
    // Same fallback order as after losing Bluetooth, but without checking which route is active;
    // Bluetooth itself is not among the choices here.
    if (exitAudioOutputDevices.containsKey(WIRED_EARPHONE)) {
      changeToHeadset();
    } else if (exitAudioOutputDevices.containsKey(EARPIECE) && exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
      if (isPrioritySpeaker) {
        changeToSpeaker();
      } else {
        changeToEarpiece();
      }
    } else if (exitAudioOutputDevices.containsKey(EARPIECE)) {
      changeToEarpiece();
    } else if (exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
      changeToSpeaker();
    }
  }

  /**
   * 依据蓝牙的连接状态更新音频通道
   */
  private void updateOutputAudioRouterActive(int state) {
    // Only SCO_AUDIO_STATE_CONNECTED counts as Bluetooth, so CONNECTING and DISCONNECTED both
    // leave it false. The speakerphone and headphone flags are read now, on the calling thread,
    // and carried in the bean.
    boolean isBluetoothScoOn = false;
    if(state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
      isBluetoothScoOn = true;
    }

    boolean isSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
    boolean isHeadphonesPlugged = isHeadphonesPlugged();
    // On API 31 and above, with the earpiece requested, plugged headphones are ignored so that the
    // flags resolve to EARPIECE rather than WIRED_EARPHONE.
    if (Build.VERSION.SDK_INT >= 31 && targetRouterType== EARPIECE) {
      isHeadphonesPlugged = false;
    }

    //移除之前的消息
    resultHandler.removeMessages(MSG_RESULT_ACTIVE_CHANGE);
    // Sent without delay; because the older result was removed, only the newest snapshot reaches
    // the main thread.
    HandlerResultBean bean = new HandlerResultBean(isBluetoothScoOn,isSpeakerphoneOn,isHeadphonesPlugged);
    sendResultHandlerMessage(MSG_RESULT_ACTIVE_CHANGE,bean,-1,-1,0);
  }

  /**
   * 依据结果更新活跃的音频通道并通知回调
   */
  private void updateOutputAudioRouterActive(boolean isBluetoothScoOn,boolean isSpeakerphoneOn,boolean isHeadphonesPlugged) {
    // Precedence is Bluetooth, speaker, wired, then earpiece; for example SCO connected with the
    // speakerphone also on gives BLUETOOTH_HEADSET. The AudioDeviceInfo comes from the tracked map
    // and is null when that type is not recorded.
    if (isBluetoothScoOn) {
      AudioDeviceInfo info = exitAudioOutputDevices.get(BLUETOOTH_HEADSET);
      activeAudioOutputDevice = new Pair<>(BLUETOOTH_HEADSET,info);
    } else if (isSpeakerphoneOn) {
      AudioDeviceInfo info = exitAudioOutputDevices.get(SPEAKER);
      activeAudioOutputDevice = new Pair<>(SPEAKER,info);
    } else if (isHeadphonesPlugged) {
      AudioDeviceInfo info = exitAudioOutputDevices.get(WIRED_EARPHONE);
      activeAudioOutputDevice = new Pair<>(WIRED_EARPHONE,info);
    } else {
      AudioDeviceInfo info = exitAudioOutputDevices.get(EARPIECE);
      activeAudioOutputDevice = new Pair<>(EARPIECE,info);
    }

    // Called on every result, even when the route did not change.
    if (callback != null) {
      callback.activeOutputDeviceChange(activeAudioOutputDevice);
    }

    VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, updateOutputAudioRouterActive: "
      + "bluetoothScoOn = " + isBluetoothScoOn
      + ", isSpeakerphoneOn = " + isSpeakerphoneOn
      + ", isHeadphonesPlugged = " + isHeadphonesPlugged);
  }

  /**
   * Applies the same merge rules as onAudioDevicesAdded, but to a local map and with no side
   * effects. A later entry of a type replaces the earlier one unless one of the rules below skips
   * it.
   */
  private HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo>  transformDevices(AudioDeviceInfo[] addedDevices) {
    HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo>  tempDevices = new HashMap<>();

    for (AudioDeviceInfo device : addedDevices) {
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, transformDevices: deviceType = "+  device.getType() + ", device = " + device.getProductName());
      switch (device.getType()) {
        //听筒（手机自带，独占）
        case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
          if (tempDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.EARPIECE)) {
            AudioDeviceInfo temp = tempDevices.get(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
            // The same product name as the entry already kept counts as another port of the same
            // hardware, so the first entry stays.
            if (temp != null && temp.getProductName().equals(device.getProductName())) {
              VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, transformDevices: same earpiece device");
              continue;
            }
          }
          tempDevices.put(AudioRouterManager.AudioOutputDeviceType.EARPIECE,device);
          break;
        case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
          if (tempDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
            AudioDeviceInfo temp = tempDevices.get(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
            if (temp != null && temp.getProductName().equals(device.getProductName())) {
              VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, transformDevices: same speaker device");
              continue;
            }
          }
          tempDevices.put(AudioRouterManager.AudioOutputDeviceType.SPEAKER,device);
          break;
        case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
        case AudioDeviceInfo.TYPE_WIRED_HEADSET:
        case AudioDeviceInfo.TYPE_USB_HEADSET:
        case AudioDeviceInfo.TYPE_USB_DEVICE:
          if (tempDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE)) {
            AudioDeviceInfo temp = tempDevices.get(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE);
            if (temp != null && temp.getProductName().equals(device.getProductName())) {
              VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, transformDevices: same wired earphone device");
              continue;
            }
          }
          tempDevices.put(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE,device);
          break;
        case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
        case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
        case AudioDeviceInfo.TYPE_BLE_HEADSET:
        case AudioDeviceInfo.TYPE_BLE_SPEAKER:
          // The first entry stays when names match. An entry named like Build.MODEL is skipped. A
          // stored A2DP entry is kept over a later SCO entry with another name, when neither is
          // named like Build.MODEL. Any other later Bluetooth entry replaces the stored one.
          // Example: A2DP of headset A then SCO of headset B keeps the A2DP entry; SCO of A then
          // A2DP of B keeps the A2DP of B; a stored entry named like Build.MODEL is replaced by a
          // real headset.
          if (tempDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET)) {
            AudioDeviceInfo temp = tempDevices.get(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET);
            if (temp != null) {
              if (temp.getProductName().equals(device.getProductName())) {
                VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, transformDevices: same bluetooth device");
                continue;
              } else if(device.getProductName().equals(Build.MODEL)) {
                VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, transformDevices: new device name == Build.MODEL");
                continue;
              } else if(!temp.getProductName().equals(Build.MODEL) && !device.getProductName().equals(Build.MODEL)
                        && device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO && temp.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, transformDevices: has bluetooth a2dp device");
                continue;
              }
            }
          }
          tempDevices.put(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET,device);
          break;
      }
    }

    return tempDevices;
  }

  /**
   * null obj and -1 args mean the Message keeps its default fields, so -1 cannot be sent as a real
   * argument. A delay of 0 sends at once instead of delayed.
   */
  private void sendWorkHandlerMessage(int messageFlag,Object obj,int arg1,int arg2,long delayMillis) {
    Message msg = workHandler.obtainMessage(messageFlag);
    if(obj != null) {
      msg.obj = obj;
    }

    if(arg1 != -1) {
      msg.arg1 = arg1;
    }

    if(arg2 != -1) {
      msg.arg2 = arg2;
    }

    if(delayMillis != 0) {
      workHandler.sendMessageDelayed(msg,delayMillis);
    } else {
      workHandler.sendMessage(msg);
    }
  }

  /**
   * Same conventions as sendWorkHandlerMessage, but posted to the main-thread result handler.
   */
  private void sendResultHandlerMessage(int messageFlag,Object obj,int arg1,int arg2,long delayMillis) {
    Message msg = resultHandler.obtainMessage(messageFlag);
    if(obj != null) {
      msg.obj = obj;
    }

    if(arg1 != -1) {
      msg.arg1 = arg1;
    }

    if(arg2 != -1) {
      msg.arg2 = arg2;
    }

    if(delayMillis != 0) {
      resultHandler.sendMessageDelayed(msg,delayMillis);
    } else {
      resultHandler.sendMessage(msg);
    }
  }

  /**
   * Inner class, so it can update the outer maps directly. Its two methods are synchronized on
   * this instance, the same monitor HighVersionWorkHandler holds while dispatching.
   */
  public class MyAudioDeviceCallback extends AudioDeviceCallback {
    /**
     * The callback to call when there's an update to the list of audio devices
     * connected or disconnected.
     *
     * @param addedDevices   an array of {@link  android.media.AudioDeviceInfo} objects describing the
     *                       audio devices that have been connected.
     */
    @Override
    public synchronized void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
      // Merges the added devices into exitAudioOutputDevices with the rules of transformDevices
      // and collects the accepted ones in tempDevices. A device already known by product name is
      // skipped, so a re-announced device triggers no switch. If anything was accepted, older
      // pending messages are cancelled and two are posted 200 ms later: a map report to the main
      // thread and an ADD decision to the work thread.
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesAdded: addedDevices.size = "+  addedDevices.length);

      HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo>  tempDevices = new HashMap<>();
      boolean isContainsNewDevice = false;

      for (AudioDeviceInfo device : addedDevices) {
        VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesAdded: deviceType = "+  device.getType() + ", device = " + device.getProductName());
        switch (device.getType()) {
          //听筒（手机自带，独占）
          case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
            if (exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.EARPIECE)) {
              AudioDeviceInfo temp = exitAudioOutputDevices.get(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
              if (temp != null && temp.getProductName().equals(device.getProductName())) {
                VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesAdded: same earpiece device");
                continue;
              }
            }
            isContainsNewDevice = true;
            exitAudioOutputDevices.put(AudioRouterManager.AudioOutputDeviceType.EARPIECE,device);
            tempDevices.put(AudioRouterManager.AudioOutputDeviceType.EARPIECE,device);
            break;
          case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
            if (exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
              AudioDeviceInfo temp = exitAudioOutputDevices.get(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
              if (temp != null && temp.getProductName().equals(device.getProductName())) {
                VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesAdded: same speaker device");
                continue;
              }
            }
            isContainsNewDevice = true;
            exitAudioOutputDevices.put(AudioRouterManager.AudioOutputDeviceType.SPEAKER,device);
            tempDevices.put(AudioRouterManager.AudioOutputDeviceType.SPEAKER,device);
            break;
          case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
          case AudioDeviceInfo.TYPE_WIRED_HEADSET:
          case AudioDeviceInfo.TYPE_USB_HEADSET:
          case AudioDeviceInfo.TYPE_USB_DEVICE:
            if (exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE)) {
              AudioDeviceInfo temp = exitAudioOutputDevices.get(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE);
              if (temp != null && temp.getProductName().equals(device.getProductName())) {//找到原来存在的地方，对比
                VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesAdded: same wired earphone device");
                continue;
              }
            }
            isContainsNewDevice = true;
            exitAudioOutputDevices.put(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE,device);
            tempDevices.put(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE,device);
            break;
          case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
          case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
          case AudioDeviceInfo.TYPE_BLE_HEADSET:
          case AudioDeviceInfo.TYPE_BLE_SPEAKER:
            // Same Bluetooth merge rules as in transformDevices, checked here against the tracked
            // map rather than a local one.
            if (exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET)) {
              AudioDeviceInfo temp = exitAudioOutputDevices.get(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET);
              if (temp != null) {
                if (temp.getProductName().equals(device.getProductName())) {
                  VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesAdded: same bluetooth device");
                  continue;
                } else if(device.getProductName().equals(Build.MODEL)) {
                  VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesAdded: new device name == Build.MODEL");
                  continue;
                } else if(!temp.getProductName().equals(Build.MODEL) && !device.getProductName().equals(Build.MODEL)
                  && device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO && temp.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                  VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesAdded: has bluetooth a2dp device");
                  continue;
                }
              }
            }
            isContainsNewDevice = true;
            exitAudioOutputDevices.put(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET,device);
            tempDevices.put(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET,device);
            break;
        }
      }

      if (isContainsNewDevice) {
        resultHandler.removeMessages(MSG_RESULT_EXIT_CHANGE);
        workHandler.removeMessages(MSG_AUDIO_DEVICE_CHANGE);
        // A pending unexpected-SCO message is dropped as well; the device-change decision replaces
        // that fallback.
        workHandler.removeMessages(MSG_BLUETOOTH_SCO_CHANGE);

        // newDevices is replaced, not merged, while this monitor is held; the work handler reads
        // it under the same lock.
        newDevices.clear();
        newDevices.putAll(tempDevices);
        sendResultHandlerMessage(MSG_RESULT_EXIT_CHANGE,null,-1,-1,handlerDelay);
        sendWorkHandlerMessage(MSG_AUDIO_DEVICE_CHANGE,null,ARG_1_ADD_DEVICE,-1,handlerDelay);
      }
    }

    /**
     * The callback to call when there's an update to the list of audio devices
     * connected or disconnected.
     *
     * @param removedDevices an array of {@link AudioDeviceInfo} objects describing the
     *                       audio devices that have been disconnected.
     */
    @Override
    public synchronized void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
      // Removal goes by type only: a removed device of a tracked type drops that type's entry even
      // if its name differs from the stored one. Later devices of a type already removed are
      // skipped. Example: when a headset's A2DP and SCO ports leave together, the first removes
      // BLUETOOTH_HEADSET and the second finds it gone.
      VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesRemoved: removedDevices.size = "+  removedDevices.length);

      HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> tempDevices = new HashMap<>();
      boolean isContainsOldDevice = false;

      for (AudioDeviceInfo device : removedDevices) {
        VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesRemoved: deviceType = "+  device.getType() + ", device = " + device.getProductName());
        switch (device.getType()) {
          case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
            if (!exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.EARPIECE)) {
              VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesRemoved: same earpiece device");
              continue;
            }
            isContainsOldDevice = true;
            exitAudioOutputDevices.remove(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
            tempDevices.put(AudioRouterManager.AudioOutputDeviceType.EARPIECE,device);
            break;
          case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
            if (!exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER)) {
              VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesRemoved: same speaker device");
              continue;
            }
            isContainsOldDevice = true;
            exitAudioOutputDevices.remove(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
            tempDevices.put(AudioRouterManager.AudioOutputDeviceType.SPEAKER,device);
            break;
          case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
          case AudioDeviceInfo.TYPE_WIRED_HEADSET:
          case AudioDeviceInfo.TYPE_USB_HEADSET:
          case AudioDeviceInfo.TYPE_USB_DEVICE:
            if (!exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE)) {
              VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesRemoved: same wired earphone device");
              continue;
            }
            isContainsOldDevice = true;
            exitAudioOutputDevices.remove(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE);
            tempDevices.put(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE,device);
            break;
          case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
          case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
          case AudioDeviceInfo.TYPE_BLE_HEADSET:
          case AudioDeviceInfo.TYPE_BLE_SPEAKER:
            if (!exitAudioOutputDevices.containsKey(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET)) {
              VcsLogUtil.getInstance().log("AudioRouterHighVersionUtil, onAudioDevicesRemoved: same bluetooth headset device");
              continue;
            }
            isContainsOldDevice = true;
            exitAudioOutputDevices.remove(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET);
            tempDevices.put(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET,device);
            break;
        }
      }

      // Same debounce as for added devices, posting a REMOVE decision with oldDevices replaced by
      // this batch.
      if (isContainsOldDevice) {
        resultHandler.removeMessages(MSG_RESULT_EXIT_CHANGE);
        workHandler.removeMessages(MSG_AUDIO_DEVICE_CHANGE);
        workHandler.removeMessages(MSG_BLUETOOTH_SCO_CHANGE);

        oldDevices.clear();
        oldDevices.putAll(tempDevices);
        sendResultHandlerMessage(MSG_RESULT_EXIT_CHANGE,null,-1,-1,handlerDelay);
        sendWorkHandlerMessage(MSG_AUDIO_DEVICE_CHANGE,null,ARG_1_REMOVE_DEVICE,-1,handlerDelay);
      }
    }
  }

  /**
   * Receives results from the constructor's caller side. activeOutputDeviceChange and
   * exitOutputDeviceChange come from the main-looper result handler; onAudioBecomingNoisy comes
   * straight from onReceive.
   */
  public interface AudioRouterHighVersionCallback {
    void onAudioBecomingNoisy();

    void activeOutputDeviceChange(Pair<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo> activeAudioOutputDevice);

    void exitOutputDeviceChange(HashMap<AudioRouterManager.AudioOutputDeviceType,AudioDeviceInfo> exitAudioOutputDevices);
  }
}
