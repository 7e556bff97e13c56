/*
 * Follows every activity in the app to decide whether it is in the foreground or background, and
 * reports each switch to the lifecycle callback held by EzmSDK. When
 * MeetingCopyUtil.isMoaFamilyApp() is true, the state is copied from the background-running
 * callback on each start and stop; otherwise it comes from a count of started but not yet stopped
 * activities. Weak references to the newest media call, room and call-in activities, and to the
 * last resumed activity, let other code reach them without keeping them alive. The isSameToOngoing
 * methods compare a room number against the parcelable stored in the tracked activity's intent.
 */
package com.ys7.ezm.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pellalio.vcs.Logger;
import com.pellalio.vcs.MeetingCopyUtil;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.http.response.bean.MtRoom;
import com.ys7.ezm.ui.CallInActivity;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.mediacall.MediaCallActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class EzmLifecycleListener implements Application.ActivityLifecycleCallbacks {
  /**
   * Starts minus stops in the counting mode; zero or less means background.
   */
  private int refCount = 0;
  /**
   * Starts true, so the first start in the counting mode reports a switch to foreground.
   */
  private boolean onBackground = true;
  /**
   * True while the most recently created activity is AlbumProxyActivity; it hides the background
   * report on stop but not the state change itself.
   */
  private boolean skipActivity = false;
  private WeakReference<MediaCallActivity> referenceCall;
  private WeakReference<RoomActivity> referenceRoom;
  private WeakReference<CallInActivity> referenceMeetingCall;
  private WeakReference<Activity> referenceResumedActivity;
  /**
   * Holds simple class names, not instances, so two live activities of one class share an entry
   * and destroying either removes it.
   */
  private Set<String> activitiesAll = new HashSet<>();

  @Override
  public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    Logger.d("[Lifecycle]===onActivityCreated[" + activity.hashCode() +"]===[" + getStatus() + "]===" + activity.getClass().getName());
    activitiesAll.add(activity.getClass().getSimpleName());
    // Each created activity overwrites the flag, so creating any other activity after
    // AlbumProxyActivity clears it.
    skipActivity = "AlbumProxyActivity".equals(activity.getClass().getSimpleName());
    // A newer activity of a tracked type replaces the reference to the older one.
    if (activity instanceof MediaCallActivity){
      referenceCall = new WeakReference<>((MediaCallActivity) activity);
    }
    if (activity instanceof RoomActivity){
      referenceRoom = new WeakReference<>((RoomActivity) activity);
    }
    if (activity instanceof CallInActivity){
      referenceMeetingCall = new WeakReference<>((CallInActivity) activity);
    }
  }

  @Override
  public void onActivityStarted(@NonNull Activity activity) {
    // The state and the report change only when the background-running callback answers
    // differently from the stored state; without that callback nothing changes here.
    if (MeetingCopyUtil.isMoaFamilyApp()) {
      if (EzmSDK.getEzmBackgroundRunningCallback() != null) {
        if (onBackground != EzmSDK.getEzmBackgroundRunningCallback().isBackgroundRunning()) {
          onBackground = EzmSDK.getEzmBackgroundRunningCallback().isBackgroundRunning();
          if (EzmSDK.getEzmLifecycleCallback()!=null){
            EzmSDK.getEzmLifecycleCallback().onBackground(onBackground);
          }
        }
      }
    }else {
      // Example: with refCount 0 a start makes it 1, background goes from true to false and
      // onBackground(false) is sent; a second start (1 to 2) sends nothing.
      boolean oldBackground = refCount <= 0;
      refCount++;
      onBackground = refCount <= 0;
      if (oldBackground != onBackground) {//刚好是切换到前后台之一时，才调用
        if (EzmSDK.getEzmLifecycleCallback() != null) {
          EzmSDK.getEzmLifecycleCallback().onBackground(onBackground);
        }
      }
    }

    Logger.d("[Lifecycle]===onActivityStarted===[" + getStatus() + "]===" + activity.getClass().getSimpleName());
  }

  @Override
  public void onActivityResumed(@NonNull Activity activity) {
    Logger.d("[Lifecycle]===onActivityResumed[" + activity.hashCode() +"]===[" + getStatus() + "]===" + activity.getClass().getSimpleName());
    if (EzmSDK.getEzmLifecycleCallback() != null){
      EzmSDK.getEzmLifecycleCallback().onActivityResumed(activity.getClass().getSimpleName());
    }
    // Set after the callback, so during onActivityResumed getResumedActivity still returns the
    // previous activity.
    referenceResumedActivity = new WeakReference<>(activity);
  }

  @Override
  public void onActivityPaused(@NonNull Activity activity) {
    Logger.d("[Lifecycle]===onActivityPaused[" + activity.hashCode() +"]===[" + getStatus() + "]===" + activity.getClass().getSimpleName());
  }

  @Override
  public void onActivityStopped(@NonNull Activity activity) {
    if (MeetingCopyUtil.isMoaFamilyApp()) {
      if (EzmSDK.getEzmBackgroundRunningCallback() != null) {
        if (onBackground != EzmSDK.getEzmBackgroundRunningCallback().isBackgroundRunning()) {
          onBackground = EzmSDK.getEzmBackgroundRunningCallback().isBackgroundRunning();
          if (EzmSDK.getEzmLifecycleCallback()!=null && !skipActivity){
            EzmSDK.getEzmLifecycleCallback().onBackground(onBackground);
          }
        }
      }
    } else {
      // Example: a stop taking refCount from 1 to 0 sets background to true and reports it, unless
      // skipActivity is set.
      boolean oldBackground = refCount <= 0;
      refCount--;
      onBackground = refCount <= 0;
      if (oldBackground != onBackground && !skipActivity) {//刚好是切换到前后台之一时，才调用
        if (EzmSDK.getEzmLifecycleCallback() != null) {
          EzmSDK.getEzmLifecycleCallback().onBackground(onBackground);
        }
      }
    }
    Logger.d("[Lifecycle]===onActivityStopped[" + activity.hashCode() +"]===[" + getStatus() + "]===" + activity.getClass().getSimpleName());
  }

  @Override
  public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(@NonNull Activity activity) {
    Logger.d("[Lifecycle]===onActivityDestroyed[" + activity.hashCode() +"]===[" + getStatus() + "]===" + activity.getClass().getSimpleName());
    activitiesAll.remove(activity.getClass().getSimpleName());
    // Destroying the album proxy lifts the suppression of background reports.
    if ("AlbumProxyActivity".equals(activity.getClass().getSimpleName())) {
      skipActivity = false;
    }
    // The reference is dropped when an activity of that type is destroyed; the call reference only
    // when the destroyed activity is the tracked instance.
    if (activity instanceof MediaCallActivity){
      if (referenceCall != null && referenceCall.get() == activity){
        referenceCall.clear();
        referenceCall = null;
      }
    }
    if (activity instanceof RoomActivity){
      if (referenceRoom != null){
        referenceRoom.clear();
        referenceRoom = null;
      }
    }
    if (activity instanceof CallInActivity){
      if (referenceMeetingCall != null){
        referenceMeetingCall.clear();
        referenceMeetingCall = null;
      }
    }
  }

  private String getStatus() {
    return onBackground ? "Background" : "Foreground";
  }

  public boolean isActivityRunning(String activityName) {
    return activitiesAll.contains(activityName);
  }

  /**
   * While the stored state is background, the background-running callback can still report
   * foreground; with no such callback the answer is false.
   */
  public boolean isAppForeground() {
    boolean isForeground = false;
    if (!onBackground) {
      isForeground = true;
    } else {
      if (EzmSDK.getEzmBackgroundRunningCallback() != null
          && !EzmSDK.getEzmBackgroundRunningCallback().isBackgroundRunning()) {
        //已经从后台pull到前台
        isForeground = true;
      }
    }

    return isForeground;
  }

  /**
   * Null when no call activity is tracked or it has been collected.
   */
  public MediaCallActivity getMediaCallActivityInstance() {
    if (referenceCall != null){
      return referenceCall.get();
    }else {
      return null;
    }
  }

  /**
   * True only if the tracked call activity is alive and not finishing and the RoomParam under
   * "KEY_PARAM" in its intent has the same room number; TextUtils.equals also counts two nulls as
   * equal.
   */
  public boolean isSameToOngoingMediaCall(String roomNo) {
    if (this.referenceCall != null) {
      MediaCallActivity ongoingMediaCallActivity = this.referenceCall.get();
      if (ongoingMediaCallActivity != null && !ongoingMediaCallActivity.isFinishing() && !ongoingMediaCallActivity.isDestroyed()) {
        Intent ongoingMediaCallActivityIntent = ongoingMediaCallActivity.getIntent();
        if (ongoingMediaCallActivityIntent != null) {
          RoomParam ongoingRoomParam = ongoingMediaCallActivityIntent.getParcelableExtra("KEY_PARAM");
          if (ongoingRoomParam != null && TextUtils.equals(roomNo, ongoingRoomParam.getRoomNo())) {
            return true;
          }
        }
      }

    }
    return false;
  }

  public RoomActivity getRoomActivityInstance() {
    if (referenceRoom != null){
      return referenceRoom.get();
    }else {
      return null;
    }
  }

  /**
   * Same check for the room activity, reading MtEnterRoomResponseData under "EXTRA_ROOM_INFO" and
   * comparing its room's no field.
   */
  public boolean isSameToOngoingMeeting(String no) {
    if (this.referenceRoom != null) {
      RoomActivity ongoingRoomActivity = this.referenceRoom.get();
      if (ongoingRoomActivity != null && !ongoingRoomActivity.isFinishing() && !ongoingRoomActivity.isDestroyed()) {
        Intent ongoingActivityIntent = ongoingRoomActivity.getIntent();
        if (ongoingActivityIntent != null) {
          MtEnterRoomResponseData ongoingEnterRoomResponseData = ongoingActivityIntent.getParcelableExtra("EXTRA_ROOM_INFO");
          if (ongoingEnterRoomResponseData != null) {
            MtRoom mtRoom = ongoingEnterRoomResponseData.room;
            return mtRoom != null && TextUtils.equals(no, mtRoom.no);
          }
        }
      }
    }
    return false;
  }

  public CallInActivity getCallInActivityInstance() {
    if (referenceMeetingCall != null){
      return referenceMeetingCall.get();
    }else {
      return null;
    }
  }

  /**
   * Same check for the call-in activity, reading the RoomParam under "EXTRA_ROOM_PARAM".
   */
  public boolean isSameToOngoingMeetingCall(String meetingRoomNo) {
    if (this.referenceMeetingCall != null) {
      CallInActivity ongoingGuestRoomActivity = this.referenceMeetingCall.get();
      if (ongoingGuestRoomActivity != null && !ongoingGuestRoomActivity.isFinishing() && !ongoingGuestRoomActivity.isDestroyed()) {
        Intent ongoingActivityIntent = ongoingGuestRoomActivity.getIntent();
        if (ongoingActivityIntent != null) {
          RoomParam ongoingRoomParam = ongoingActivityIntent.getParcelableExtra("EXTRA_ROOM_PARAM");
          if (ongoingRoomParam != null && TextUtils.equals(meetingRoomNo, ongoingRoomParam.getRoomNo())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * The activity last passed to onActivityResumed, or null once collected or before any resume;
   * pausing does not clear it.
   */
  public Activity getResumedActivity() {
    if (referenceResumedActivity != null) {
      return referenceResumedActivity.get();
    }
    return null;
  }
}
