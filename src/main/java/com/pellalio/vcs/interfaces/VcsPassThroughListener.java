package com.pellalio.vcs.interfaces;

/**
 * 透传事件回调：code 为事件码（如 2003、2006-2011），msg 为事件内容
 */
public interface VcsPassThroughListener {
    void onMsgEvent(int code, String msg);
}
