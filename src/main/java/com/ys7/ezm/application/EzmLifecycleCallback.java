/*
 * Host hooks told of background switches and resumed or stopped activities, and asked about call
 * state.
 */
package com.ys7.ezm.application;

public interface EzmLifecycleCallback {
  void onBackground(boolean isBackground);
  default boolean isCallCreator(){//来电时是否是创建者
    return false;
  }

  boolean isCalling();//是否通话中
  void onActivityResumed(String activityName);

  default void onActivityStopped(String name){}

}
