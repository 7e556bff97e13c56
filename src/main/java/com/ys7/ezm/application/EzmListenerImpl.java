/*
 * Gives EzmListener default bodies so a host subclass overrides only what it needs: kick-out and
 * meeting-end show toasts, a recall goes to CallNotifier, and the rest do nothing or return null,
 * 0 or false. The five methods left abstract, requestAvatar, requestUsername,
 * requestCustomShareTxt, requestCallChannel and requestLogo, must still be written by each
 * subclass. Asynchronous defaults never invoke the callback or listener they receive.
 */
package com.ys7.ezm.application;

import android.app.Activity;

import com.pellalio.vcs.CallNotifier;
import com.ys7.ezm.R;
import com.ys7.ezm.entity.EzmUserPortraits;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.http.response.bean.MtMemBean;
import com.ys7.ezm.ui.contract.Callback;
import com.ys7.ezm.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public abstract class EzmListenerImpl implements EzmListener {
    @Override
    public void onKickOut() {
        // Shows the kick-out message from string resources; overriding replaces the toast.
        ToastUtils2.showMessageRes(R.string.ys_mt_room_kick_out_msg);
    }

    @Override
    public void onMeetingEnd(int meetingId) {
        ToastUtils2.showMessageRes(R.string.ys_mt_room_meeting_end_msg);
    }

    @Override
    public void onReCall(String callerId, String nickname, MtConference room, int meetingCallType) {
        // Reads the room number through room.room.no, so a null conference or inner room throws
        // NullPointerException; the meeting type is forwarded unchanged.
        CallNotifier.Companion.sendCallInfo(callerId,room.room.no,nickname,meetingCallType);
    }

    @Override
    public void hxLogout() {
    }

    @Override
    public void requestMemberInfo(ArrayList<MtMemBean> participants, MemberInfoListener listener) {

    }

    @Override
    public void logout() {
    }

    @Override
    public String requestUsernameEn() {
        return null;
    }

    @Override
    public void onCallNotification() {

    }

    @Override
    public void onEnterRoom(MtConference conference) {

    }

    @Override
    public void onExitRoom(MtConference room, boolean isMute, boolean isCameraOff) {

    }

    @Override
    public void onTokenExpired(RefreshTokenListener listener) {

    }

    @Override
    public void onMeetingCreated(MtConference meetingCreateInfo) {

    }

    @Override
    public void onImmediateMeetingCreated(MtConference meetingCreateInfo) {

    }

    @Override
    public void onSaveContactList(MtConference mAddMeetingInfo, ArrayList<MtGetMemberBean> contactList) {

    }

    @Override
    public int requestActivityTheme() {
        return 0;
    }

    @Override
    public void requestAddInternalMember(Activity activity, ArrayList<MtGetMemberBean> currentMemberList, AddMemberCallback addListener) {

    }

    @Override
    public void requestAddCorpExternalMember(Activity activity, ArrayList<MtGetMemberBean> currentMemberList, AddMemberCallback addListener) {

    }

    @Override
    public void requestShare(Activity activity, MtConference mtConference) {

    }

    @Override
    public void shareToWeChat(Activity activity, MtConference mtConference, String shareText) {

    }

    @Override
    public void shareToEmail(Activity activity, MtConference mtConference, String shareText) {

    }

    @Override
    public void shareToHikLink(Activity activity, MtConference mtConference, String shareText) {

    }

    @Override
    public String requestShareTxt(MtConference mtConference, String shareLink) {
        return null;
    }

    @Override
    public void requestAvatarAsync(List<EzmUserPortraits> list, Callback<List<EzmUserPortraits>> callback) {

    }

    @Override
    public void requestAvatarAsync(Callback<String> callback) {

    }

    @Override
    public void requestContactList(Activity activity, ArrayList<MtMemBean> selectingEnableItems, ArrayList<MtMemBean> selectingDisableItems, MtConference mAddMeetingInfo, boolean isForceActiveSite, int maxItems, String limitToast, int inviteType, MemberInfoListener memberInfoListener) {

    }

    @Override
    public boolean useCustomContactList() {
        return false;
    }

    @Override
    public void requestCancelCallPush(String roomNo, String accountIds) {

    }

}
