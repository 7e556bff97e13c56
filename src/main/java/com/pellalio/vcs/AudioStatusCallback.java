package com.pellalio.vcs;

import com.pellalio.vcs.bean.AudioStatusBean;

import java.util.List;

/**
 * 音频状态回调：各路音量与本端是否在说话
 */
public interface AudioStatusCallback {
    void onAudioStatus(List<AudioStatusBean> status);

    void onSpeechStatus(boolean speaking);
}
