/*
 * Wraps one IAudioRouter, which the constructor always builds as AudioRouterHighVersionUtil, and
 * passes configuration, init, route switching, release and device queries straight to it. Route
 * events come back through HighVersionCallback, which relays them to whatever AudioRouterCallback
 * is stored in the callback field at that moment, so the listener can be replaced at any time.
 * LowVersionCallback adapts events that carry only device types into the same callback shape,
 * filling every AudioDeviceInfo slot with null. The static getValidBluetoothName uses no instance
 * state: when the given name equals the phone model, it asks the connected Bluetooth headset or
 * A2DP profile for another device name and reports the result through its own callback, either at
 * once or later.
 */
package com.pellalio.vcs.util.audioRouter;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

import com.pellalio.vcs.util.VcsLogUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 切换声音输出源的工具类
 */
public class AudioRouterManager {
  /**
   * Receives the one name chosen by getValidBluetoothName, either synchronously inside that call
   * or later from the 1000 ms fallback timer or a profile listener.
   */
  public interface ValidBluetoothNameCallback {
    void onValidBluetoothName(String validName);
  }

  /**
   * Passes curName through unless it equals Build.MODEL, in which case it reports the first
   * connected device on the HEADSET profile (or on A2DP if no headset is connected) whose name
   * differs from the model. For example, with Build.MODEL and curName both "X100" and headset
   * devices "X100" and "Headset A", the callback gets "Headset A"; with only "X100" connected it
   * gets "X100". synchronized covers only the synchronous part, because the listeners run after
   * this method has returned.
   */
  public static synchronized void getValidBluetoothName(final String curName, final Context context, final ValidBluetoothNameCallback callback) {
    // Any name other than the model needs no lookup, so it is reported synchronously and no
    // Handler is created.
    if (!Build.MODEL.equals(curName)) {
      if (callback != null) callback.onValidBluetoothName(curName);
      return;
    }
    // new Handler() binds to the calling thread's Looper, so the caller must be on a thread that
    // has one. The posted runnable is a fallback that reports curName after 1000 ms unless a
    // profile answer cancels it first.
    final Handler handler = new Handler();
    handler.postDelayed(() -> {
      if (callback != null) callback.onValidBluetoothName(curName);
    }, 1000);

    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // No default adapter means there is no Bluetooth to query, so the fallback is cancelled and
    // curName is reported at once.
    if (bluetoothAdapter == null) {
      handler.removeCallbacksAndMessages(null);
      if (callback != null) callback.onValidBluetoothName(curName);
      return;
    }
    // From Android 12 (S), reading profile state and device names requires BLUETOOTH_CONNECT, so
    // it is checked before anything is queried. On older releases the listeners check BLUETOOTH
    // and BLUETOOTH_ADMIN instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
        int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int a2dpState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        VcsLogUtil.getInstance().log("getValidBluetoothName: Build.VERSION.SDK_INT >= Build.VERSION_CODES.S, headsetState = " + headsetState +
                                      ", a2dpState = " + a2dpState);
        // Headset takes precedence. When it is connected, A2DP is never consulted, even if no
        // headset device yields a name other than the model.
        if (headsetState == BluetoothAdapter.STATE_CONNECTED) {
          bluetoothAdapter.getProfileProxy(context,
                                           new BluetoothProfile.ServiceListener() {
                                             public void onServiceConnected(int profile, BluetoothProfile proxy) {
                                               if (profile == BluetoothProfile.HEADSET) {
                                                 BluetoothHeadset headset = (BluetoothHeadset) proxy;
                                                 // The permission is checked again because this
                                                 // listener runs asynchronously, after the outer
                                                 // check has already passed.
                                                 if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                                   List<BluetoothDevice> list = headset.getConnectedDevices();
                                                   for (BluetoothDevice device : list) {
                                                     // A device whose getName() returns null also passes
                                                     // this test, because equals(null) is false, and null
                                                     // is then reported.
                                                     if (!Build.MODEL.equals(device.getName())) {
                                                       VcsLogUtil.getInstance().log("getValidBluetoothName: connected" +
                                                                                     " Bluetooth headset device name: " + device.getName());
                                                       // Cancelling the 1000 ms fallback before the
                                                       // callback keeps the timer from later reporting
                                                       // curName on top of this name.
                                                       handler.removeCallbacksAndMessages(null);
                                                       if (callback != null) callback.onValidBluetoothName(device.getName());
                                                       // Every path that finishes inside the listener
                                                       // closes the proxy it was given, so the profile
                                                       // binding is not held after the answer.
                                                       bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                                                       return;
                                                     }
                                                   }
                                                 } else {
                                                   VcsLogUtil.getInstance().log("getValidBluetoothName: 没有蓝牙权限");
                                                 }
                                                 // Reached when every connected device is named like
                                                 // the model, when the list is empty, or when the
                                                 // permission check failed; curName is reported
                                                 // unchanged.
                                                 handler.removeCallbacksAndMessages(null);
                                                 if (callback != null) callback.onValidBluetoothName(curName);
                                                 // The proxy is released after the callback has run.
                                                 bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                                               }
                                             }
                                           
                                             public void onServiceDisconnected(int profile) {}
                                           }, BluetoothProfile.HEADSET);
        } else if (a2dpState == BluetoothAdapter.STATE_CONNECTED) {
          // Same flow as the headset branch, using the A2DP proxy and its connected devices.
          bluetoothAdapter.getProfileProxy(context,
                                           new BluetoothProfile.ServiceListener() {
                                             public void onServiceConnected(int profile, BluetoothProfile proxy) {
                                               if (profile == BluetoothProfile.A2DP) {
                                                 BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                                                 if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                                   List<BluetoothDevice> list = a2dp.getConnectedDevices();
                                                   for (BluetoothDevice device : list) {
                                                     if (!Build.MODEL.equals(device.getName())) {
                                                       VcsLogUtil.getInstance().log("getValidBluetoothName: connected" +
                                                                                     " Bluetooth A2DP device name: " + device.getName());
                                                       handler.removeCallbacksAndMessages(null);
                                                       if (callback != null) callback.onValidBluetoothName(device.getName());
                                                       bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                                                       return;
                                                     }
                                                   }
                                                 } else {
                                                   VcsLogUtil.getInstance().log("getValidBluetoothName: 没有蓝牙权限");
                                                 }
                                                 handler.removeCallbacksAndMessages(null);
                                                 if (callback != null) callback.onValidBluetoothName(curName);
                                                 bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                                               }
                                             }
                                           
                                             public void onServiceDisconnected(int profile) {}
                                           }, BluetoothProfile.A2DP);
        } else {
          // Neither profile is connected, so there is nothing to look up and curName is reported
          // synchronously.
          handler.removeCallbacksAndMessages(null);
          if (callback != null) callback.onValidBluetoothName(curName);
        }
      } else {
        // Without BLUETOOTH_CONNECT, no profile state is read and no proxy is requested.
        VcsLogUtil.getInstance().log("AudioRouterManager, getValidBluetoothName: 没有蓝牙权限");
        handler.removeCallbacksAndMessages(null);
        if (callback != null) callback.onValidBluetoothName(curName);
      }
    } else {
      // Below S, the connection states are read without a permission check; permissions are
      // checked only after a proxy connects.
      int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
      int a2dpState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
      VcsLogUtil.getInstance().log("getValidBluetoothName: Build.VERSION.SDK_INT < Build.VERSION_CODES.S, headsetState = " + headsetState +
                                    ", a2dpState = " + a2dpState);
      if (headsetState == BluetoothAdapter.STATE_CONNECTED) {
        bluetoothAdapter.getProfileProxy(context,
                                         new BluetoothProfile.ServiceListener() {
                                           public void onServiceConnected(int profile, BluetoothProfile proxy) {
                                             if (profile == BluetoothProfile.HEADSET) {
                                               BluetoothHeadset headset = (BluetoothHeadset) proxy;
                                               // Both legacy permissions must be granted. Otherwise
                                               // the device list is skipped and curName is
                                               // reported.
                                               if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                                                   ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
                                                 List<BluetoothDevice> list = headset.getConnectedDevices();
                                                 for (BluetoothDevice device : list) {
                                                   if (!Build.MODEL.equals(device.getName())) {
                                                     VcsLogUtil.getInstance().log("getValidBluetoothName: connected" +
                                                                                   " Bluetooth headset device name: " + device.getName());
                                                     handler.removeCallbacksAndMessages(null);
                                                     if (callback != null) callback.onValidBluetoothName(device.getName());
                                                     bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                                                     return;
                                                   }
                                                 }
                                               } else {
                                                 VcsLogUtil.getInstance().log("AudioRouterManager, getValidBluetoothName: 没有蓝牙权限");
                                               }
                                               handler.removeCallbacksAndMessages(null);
                                               if (callback != null) callback.onValidBluetoothName(curName);
                                               bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                                             }
                                           }
                                         
                                           public void onServiceDisconnected(int profile) {}
                                         }, BluetoothProfile.HEADSET);
      } else if (a2dpState == BluetoothAdapter.STATE_CONNECTED) {
        // Legacy A2DP branch, reached only when the headset profile is not connected.
        bluetoothAdapter.getProfileProxy(context,
                                         new BluetoothProfile.ServiceListener() {
                                           public void onServiceConnected(int profile, BluetoothProfile proxy) {
                                             if (profile == BluetoothProfile.A2DP) {
                                               BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                                               if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                                                   ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
                                                 List<BluetoothDevice> list = a2dp.getConnectedDevices();
                                                 for (BluetoothDevice device : list) {
                                                   if (!Build.MODEL.equals(device.getName())) {
                                                     VcsLogUtil.getInstance().log("getValidBluetoothName: connected" +
                                                                                   " Bluetooth A2DP device name: " + device.getName());
                                                     handler.removeCallbacksAndMessages(null);
                                                     if (callback != null) callback.onValidBluetoothName(device.getName());
                                                     bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                                                     return;
                                                   }
                                                 }
                                               } else {
                                                 VcsLogUtil.getInstance().log("AudioRouterManager, getValidBluetoothName: 没有蓝牙权限");
                                               }
                                               handler.removeCallbacksAndMessages(null);
                                               if (callback != null) callback.onValidBluetoothName(curName);
                                               bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                                             }
                                           }
                                         
                                           public void onServiceDisconnected(int profile) {}
                                         }, BluetoothProfile.A2DP);
      } else {
        // Neither profile is connected on a pre-S device, so curName is reported synchronously.
        handler.removeCallbacksAndMessages(null);
        if (callback != null) callback.onValidBluetoothName(curName);
      }
    }
  }

  /**
   * 音频路由接口回调
   */
  public interface AudioRouterCallback {
    /**
     * 用于向开发者反馈输出源变化的情况
     */
    void activeOutputDeviceChange(Pair<AudioOutputDeviceType, AudioDeviceInfo> activeDevice);
    /**
     * Receives every available output keyed by type, so each type holds at most one
     * AudioDeviceInfo. Values are null when the event came through LowVersionCallback.
     */
    void exitOutputDeviceChange(HashMap<AudioOutputDeviceType, AudioDeviceInfo> exitDevice);
    /**
     * Forwarded unchanged from both adapter callbacks.
     */
    void onAudioBecomingNoisy();
  }

  /**
   * 声音输出源类型
   */
  public enum AudioOutputDeviceType {
    UN_KNOW,           //未知类型
    SPEAKER,           //扬声器
    EARPIECE,          //听筒
    WIRED_EARPHONE,    //有线耳机
    BLUETOOTH_HEADSET  //蓝牙耳机
  }

  /**
   * Both adapters read the callback field when an event arrives instead of capturing it, so a
   * callback set later with setAudioRouterCalllback applies to subsequent events.
   */
  private final HighVersionCallback highVersionCallback = new HighVersionCallback();
  private final LowVersionCallback lowVersionCallback = new LowVersionCallback();

  private final Context context;
  private final AudioManager mAudioManager;
  private final IAudioRouter audioRouter;
  /**
   * Not final and may be null; every relay checks for null, so events that arrive while no
   * callback is set are dropped.
   */
  private AudioRouterCallback callback;

  public AudioRouterManager(Context context, AudioRouterCallback callback) {
    // The AudioManager is fetched first because the router constructor receives it.
    this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    this.context = context;
    this.callback = callback;

    // highVersionCallback is already set here because field initialisers run before the
    // constructor body; passing it connects router events to the relays below.
    this.audioRouter = new AudioRouterHighVersionUtil(context, mAudioManager, highVersionCallback);
  }

  public void setAudioRouterCalllback(AudioRouterCallback callback) {
    this.callback = callback;
  }

  /**
   * 设置audioRouter 单独的检验时间和时间间隔
   * @param checkTimes 检验次数
   * @param checkTimeGap 检验时间间隔
   */
  public void setCheckTimesAndGap(int checkTimes, int checkTimeGap) {
    // Both values are forwarded as given, with no range check at this level.
    audioRouter.setCheckTimesAndGap(checkTimes, checkTimeGap);
  }

  /**
   * 设置是否需要自动切换audioRouter
   */
  public void setAutoChangeAudioRouter(boolean autoChangeAudioRouter) {
    // The single-flag form turns both connect switches off.
    audioRouter.setAutoChangeAudioRouter(autoChangeAudioRouter, false, false);
  }

  public void setAutoChangeAudioRouter(boolean autoChangeAudioRouter, boolean wiredEarphoneConnectSwitch, boolean bluetoothHeadsetConnectSwitch) {
    audioRouter.setAutoChangeAudioRouter(autoChangeAudioRouter, wiredEarphoneConnectSwitch, bluetoothHeadsetConnectSwitch);
  }

  /**
   * 用以指定audio route的工作模式
   * @param mode 工作模式
   */
  public void setMode(int mode) {
    // mode is forwarded as-is to the router's setAudioMode.
    audioRouter.setAudioMode(mode);
  }

  /**
   * 初始化函数
   */
  public void init() {
    audioRouter.init();
  }

  /**
   * 声音输出源切换函数，用以更换声音输出源类型
   */
  public void switchAudioRouter(AudioOutputDeviceType eDevice) {
    audioRouter.switchAudioRouter(eDevice);
  }

  /**
   * 适配类提供的资源释放函数
   */
  public void release(boolean statusBackupEnable) {
    // statusBackupEnable is handed straight to the router's release.
    audioRouter.release(statusBackupEnable);
  }
  
  /**
   * 获取AudioRouterCallback的接口
   */
  public AudioRouterCallback getAudioRouterCallback() {
    return callback;
  }
  
  /**
   * 获取AudioManager的接口
   */
  public AudioManager getAudioManager() {
    return mAudioManager;
  }

  /**
   * 获取所有存在的声音输出设备;
   * @return 输出设备类型和设备信息;
   */
  public HashMap<AudioOutputDeviceType, AudioDeviceInfo> getExitAudioOutputDevices() { return audioRouter.getExitAudioOutputDevices(); }

  /**
   * 获取活跃的声音输出设备;
   * @return 活跃设备的输出类型和设备信息;
   */
  public Pair<AudioOutputDeviceType, AudioDeviceInfo> getActiveAudioOutputDevice()  { return audioRouter.getActiveAudioOutputDevice(); }

  /**
   * The router's event types already match AudioRouterCallback, so each method forwards the same
   * object.
   */
  private class HighVersionCallback implements AudioRouterHighVersionUtil.AudioRouterHighVersionCallback {
    @Override
    public void exitOutputDeviceChange(HashMap<AudioOutputDeviceType, AudioDeviceInfo> exitDevice) {
      if (callback != null) {
        callback.exitOutputDeviceChange(exitDevice);
      }
    }

    @Override
    public void activeOutputDeviceChange(Pair<AudioOutputDeviceType, AudioDeviceInfo> activeDevice) {
      if (callback != null) {
        callback.activeOutputDeviceChange(activeDevice);
      }
    }

    @Override
    public void onAudioBecomingNoisy() {
      if (callback != null) {
        callback.onAudioBecomingNoisy();
      }
    }
  }

  private class LowVersionCallback implements AudioRouterLowVersionUtil.AudioRouterLowVersionCallback {
    @Override
    public void exitOutputDeviceChange(List<AudioOutputDeviceType> exitDevice) {
      if (callback != null) {
        // Each listed type becomes a key with a null AudioDeviceInfo. Duplicate types collapse
        // into one key, so [SPEAKER, SPEAKER, EARPIECE] yields two entries.
        HashMap<AudioOutputDeviceType, AudioDeviceInfo> exitAudioOutputDevices = new HashMap<>();
        for (int i = 0; i < exitDevice.size(); i++) {
          exitAudioOutputDevices.put(exitDevice.get(i), null);
        }
        callback.exitOutputDeviceChange(exitAudioOutputDevices);
      }
    }

    @Override
    public void activeOutputDeviceChange(AudioOutputDeviceType activeDevice) {
      if (callback != null) {
        // The device-info slot is null because this path knows only the type.
        Pair<AudioOutputDeviceType, AudioDeviceInfo> activeAudioOutputDevice = new Pair<>(activeDevice, null);
        callback.activeOutputDeviceChange(activeAudioOutputDevice);
      }
    }

    @Override
    public void onAudioBecomingNoisy() {
      if (callback != null) {
        callback.onAudioBecomingNoisy();
      }
    }
  }
}
