/*
 * Wraps one Models.Account as a list item for a conference participant. At construction it copies
 * the account's stream id, role, device states, network level, hand-up status, certification state
 * and IP area, and adds the display flags the caller passes. Member type, mobile number and
 * nickname come from AccountBrief, looked up by the account's stream id. After that, the copied
 * values change only through the setters or fetchNickname; no method here reads the account again.
 */
package com.pellalio.vcs;

import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.entity.AccountExtendInfo;
import com.ys7.ezm.ui.base.YsBaseDto;

public class AccountItemDto2 extends YsBaseDto<Models.Account> {

    /**
     * Takes a snapshot of the account and the caller's flags. stateInfo and extraTag are kept as
     * given.
     */
    public AccountItemDto2(Models.Account data, boolean visible, boolean audioAllowed,
                           boolean videoAllowed, boolean inCall, boolean locked, boolean selectable, boolean pinned,
                           String extraTag, ConferenceStateInfo stateInfo) {
        super(data);
        this.visible = visible;
        this.audioAllowed = audioAllowed;
        this.videoAllowed = videoAllowed;

        this.inCall = inCall;
        this.locked = locked;
        this.streamId = data.getStreamId();
        this.selectable = selectable;
        this.pinned = pinned;
        this.certStatus = data.getCertStatus();
        this.ipArea = data.getIpArea();
        // If there is no brief for the stream id, outerMember stays false, regularMember stays
        // true and mobile stays null. If a brief has a member type, outerMember comes from
        // AccountExtendInfo. regularMember is true only for member type 0, so type 1 gives false.
        AccountBrief accountBrief = AccountBrief.Companion.getBrief(data.getStreamId());
        if (accountBrief != null && accountBrief.getMemberType() != null) {
            outerMember = AccountExtendInfo.Companion.isOuterMember(accountBrief.getMemberType());
            regularMember = accountBrief.getMemberType() == null || accountBrief.getMemberType() == 0;
        }
        if (accountBrief != null) {
            this.mobile = accountBrief.getMobile();
        }
        this.extraTag = extraTag;
        this.role = data.getRole();
        this.ipArea = data.getIpArea();
        this.certStatus = data.getCertStatus();
        this.stateInfo = stateInfo;
        this.chatState = data.getChatState();
        this.audioState = data.getAudioState();
        this.videoState = data.getVideoState();
        this.netLevel = data.getNetLevel();
        this.handUpStatus = data.getHus();
        // This call reads streamId, so it must stay after the streamId assignment above. Moving it
        // earlier would look up stream id 0.
        this.nickname = fetchNickname();
    }

    /**
     * These defaults hold when AccountBrief has no entry, or no member type, for this stream.
     */
    private boolean outerMember = false;
    private boolean regularMember = true;
    private int streamId;
    private boolean visible; // 是否上屏
    private boolean audioAllowed; // 是否允许_本端_播放声音
    private boolean videoAllowed; // 是否允许_本端_播放视频
    private boolean inCall; // 用户是否呼叫中
    private boolean locked;
    private ConferenceStateInfo stateInfo;
    public int certStatus = 0;// 用户可信认证态
    public String ipArea;// ip地址所在区域
    private String mobile;// 账号手机
    private boolean selectable = false;
    private boolean pinned = false;
    private String extraTag;
    private Models.ConferenceRole role;
    private String nickname;
    private String alias;

    private Models.DeviceState chatState;
    private Models.DeviceState videoState;
    private Models.DeviceState audioState;
    private int netLevel;

    private Models.HandUpStatus handUpStatus;

    public int getNetLevel() {
        return netLevel;
    }

    public void setNetLevel(int netLevel) {
        this.netLevel = netLevel;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isOuterMember() {
        return outerMember;
    }

    public boolean isRegular() {
        return regularMember;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 用户是否正在呼叫
     *
     * @return true：呼叫中，false：未在呼叫中
     */
    public boolean isInCall() {
        return inCall;
    }

    /**
     * @return true：允许发言，false：被禁言
     */
    public boolean isSpeakingAllowed() {
        // True if either audio or video is allowed, so a member with only audio blocked still
        // counts as allowed to speak.
        return audioAllowed || videoAllowed;
    }

    public boolean isUnionHost() {
        return role == Models.ConferenceRole.CR_UnionHost;
    }

    public boolean isHost() {
        return role == Models.ConferenceRole.CR_Host;
    }

    public void setRole(Models.ConferenceRole role) {
        this.role = role;
    }

    public Models.ConferenceRole getRole() {
        return role;
    }

    public void setAudioAllowed(boolean audioAllowed) {
        this.audioAllowed = audioAllowed;
    }

    public void setVideoAllowed(boolean allowed) {
        videoAllowed = allowed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public Models.DeviceState getAudioState() {
        return audioState;
    }

    public void setAudioState(Models.DeviceState audioState) {
        this.audioState = audioState;
    }

    public Models.DeviceState getVideoState() {
        return videoState;
    }

    public void setVideoState(Models.DeviceState videoState) {
        this.videoState = videoState;
    }

    public Models.DeviceState getChatState() {
        return chatState;
    }

    public void setChatState(Models.DeviceState chatState) {
        this.chatState = chatState;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public Models.HandUpStatus getHandUpStatus() {
        return handUpStatus;
    }

    public void setHandUpStatus(Models.HandUpStatus handUpStatus) {
        this.handUpStatus = handUpStatus;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Replaces any nickname set through setNickname with AccountBrief's current value for
     * streamId, and returns that value.
     */
    public String fetchNickname() {
        nickname = AccountBrief.Companion.getNickname(streamId);
        return nickname;
    }

    /**
     * 会议别名
     */
    public String getAlias() {
        return alias;
    }

    /**
     * 会议别名
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public ConferenceStateInfo getStateInfo() {
        return stateInfo;
    }
}
