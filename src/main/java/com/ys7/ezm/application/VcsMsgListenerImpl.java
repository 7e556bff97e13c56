/*
 * Receives VCS server notifications but acts only on waiting-account events: each broadcast or
 * update is logged, posted on the default EventBus as its own event type, then forwarded to
 * MediaCallInvokeHelper. Call-card, invite, invite-confirm and meeting-begin notifications have
 * empty handlers, so they are dropped.
 */
package com.ys7.ezm.application;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.Logger;
import com.ys7.ezm.event.MtOnWaitingBroadcast;
import com.ys7.ezm.event.MtOnWaitingUpdate;
import com.ys7.ezm.ui.mediacall.MediaCallInvokeHelper;

import org.greenrobot.eventbus.EventBus;

public class VcsMsgListenerImpl implements VcsServer.VcsMsgListener {
    @Override
    public void callCardMsgNotification(final Register.CallCardMsgNotify callCardMsgNotify) {

    }

    @Override
    public void waitingBroadcast(final Register.WaitingAccount account) {
        Logger.verbose("waitingBroadcast[Event]========" + account.getNickname() + " " + account.getStatus() + " " + account.getRoomNo());
        // The EventBus post happens before the helper is notified.
        EventBus.getDefault().post(new MtOnWaitingBroadcast(account));
        MediaCallInvokeHelper.INSTANCE.onWaitingBroadcast(account);
    }

    @Override
    public void waitingUpdate(final Register.WaitingAccount account) {
        Logger.verbose("waitingUpdate1[Event]========" + account.getNickname() + " " + account.getStatus() + " " + account.getRoomNo());
        // Same order as waitingBroadcast, using the update event type and the helper's update
        // method.
        EventBus.getDefault().post(new MtOnWaitingUpdate(account));
        MediaCallInvokeHelper.INSTANCE.onWaitingUpdate(account);

    }

    @Override
    public void inviteNotification(final String nickname, final String roomNo, final String roomPwd, final String applyNo, final String callNo, final String callId, final String callType) {
    }

    @Override
    public void inviteConfirmNotification(String nickname, String pic, Models.InviteResponse response) {
    }

    @Override
    public void meetingBegin(final Register.MeetingBeginNotify account) {
    }

}
