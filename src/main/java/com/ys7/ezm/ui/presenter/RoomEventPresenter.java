/*
 * Receives the conferencing client's room callbacks (RoomEvent) and turns them into updates of
 * MeetingRoomPresenter's state, its static member tables and the UI. Each handler first resolves
 * the presenter through a weak reference and returns when it is gone, and view work is posted to
 * the activity's UI thread with runOnUiThread. Member enter and exit go through applyEnter and
 * onNotifyExit, which keep accountMap, accountList, AccountBrief, the sorter, handUpAccounts and
 * openVideoCount in step. onAccountUpdate and onRoomUpdate reconcile later changes, and their
 * fromSync flag separates live notifies from sync replays. Reconnect and cloud-record dialogs are
 * held in fields that their dismiss listeners set back to null, and ReconnectClickListener and
 * ReconnectCallback call back into showReconnectFailDialog.
 */
package com.ys7.ezm.ui.presenter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.pellalio.vcs.ChatMessage;
import com.pellalio.vcs.DelayedItem;
import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.ReflectUtils;
import com.pellalio.vcs.RoomEvent;
import com.pellalio.vcs.RoomRecordUi;
import com.pellalio.vcs.RoomServer;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.entity.AccountExtendInfo;
import com.ys7.ezm.entity.MtRecvInfo;
import com.ys7.ezm.entity.MtRecvInfoList;
import com.ys7.ezm.entity.MtSendInfo;
import com.ys7.ezm.event.MtAccountNotifyEvent;
import com.ys7.ezm.event.MtHandupEvent;
import com.ys7.ezm.event.MtMeetingEndEvent;
import com.ys7.ezm.event.MtMemberExitEvent;
import com.ys7.ezm.event.MtNewGroupChatEvent;
import com.ys7.ezm.event.MtScreenShotPermissionEvent;
import com.ys7.ezm.event.MtSensitiveChangeEvent;
import com.ys7.ezm.event.MtShareEvent;
import com.ys7.ezm.event.MtUpdateCallingEvent;
import com.ys7.ezm.event.MtUpdateHandUpWaitingEvent;
import com.ys7.ezm.event.RoomMuteEvent;
import com.ys7.ezm.strategy.RoomController;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.fragment.CallingFragment;
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel;
import com.ys7.ezm.ui.widget.CommonDialog;
import com.ys7.ezm.util.ToastUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理会议中回调事件
 */
public class RoomEventPresenter implements RoomEvent {
    /**
     * Weak, so this object does not keep MeetingRoomPresenter reachable; each handler calls get()
     * and returns on null, so events arriving after the presenter is collected are dropped.
     */
    private WeakReference<MeetingRoomPresenter> presenterRef;
    private CommonDialog reconnectDialog;
    private CommonDialog reconnectFailDialog;
    private DelayQueue<DelayedItem<Models.Account>> enterQueue; // 用于处理进入的延迟队列
    private DelayQueue<DelayedItem<Models.Account>> exitQueue; // 用于处理退出的延迟队列
    /**
     * Sharing type from the last room update applied on the UI thread; onFrame drops YUV frames
     * while it is ST_Desktop_Picture. It is separate from roomPresenter.sharingType, which only
     * changes when the share block in onRoomUpdate runs.
     */
    private Models.SharingType sharingType;
    /**
     * Time in ms of the first member processed by applyEnter, 0 until then; join and leave toasts
     * are suppressed for 2000 ms after it.
     */
    private long firstEnterTime;
    /**
     * Set at the first outer member seen in applyEnter, so the outer-member notice appears at most
     * once per presenter.
     */
    private boolean outerMemberAlerted = false;
    private Models.McuMode mcuMode = Models.McuMode.McuMode_None; // 记录转推旁路状态
    /**
     * 云录制异常提示弹窗
     */
    CommonDialog recordErrorDialog;
    /**
     * Count of members with active video as tracked here: +1 on enter with active video and on a
     * change to DS_Active, -1 on a change to any other state and on exit of a member whose cached
     * account is active; each change is posted to the audience-count LiveData.
     */
    public AtomicInteger openVideoCount = new AtomicInteger(0); 
    /**
     * layoutType and mcuAccNum are copied from each room update on the UI thread and only appear
     * in the log when the relay mode changes to a value other than McuMode_None.
     */
    private int layoutType;
    private int mcuAccNum;
    /**
     * 记录上行等级
     */
    private int upLevel;
    /**
     * Frame number of the last accepted picture-mode frame of the shared stream; handleFrame
     * compares new frames against it, and resetSharing sets it back to 0.
     */
    private int lastFrameNum = 0;
    /**
     * Volatile because frame callbacks and resetSharing() may run on different threads and must see
     * each other's writes.
     */
    private volatile boolean picMode = false;
    /** Last lock state announced with a toast. */
    private boolean roomLocked;
    /** Set when a stop toast is still owed; shown once on the next unchanged share notify. */
    private boolean stopToastPending;
    /** Open prompts asking to turn audio or video on; null when none is shown. */
    private CommonDialog audioRequestDialog;
    private CommonDialog videoRequestDialog;

    /**
     * Batches incoming chat messages; each batch is copied, then delivered on the UI thread to
     * speechListener and, when one is bound, to chatBinder.
     */
    MessageDispatcher<ChatMessage> chatDispatcher = new MessageDispatcher<>(new MessageDispatcher.BatchCallback<ChatMessage>() {
        @Override
        public void onBatch(final List<? extends ChatMessage> batch) {
            // The copy goes into the runnable, so the UI thread works on its own list rather than
            // on the batch object passed in.
            final List<ChatMessage> list = new ArrayList<>(batch);
            final MeetingRoomPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            presenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("ChatDispatcher===onResult===" + list.size());
                    presenter.speechListener.addMessages(list);
                    if (presenter.chatBinder != null) {
                        presenter.chatBinder.dispatchList(list);
                    }
                }
            });
        }
    });


    /**
     * Both delay queues start empty; applyEnter and onNotifyExit each add one item and then take
     * one.
     */
    public RoomEventPresenter(MeetingRoomPresenter presenter) {
        this.presenterRef = new WeakReference<>(presenter);
        enterQueue = new DelayQueue<>();
        exitQueue = new DelayQueue<>();
    }

    /**
     * Text for log lines only; an unlisted code comes back as its decimal form, e.g. 7 gives "7".
     */
    private String errorMessage(int errorCode) {
        switch (errorCode) {
            case 0:
                return "成功";
            case 1:
                return "未知错误";
            case 2:
                return "token无效";
            case 3:
                return "账号不存在";
            case 4:
                return "房间不存在";
            case 5:
                return "房间已关闭";
            case -11:
                return "本地超时";
            case -12:
                return "流媒体超时";
            case -13:
                return "mqtt连接失败";
            default:
                return errorCode + "";
        }
    }

    /**
     * Acts only on a change: the new mode is posted to the chat-enabled LiveData and passed to
     * SharePicController as 1 for picture mode and 0 otherwise, e.g. false to true posts true and
     * sets state 1.
     */
    private void setPicMode(boolean isPicMode) {
        if (picMode != isPicMode) {
            Logger.debug("setPicMode===" + isPicMode);
            picMode = isPicMode;
            RoomLiveData.accessor.getChatEnabled().postValue(isPicMode);
            SharePicController.Companion.setReceiveState(isPicMode ? 1 : 0);
        }
    }

    /**
     * Hands streamId to meetingView.setPicMode; handleFrame calls this instead of rendering when a
     * picture-mode frame is older than the last accepted one.
     */
    public void forwardNotModified(int streamId) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotModified===roomPresenter is null,return");
            return;
        }
        roomPresenter.meetingView.setPicMode(streamId);
    }

    protected void resetSharing() {
        // lastFrameNum goes back to 0 so the first picture frame of the next share is not taken as
        // stale, and pic mode is turned off before the view state is reset.
        lastFrameNum = 0;
        setPicMode(false);
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            return;
        }
        roomPresenter.meetingView.resetState();
    }

    /**
     * Common path for YUV frames: drops stale picture frames of the shared stream, caches the
     * shared stream's planes in frameCache, records the frame size as fallback, renders through
     * meetingView and syncs pic mode.
     */
    public void handleFrame(byte[] ost, byte[] tnd, byte[] trd, int width, int height, int format, int streamId, int mask, int label, int frameNum, boolean isPicMode) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            return;
        }

        if (isPicMode && streamId == roomPresenter.sharingStreamId) {
            // Stale check: with lastFrameNum 7, frame 5 goes to forwardNotModified and is not
            // rendered, while frame 7 or 9 is accepted; frame 0 skips the check and sets
            // lastFrameNum back to 0.
            if (frameNum > 0 && frameNum < lastFrameNum) {
                forwardNotModified(streamId);
                return;
            }
            lastFrameNum = frameNum;
        }

        // Only the shared stream is cached, so frames of other streams never reach frameCache.
        if (streamId == roomPresenter.sharingStreamId) {
            roomPresenter.frameCache.setFormat(format);
            roomPresenter.frameCache.setWidth(width);
            roomPresenter.frameCache.setHeight(height);
            roomPresenter.frameCache.setLabel(label);
            roomPresenter.frameCache.setOst(ost);
            roomPresenter.frameCache.setTnd(tnd);
            roomPresenter.frameCache.setTrd(trd);
            roomPresenter.frameCache.setPicMode(isPicMode);
        }
        // Every frame overwrites the size, whatever its stream. onAccountUpdate falls back to these
        // values when stream info reports 0.
        roomPresenter.fallbackHeight = height;
        roomPresenter.fallbackWidth = width;
        roomPresenter.meetingView.onYuvFrame(ost, tnd, trd, width, height, format, streamId, mask, label, frameNum, isPicMode);
        // Pic mode is only synced while some stream is shared; with sharingStreamId 0 a frame
        // leaves picMode as it is.
        if (roomPresenter.sharingStreamId != 0) {
            setPicMode(isPicMode);
        }
    }

    /**
     * 进入房间结果回调
     *
     * @param errorCode 进入房间结果：0成功，其它失败
     */
    @Override
    public void onEnter(final int errorCode) {
        Logger.debug("onEnter========我进入房间===" + errorCode + errorMessage(errorCode));
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onEnter===roomPresenter is null,return");
            return;
        }
        // Code 5 is handled as a meeting end, with the room number passed as onNotifyEnd's
        // hostName argument, which only goes into the release reason.
        if (errorCode == 5) { // 房间已关闭
            onNotifyEnd(roomPresenter.roomData.room.no);
        } else if (errorCode != 0) {
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showReconnectDialog(errorCode);
                }
            });
        } else {
            // On success the own account is registered again in AccountBrief and accountMap, and
            // any reconnect or reconnect-failed dialog still open is dismissed.
            AccountBrief.Companion.putBrief(roomPresenter.myAccount); // 更新一下自己
            MeetingRoomPresenter.accountMap.put(roomPresenter.myAccount.getId(), roomPresenter.myAccount); // 更新一下自己
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialogs();
                }
            });
        }
    }

    @Override
    public void onExit(int errorCode) {
        Logger.debug("onExit========我退出房间" + errorCode);
    }

    @Override
    public void onNotifyRoom(final Models.Room room) {
        // Live notify; sync replays call onRoomUpdate with fromSync true.
        onRoomUpdate(room, false);
    }

    /**
     * Applies a room state. A live notify (fromSync false) is kept in roomStates under the local
     * account id; a sync replay outside a banned room takes its sharing type from that kept live
     * value. The value may be rewritten before use, then everything else runs on the UI thread
     * against finalRoom.
     */
    public void onRoomUpdate(final Models.Room room, boolean fromSync) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotifyRoom===roomPresenter is null,return");
            return;
        }

        Models.Room roomValue = room;

        // Live notify only: checkInBan runs when the account is in ban and the current sharer's
        // terminal type is limited.
        if (!fromSync) {
            MeetingRoomPresenter.roomStates.put(EzmHelper.getInstance().getAccountId(), roomValue); // 记录
            if (roomPresenter.roomData != null && roomPresenter.roomData.account_is_in_ban && isTerminalLimited(roomPresenter, MeetingRoomPresenter.accountMap.get(roomValue.getSharingAccId()))) { // 限制了通知共享状态
                roomPresenter.view.checkInBan();
            }
        }

        // A sharer on a limited terminal type is hidden by forcing ST_None, so the share block
        // treats the room as not shared.
        if (isTerminalLimited(roomPresenter, MeetingRoomPresenter.accountMap.get(roomValue.getSharingAccId()))) { // 限制了通知共享状态
            roomValue = roomValue.toBuilder()
                    .setSharingType(Models.SharingType.ST_None)
                    .build();
        } else {
            // Example: the live notify said ST_Desktop and a later sync replay says ST_None; the
            // replay is rewritten to ST_Desktop, so the share stays.
            if (roomPresenter.roomData != null && !roomPresenter.roomData.room_is_in_ban && fromSync && MeetingRoomPresenter.roomStates.containsKey(EzmHelper.getInstance().getAccountId()) && MeetingRoomPresenter.roomStates.get(EzmHelper.getInstance().getAccountId()) != null) {
                roomValue = roomValue.toBuilder()
                        .setSharingType(MeetingRoomPresenter.roomStates.get(EzmHelper.getInstance().getAccountId()).getSharingType())
                        .build();
            }
        }

        // Copy the UI-thread runnable reads, since roomValue is reassigned above.
        final Models.Room finalRoom = roomValue;
        roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountBrief.Companion accountBriefInstance = AccountBrief.Companion;
                // 脱敏修改通知
                if (accountBriefInstance.getSensitiveState() != finalRoom.getMemberSensitiveState()) {
                    Logger.info("脱敏修改===old:" + accountBriefInstance.getSensitiveState() + " new:" + finalRoom.getMemberSensitiveState());
                    // The sensitive state is stored and all briefs reset before the views refresh
                    // and reload the member list.
                    accountBriefInstance.setSensitiveState(finalRoom.getMemberSensitiveState());
                    accountBriefInstance.resetAll();
                    roomPresenter.meetingView.refresh();
                    roomPresenter.meetingView.updateMembers(roomPresenter.getAccountList()); // 刷新数据源
                    EventBus.getDefault().post(new MtSensitiveChangeEvent());
                }

                if (!roomPresenter.isWebinar()) { // 防录屏
                    // FLAG_SECURE stops the window from being captured in screenshots or
                    // recordings; it is added when the room grants no capture right and cleared
                    // when it does. Webinars skip this block.
                    if (!roomPresenter.roomData.hasScreenShotPer(finalRoom)) { // 没有录屏权限
                        roomPresenter.view.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else { // 有录屏权限
                        roomPresenter.view.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
                BridgeEventHandler.Companion.dispatchRoomChanges(finalRoom, roomPresenter);

                roomPresenter.room = finalRoom;
                roomPresenter.updateSpeechButtons();
                roomPresenter.view.updateStatusFloatSummary();
                roomPresenter.applyWebinarScreenShot();
                // 通知截屏权限变化
                EventBus.getDefault().post(new MtScreenShotPermissionEvent(roomPresenter.canScreenShot()));

                //会议房间状态
                RoomLiveData.accessor.getRoom().postValue(finalRoom);

                // Watermark source by room kind: a webinar uses watermark, a personal conference
                // uses externalWaterMark, otherwise member type 0 uses insideWaterMark and any
                // other type externalWaterMark. Only a change from nameTagsEnabled triggers
                // updateWatermark and posts the first name tag, or an empty string when the
                // watermark is off or there are no tags.
                boolean newWaterMarkOn;
                if (roomPresenter.isWebinar()) { // 桥接模式用桥接配置
                    newWaterMarkOn = finalRoom.getWatermark();
                } else if (roomPresenter.roomData.isPersonalConf()) { // 云会议室用管理后台配置
                    newWaterMarkOn = finalRoom.getExternalWaterMark();
                } else { // 普通会议室内外部分开
                    int myMemberType = accountBriefInstance.getMyMemberType();
                    if (myMemberType == 0) { // 内部成员
                        newWaterMarkOn = finalRoom.getInsideWaterMark();
                    } else { // 外部成员
                        newWaterMarkOn = finalRoom.getExternalWaterMark();
                    }
                }
                if (newWaterMarkOn != roomPresenter.nameTagsEnabled) {
                    roomPresenter.nameTagsEnabled = newWaterMarkOn;
                    roomPresenter.updateWatermark();
                    if (roomPresenter.nameTags.size() > 0 && newWaterMarkOn) {
                        BridgeEventHandler.Companion.postWatermark(roomPresenter.nameTags.get(0));
                    } else {
                        BridgeEventHandler.Companion.postWatermark("");
                    }
                    Logger.debug("onNotifyRoom====[水印]mWaterMarkOn:" + roomPresenter.nameTagsEnabled);
                }

                // 转推
                layoutType = finalRoom.getLayoutType();
                mcuAccNum = finalRoom.getMcuAccNum();
                // Relay state acts only on a change: McuMode_None sets the view-model state to OFF
                // and any other mode to ON. mcuMode starts as McuMode_None, so a first update with
                // None does nothing.
                if (mcuMode != finalRoom.getMcuMode()) {
                    Logger.debug("onNotifyRoom====mcuMode:" + finalRoom.getMcuMode());
                    mcuMode = finalRoom.getMcuMode();
                    if (mcuMode == Models.McuMode.McuMode_None) {
                        roomPresenter.getViewModel().getState().setValue(CertStatusViewModel.ShareState.OFF);
                    } else {
                        Logger.debug("onNotifyRoom====mcuMode:" + finalRoom.getMcuMode() + " max_mcu_acc_num:" + roomPresenter.roomData.max_mcu_acc_num + " mcu_acc_num:" + mcuAccNum + " layoutType:" + layoutType);
                        roomPresenter.getViewModel().getState().setValue(CertStatusViewModel.ShareState.ON);
                    }
                }

                // isSharingMe is computed before sharerId is overwritten below, so it describes
                // the sharer before this update; if the local user was sharing and external screen
                // sharing is now off, recording stops.
                boolean isSharingMe = TextUtils.equals(roomPresenter.sharerId, roomPresenter.myAccount.getId());
                if (isSharingMe && !finalRoom.getExternalShareScreen()) {
                    roomPresenter.stopRecording();
                }
                Logger.debug("onNotifyRoom====SharingType:" + finalRoom.getSharingType() + " 会议纪要状态:" + finalRoom.getSpeechSummary() + " 纪要权限:" + finalRoom.getSpeechSummaryAuth() + " 语音转写:" + finalRoom.getSpeechTranscript());

                // Read by onFrame. sharerId becomes the sharing account id while any share is on,
                // and null otherwise.
                sharingType = finalRoom.getSharingType();

                // 若共享人发生变化
                if (finalRoom.getSharingType() != Models.SharingType.ST_None) {
                    roomPresenter.sharerId = finalRoom.getSharingAccId();
                } else {
                    roomPresenter.sharerId = null;
                }
                // startFlag is cleared once no share is on; while it stays set, every update stops
                // the local share.
                if (finalRoom.getSharingType() == Models.SharingType.ST_None) {
                    roomPresenter.startFlag = false;
                }
                if (roomPresenter.startFlag) { // 强制停止共享
                    Logger.debug("isForceStopShare===works===" + finalRoom.getSharingType());
                    roomPresenter.stopShare();
                }

                // 解析共享userId
                int newSharingStreamId = 0;
                try {
                    newSharingStreamId = Integer.parseInt(finalRoom.getSharingSdkno());
                } catch (Exception e) {
                }

                // Labelled block; break shareUpdate skips the share handling. It is skipped when
                // the presenter's sharing type equals the new one and its stream id is unset (<=
                // 0) or equal to the new one, e.g. ST_Desktop with stream 1203 on both sides is a
                // share already running. With no share on either side, a busy local recording is
                // stopped with the host-stop toast, and an owed stop toast is shown once.
                shareUpdate:
                {
                    if (roomPresenter.sharingType == finalRoom.getSharingType()
                            && (roomPresenter.sharingStreamId <= 0 || roomPresenter.sharingStreamId == newSharingStreamId)
                    ) {
                        if (finalRoom.getSharingType() != Models.SharingType.ST_None) {
                            Logger.debug("onNotifyRoom===already sharing,已经在共享");
                            break shareUpdate;
                        } else if (roomPresenter.roomClient.isBusyRecording()) {
                            roomPresenter.stopRecording();
                            roomPresenter.view.showToast(R.string.ys_mt_room_share_stop_by_host);
                            roomPresenter.removeHomeRunnable();
                        }

                        if (stopToastPending) {
                            stopToastPending = false;
                            roomPresenter.view.showToast(R.string.ys_mt_room_share_stop_by_host);
                        }

                        break shareUpdate;
                    }

                    // From here the share has changed: the monitor dialog, an MtShareEvent
                    // carrying the sharer id or null, and sharerName are refreshed first.
                    if (roomPresenter.monitorDialog != null) {
                        roomPresenter.monitorDialog.updateSharingType(finalRoom.getSharingType(), TextUtils.equals(roomPresenter.sharerId, roomPresenter.myAccount.getId()));
                    }

                    EventBus.getDefault().post(new MtShareEvent(finalRoom.getSharingType() == Models.SharingType.ST_None ? null : roomPresenter.sharerId));//共享状态变化

                    // 获取共享人昵称
                    roomPresenter.sharerName = null;
                    // Looked up by account id in the shared accountList under its lock; sharerName
                    // stays null when the sharer is not in the list.
                    List<Models.Account> memberList = MeetingRoomPresenter.accountList;
                    synchronized (memberList) {
                        for (Models.Account item : memberList) {
                            if (TextUtils.equals(item.getId(), finalRoom.getSharingAccId())) {
                                roomPresenter.sharerName = AccountBrief.Companion.getNickname(item.getStreamId());
                                break;
                            }
                        }
                    }

                    Logger.debug("onNotifyRoom====[接收到共享状态]===" + finalRoom.getSharingType() + " 共享人:" + roomPresenter.sharerName + " streamId:" + finalRoom.getSharingSdkno() + " shareStreamId:" + newSharingStreamId + " SharingAccId:" + finalRoom.getSharingAccId());

                    // Stored before dispatching, so the onShareMode handlers and the checks below
                    // see the new type. ST_Desktop and ST_Desktop_Picture share one handler, and
                    // unlisted types do nothing here.
                    roomPresenter.sharingType = finalRoom.getSharingType();
                    switch (finalRoom.getSharingType()) {
                        case ST_None:
                            roomPresenter.onShareModeNone(isSharingMe, false);
                            break;
                        case ST_Desktop:
                        case ST_Desktop_Picture:
                            roomPresenter.onShareModeDesktop(finalRoom, newSharingStreamId);
                            break;
                        case ST_Picture:
                            roomPresenter.onShareModePicture(finalRoom);
                            break;
                        case ST_WhiteBoard:
                            roomPresenter.onShareModeWhiteboard();
                            break;
                        default:
                            break;
                    }

                    if (!RoomController.getInstance().getRoomStrategy().enableMultiStreamSharing()) { // 不允许同时开视频，共享
                        if (roomPresenter.sharingType != Models.SharingType.ST_None) {
                            if (roomPresenter.myAccount.getVideoState() == Models.DeviceState.DS_Active) {
                                roomPresenter.setVideoState(Models.DeviceState.DS_Closed);
                            }
                        }
                    }

                    // 他人开始共享，自己的视频申请弹窗需要取消
                    if (roomPresenter.sharingType != Models.SharingType.ST_None) {
                        if (videoRequestDialog != null && videoRequestDialog.isShowing()) {
                            videoRequestDialog.dismiss();
                        }
                    }

                    if (roomPresenter.sharingStreamId != 0 && roomPresenter.sharingStreamId != roomPresenter.myAccount.getStreamId() && roomPresenter.roomClient.isBusyRecording()) { // 共享宿主不等于自己，停止录屏
                        roomPresenter.onShareConflict("onNotifyRoom===共享冲突，停止自己的录屏");
                    }

                    // A running picture-in-picture is rebound to the current account, together
                    // with whether that account is the shared stream.
                    if (roomPresenter.getPipHelper().isStarted()) {
                        roomPresenter.getPipHelper().bindAccount(roomPresenter.meetingView.getCurrentAccount(), roomPresenter.sharingStreamId == roomPresenter.meetingView.getCurrentAccount().getStreamId(), roomPresenter.floatWindowController.isShowing()); // 更新当前画中画
                    }

                    roomPresenter.meetingView.refresh(); // 共享刷新小图列表
                    roomPresenter.getCallLifecycle().getController().refreshItems();
                }

                // Relieve state acts on a change; when members may unmute themselves, a raised
                // local hand is lowered on the server through handUp and locally through
                // setHandUp.
                if (roomPresenter.relieveState != finalRoom.getRelieveAstate()) {
                    roomPresenter.relieveState = finalRoom.getRelieveAstate();
                    if (finalRoom.getRelieveAstate() == Models.RelieveAstate.RelieveAstate_Active) { // 允许成员自行解除静音
                        if (roomPresenter.myAccount.getHus() == Models.HandUpStatus.HUS_LiftTheBan) { // 举手中的成员置为非举手
                            Logger.debug("onNotifyRoom===handUp===HUS_None");
                            roomPresenter.roomClient.handUp(Models.HandUpStatus.HUS_None);
                            RoomPresenterUtil.setHandUp(roomPresenter.myAccount, Models.HandUpStatus.HUS_None);
                        }
                    }
                    Logger.debug("onNotifyRoom====[允许成员自行解除静音]mRoomRelieveAstate:" + roomPresenter.relieveState);
                }
                // roomLocked starts false, so a first unlocked update gives no toast and a first
                // locked one gives the locked toast; after that, toasts follow changes only.
                if (roomLocked != finalRoom.getLocked()) {
                    roomLocked = finalRoom.getLocked();
                    roomPresenter.view.showToast(roomLocked ? R.string.ys_mt_room_locked : R.string.ys_mt_room_unlock);
                    Logger.debug("onNotifyRoom====[会议锁定]isRoomLocked:" + roomLocked);
                }
                // muteMode mirrors the number of the mute enum; a change posts RoomMuteEvent with
                // that number.
                if (roomPresenter.muteMode != finalRoom.getMute().getNumber()) {
                    roomPresenter.muteMode = finalRoom.getMute().getNumber();
                    EventBus.getDefault().post(new RoomMuteEvent(roomPresenter.muteMode));
                    Logger.debug("onNotifyRoom====[成员入会时静音]mMuteMode:" + roomPresenter.muteMode);
                }

                // Called on every room update, whether or not anything changed.
                roomPresenter.roomEventListener.onHostChanged(finalRoom, roomPresenter.myAccount);
            }
        });
    }

    @Override
    public void onNotifyAccount(Models.Account account) {
        // Live notify; sync replays call onAccountUpdate with fromSync true.
        onAccountUpdate(account, false);
    }

    /**
     * Applies another member's account state. A live notify records its video state in
     * deviceStates; a sync replay outside a banned room uses that recorded live state instead, and
     * limited terminal types are shown with video closed. Audience members only update the hand-up
     * table, unknown members go to applyEnter, and known ones update events, counters, sorter,
     * views, tables and the monitor.
     */
    public void onAccountUpdate(Models.Account account, boolean fromSync) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotifyAccount===roomPresenter is null,return");
            return;
        }
        boolean isVideoStateChanged = false;
        Models.Account shownAccount = account;
        if (!fromSync) {
            MeetingRoomPresenter.deviceStates.put(account.getId(), account.getVideoState());
            Logger.debug("onNotifyAccount======== service" + account.getId() + "===" + account.getNickname() + "===video" + account.getVideoState());
        }
        if (isTerminalLimited(account, roomPresenter)) {
            shownAccount = account.toBuilder().setVideoState(Models.DeviceState.DS_Closed).build();
        } else {
            // Sync path: restore the live video state. isVideoStateChanged forces a view refresh
            // when the synced and live states differ.
            if (roomPresenter.roomData != null && !roomPresenter.roomData.room_is_in_ban && fromSync && MeetingRoomPresenter.deviceStates.containsKey(account.getId()) && MeetingRoomPresenter.deviceStates.get(account.getId()) != null) {
                Logger.debug("onNotifyAccount======== self" + account.getId() + "===" + account.getNickname() + "===video" + MeetingRoomPresenter.deviceStates.get(account.getId()));
                isVideoStateChanged = MeetingRoomPresenter.deviceStates.get(account.getId()) != account.getVideoState();
                shownAccount = account.toBuilder().setVideoState(MeetingRoomPresenter.deviceStates.get(account.getId())).build();
            }
        }
        final Models.Account accountValue = shownAccount;
        // Audience members are never put in accountList here; only their handUpAccounts entry,
        // keyed by stream id, is added while the hand is raised and removed otherwise. Events go
        // out only when the map size changes, e.g. 2 raised hands becoming 3.
        if (accountValue.getRole() == Models.ConferenceRole.CR_Audience) {
            Logger.debug("onNotifyAccount====Audience====nickname:" + accountValue.getNickname() + " 举手:" + accountValue.getHus());
            Map<Integer, Models.Account> audienceMap = MeetingRoomPresenter.handUpAccounts;
            int accountSizeBeforeChange = audienceMap.size();
            if (accountValue.getHus() == Models.HandUpStatus.HUS_LiftTheBan) {
                audienceMap.put(accountValue.getStreamId(), accountValue);
            } else {
                audienceMap.remove(accountValue.getStreamId());
            }
            int accountSizeAfterChange = audienceMap.size();

            Logger.debug("onNotifyAccount====Audience===handup:" + accountSizeAfterChange);
            if (accountSizeAfterChange != accountSizeBeforeChange) { // 举手列表有所变化才发送Event
                sendHandupEvents();
            }

            return;
        }
        if (AccountBrief.Companion.getBrief(accountValue.getStreamId()) == null) { // 若一开始没有该人，则再补一次统一处理
            Logger.info("onNotifyEnter========from onNotifyAccount");
            // Passes an empty name, since applyEnter recomputes the display name, and keeps
            // fromSync.
            applyEnter(accountValue, "", fromSync);
            return;
        }
        String finalTitle = RoomPresenterUtil.getDisplayNickname(accountValue);
        Logger.debug("onNotifyAccount===" + accountValue.getNickname() + " astate:" + accountValue.getAudioState() + " vstate:" + accountValue.getVideoState() + " role:" + accountValue.getRole() + " hus:" + accountValue.getHus() + " net:" + accountValue.getNetLevel() + " extendInfo:" + accountValue.getExtendInfo() + " finalNickname:" + finalTitle);
        String oldNickname = AccountBrief.Companion.getNicknameOrg(accountValue.getStreamId());
        AccountBrief brief = AccountBrief.Companion.getBrief(accountValue.getStreamId());
        // Only a changed display name updates the brief and renames the member's messages in
        // chatMessages.
        if (!TextUtils.equals(oldNickname, finalTitle)) { // 昵称不一致
            if (brief != null) {
                brief.update(accountValue); // 更新brief
            }
            RoomPresenterUtil.updateChatNickname(MeetingRoomPresenter.chatMessages, accountValue, roomPresenter.roomEventListener);
        }
        MtAccountNotifyEvent event = new MtAccountNotifyEvent(accountValue);
        EventBus.getDefault().post(event);
        roomPresenter.roomEventListener.onAccountNotify(event);
        // Cached copy from before this update; with no cached copy, neither video nor role counts
        // as changed.
        Models.Account oldAccount = MeetingRoomPresenter.accountMap.get(accountValue.getId());
        boolean videoStateChanged = false;
        if (oldAccount != null) {
            // isVideoStateChanged forces the refresh when only the sync restore differs, but the
            // counter moves only when the state really differs from the cache, e.g. DS_Closed to
            // DS_Active gives +1 and DS_Active to DS_Closed gives -1.
            if (accountValue.getVideoState() != oldAccount.getVideoState() || isVideoStateChanged) { // 视频状态发生了变化
                if (accountValue.getVideoState() != oldAccount.getVideoState()) {
                    if (accountValue.getVideoState() == Models.DeviceState.DS_Active) { // 开启+1，关闭-1
                        openVideoCount.incrementAndGet();
                    } else {
                        openVideoCount.decrementAndGet();
                    }
                    RoomLiveData.accessor.getAudienceCount().postValue(openVideoCount.get());
                }
                videoStateChanged = true;
            }
        }
        boolean roleStateChanged = false;
        if (oldAccount != null) {
            if (accountValue.getRole() != oldAccount.getRole()) { // 角色发生了变化
                roleStateChanged = true;
            }
        }
        roomPresenter.getAccountSorter().update(accountValue, videoStateChanged, roleStateChanged); // 角色变化、视频状态变化
        // Role or video changes, or a member the view reports online, go through updateAccount on
        // the UI thread. Otherwise the account replaces its accountList entry by stream id under
        // the list lock, nothing happens if it is absent, and only the raised-hand mark is
        // redrawn.
        if (roleStateChanged || videoStateChanged || roomPresenter.meetingView.isAccountOnline(accountValue)) { // 角色变更、开关视频或需要重新绑定
            final boolean videoChanged = videoStateChanged;
            final boolean roleChanged = roleStateChanged;
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roomPresenter.updateAccount(accountValue, videoChanged, roleChanged);
                }
            });
        } else { //仅属性改变，手动处理数据源
            synchronized (MeetingRoomPresenter.accountList) {
                int index = -1;
                for (int i = 0; i < MeetingRoomPresenter.accountList.size(); i++) {
                    if (MeetingRoomPresenter.accountList.get(i).getStreamId() == accountValue.getStreamId()) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    MeetingRoomPresenter.accountList.set(index, accountValue);
                }
            }
            roomPresenter.meetingView.setHandRaised(accountValue);
        }
        // Written after the comparisons above, so the next update compares against this value.
        MeetingRoomPresenter.accountMap.put(accountValue.getId(), accountValue);

        // Same hand-up bookkeeping as for the audience, so members and audience share one table
        // keyed by stream id.
        Map<Integer, Models.Account> audienceMap = MeetingRoomPresenter.handUpAccounts;
        int accountSizeBeforeChange = audienceMap.size();
        if (accountValue.getHus() == Models.HandUpStatus.HUS_LiftTheBan) {
            audienceMap.put(accountValue.getStreamId(), accountValue);
        } else {
            audienceMap.remove(accountValue.getStreamId());
        }
        int accountSizeAfterChange = audienceMap.size();

        if (accountSizeAfterChange != accountSizeBeforeChange) {
            sendHandupEvents();
        }
        List<Models.Account> memberList = MeetingRoomPresenter.accountList;
        // Up-link toasts only apply when this member is the only entry in accountList and its
        // upLevel differs from the last one. upLevel is stored on the UI thread, and only -3, -2
        // and -1 toast, e.g. 0 to -2 shows the bad toast while -2 back to 0 shows nothing.
        if (memberList.size() == 1 && memberList.get(0).getStreamId() == accountValue.getStreamId() && upLevel != accountValue.getUpLevel()) {
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upLevel = accountValue.getUpLevel();
                    switch (upLevel) {
                        case -3:
                            roomPresenter.view.showToast(R.string.ys_mt_room_toast_bitrate_level_very_bad_b);
                            break;
                        case -2:
                            roomPresenter.view.showToast(R.string.ys_mt_room_toast_bitrate_level_bad_b);
                            break;
                        case -1:
                            roomPresenter.view.showToast(R.string.ys_mt_room_toast_bitrate_level_mid_b);
                            break;
                    }
                }
            });
        }

        // 共享人的流信息变化时更新监控面板
        if (accountValue.getStreamId() == roomPresenter.sharingStreamId && roomPresenter.monitorDialog != null) {
            for (final Models.StreamOrBuilder item : accountValue.getStreamsOrBuilderList()) {
                // Only the stream whose id equals sharingMask is used. A width or height of 0
                // falls back to the last frame size, e.g. 0x720 with a last frame of 1280x720
                // gives 1280x720, and the method returns after the first match.
                if (item.getId() == roomPresenter.sharingMask) {
                    final int width = item.getWidth() == 0 ? roomPresenter.fallbackWidth : item.getWidth();
                    final int height = item.getHeight() == 0 ? roomPresenter.fallbackHeight : item.getHeight();
                    roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            roomPresenter.monitorDialog.updateShareStats(roomPresenter.roomClient.getRecvSharingFps(), item.getBitrate(), width, height);
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * 是否限制该终端类型的流
     */
    private static boolean isTerminalLimited(MeetingRoomPresenter roomPresenter, Models.Account account) {
        // True when limit_stream_source_dev_type is non-empty and contains the account's terminal
        // type number as text, e.g. the list "1,3" limits type 3 but not type 2. The test is a
        // substring match, and this overload returns false for a null account.
        return !TextUtils.isEmpty(roomPresenter.roomData.limit_stream_source_dev_type) && account != null && roomPresenter.roomData.limit_stream_source_dev_type.contains("" + account.getTerminalType().getNumber());
    }

    private static boolean isTerminalLimited(Models.Account account, MeetingRoomPresenter roomPresenter) {
        // Same test without the null check on the account; its callers here pass accounts they
        // have already dereferenced.
        return !TextUtils.isEmpty(roomPresenter.roomData.limit_stream_source_dev_type) && roomPresenter.roomData.limit_stream_source_dev_type.contains("" + account.getTerminalType().getNumber());
    }

    /**
     * 被踢回调
     * KickoutNotify 包含msg说明重复登录
     */
    @Override
    public void onNotifyKickOut(final RoomServer.KickoutNotify kickoutNotify) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotifyKickOut===roomPresenter is null,return");
            return;
        }
        Logger.debug("onNotifyKickOut========" + kickoutNotify.hasMsg());
        roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the local user is the sharer, recording stops first. With a kick message only
                // the remote-login toast is shown and the SDK onKickOut listener is skipped;
                // either way the room is released, with hasMsg in the reason.
                if (roomPresenter.sharingStreamId == roomPresenter.myAccount.getStreamId()) {
                    roomPresenter.stopRecording();
                }
                if (kickoutNotify.hasMsg()) {
                    ToastUtils2.show(R.string.ys_mt_room_kick_out_remote_login_toast); // 若是重复登录，不调用SDK统一的被踢回调
                } else {
                    EzmSDK.getEzmListener().onKickOut();
                }
                roomPresenter.releaseRoom(false, "onNotifyKickOut===" + kickoutNotify.hasMsg());
            }
        });
    }

    /**
     * 通知成员进入会议
     */
    @Override
    public void onNotifyEnter(Models.Account account, String Name) {
        applyEnter(account, Name, false);
    }

    /**
     * Handles a member joining, live or from sync, and is also the path onAccountUpdate uses for
     * members with no brief. Audience members are ignored; others pass through the delay queue,
     * then are registered in handUpAccounts, accountMap, AccountBrief, accountList and the sorter
     * before the view adds them. The Name argument is replaced by the computed display name.
     */
    public void applyEnter(Models.Account account, String Name, boolean fromSync) {
        if (account != null) {
            if (account.getRole() == Models.ConferenceRole.CR_Audience) {
                return;
            }
        }
        // take waits until the queue head's delay has expired and removes it, so the calling
        // thread is held for that delay. A null account comes back as null data and an interrupt
        // leaves accountValue null; both end the call.
        enterQueue.add(new DelayedItem<>(account));
        Models.Account accountValue = null;
        try {
            accountValue = enterQueue.take().getData();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (accountValue == null) {
            return;
        }

        // Only the first processed member sets firstEnterTime; the 2000 ms toast window counts
        // from it.
        if (firstEnterTime == 0) {
            firstEnterTime = System.currentTimeMillis();
        }
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotifyEnter===roomPresenter is null,return");
            return;
        }

        // Live enters record the video state for later sync restores and hide the video of limited
        // terminal types; sync enters keep the account as given.
        if (!fromSync) {
            MeetingRoomPresenter.deviceStates.put(accountValue.getId(), accountValue.getVideoState());
            Logger.debug("onNotifyEnter========加入进行中的会议:" + accountValue.getId() + "===" + accountValue.getNickname() + "===video" + accountValue.getVideoState());
            if (isTerminalLimited(accountValue, roomPresenter)) {
                accountValue = accountValue.toBuilder().setVideoState(Models.DeviceState.DS_Closed).build();
            }
        }

        Name = RoomPresenterUtil.getDisplayNickname(accountValue);
        final int streamId = accountValue.getStreamId();
        // Stream id 0 and the local stream are skipped. A member already in AccountBrief is
        // handled as an update through onNotifyAccount, which passes fromSync false even when this
        // call came from sync.
        if (streamId == 0) {
            Logger.debug("onNotifyEnter========有人进入了房间(return StreamId==0):" + Name);
            return;
        } else if (streamId == roomPresenter.myAccount.getStreamId()) { // 自己
            Logger.debug("onNotifyEnter========return myaccount");
            return;
        } else if (AccountBrief.Companion.getBrief(streamId) != null) {
            Logger.debug("onNotifyEnter========已存在:" + streamId + "===" + Name);
            onNotifyAccount(accountValue);
            return;
        }

        // A raised hand adds the member to handUpAccounts and posts the waiting event; otherwise
        // an old entry for the same stream is removed, with hand-up events.
        if (accountValue.getHus() == Models.HandUpStatus.HUS_LiftTheBan) {
            Logger.debug("onNotifyEnter========举手中:" + streamId + "===" + Name);
            MeetingRoomPresenter.handUpAccounts.put(accountValue.getStreamId(), accountValue);
            EventBus.getDefault().post(new MtUpdateHandUpWaitingEvent());
        } else if (MeetingRoomPresenter.handUpAccounts.remove(accountValue.getStreamId()) != null) {
            Logger.debug("onNotifyEnter========移出举手:" + streamId + "===" + Name);

            sendHandupEvents(); // 举手移出时发Event
        }
        // The brief is stored before the join toast below reads the nickname from AccountBrief.
        MeetingRoomPresenter.accountMap.put(accountValue.getId(), accountValue);

        AccountBrief.Companion.putBrief(accountValue);

        List<Models.Account> memberList = MeetingRoomPresenter.accountList;
        memberList.add(accountValue);

        roomPresenter.getAccountSorter().add(accountValue);

        //update count

        if (accountValue.getVideoState() == Models.DeviceState.DS_Active) {
            openVideoCount.incrementAndGet();
            RoomLiveData.accessor.getAudienceCount().postValue(openVideoCount.get());
        }
        // Example: the first member is processed at t=0; a member arriving at t=1500 ms gets no
        // toast, while one at t=2500 ms does, if member toasts are enabled.
        if (roomPresenter.memberToastEnabled && System.currentTimeMillis() - firstEnterTime > 2000) {//加了延迟判断，2s以内算加入会议，之后才显示toast
            final Models.Account finalAccountValue = accountValue;
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roomPresenter.view.showToast(String.format(roomPresenter.view.getActivity().getResources().getString(R.string.ys_mt_room_toast_join_format), AccountBrief.Companion.getNickname(finalAccountValue.getStreamId())));
                }
            });
        }
        AccountExtendInfo info = RoomPresenterUtil.parseExtendInfo(accountValue);
        // The outer-member notice needs parsed extend info marking an outer member, is not shown
        // in personal conferences, and fires once.
        if (info != null && info.isOuterMember() && !outerMemberAlerted && !roomPresenter.roomData.isPersonalConf()) { // 入会的成员有外部成员，弹窗提醒
            outerMemberAlerted = true;
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roomPresenter.view.showExternalEnterToast();
                }
            });
        }
        // The member leaves the waiting list. The logged total adds 1 for the local user, whose
        // own stream returns early above and is not added to accountList here.
        roomPresenter.waitingPresenter.removeMember(accountValue);
        Logger.debug("onNotifyEnter========有人进入了房间:" + streamId + "===" + Name + " 房间总人数:" + (memberList.size() + 1));

        roomPresenter.meetingView.addMember(accountValue);
    }

    /**
     * 通知成员离开会议
     */
    @Override
    public void onNotifyExit(Models.Account accountData) {
        // Same add-then-take pattern as applyEnter; a null account or an interrupt ends the call.
        exitQueue.add(new DelayedItem<>(accountData));
        Models.Account accountValue = null;
        try {
            accountValue = exitQueue.take().getData();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (accountValue == null) {
            return;
        }
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotifyExit===roomPresenter is null,return");
            return;
        }
        // Read before removeBrief, so the leave toast can still name the member.
        final String nickname = AccountBrief.Companion.getNickname(accountValue.getStreamId());
        AccountBrief.Companion.removeBrief(accountValue.getStreamId());
        // Keeps openVideoCount balanced with the video state counted for the member's cached
        // account.
        Models.Account cachedAccount = MeetingRoomPresenter.accountMap.get(accountValue.getId());
        if (cachedAccount != null && cachedAccount.getVideoState() == Models.DeviceState.DS_Active) {
            openVideoCount.decrementAndGet();
            RoomLiveData.accessor.getAudienceCount().postValue(openVideoCount.get());
        }
        // 打印日志
        Logger.debug("onNotifyExit========有人离开了房间:" + accountValue.getStreamId() + "===" + nickname);
        // The speaker status, cached account, sorter entry and receive statistics are removed on
        // the calling thread; view and event work follows on the UI thread.
        roomPresenter.getSpeakerMap().remove(accountValue.getStreamId());
        MeetingRoomPresenter.accountMap.remove(accountValue.getId());

        roomPresenter.getAccountSorter().remove(accountValue);

        // 移除流量信息
        roomPresenter.recvInfos.remove(accountValue.getStreamId());

        final Models.Account myValue = accountValue;
        roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (roomPresenter.memberToastEnabled && System.currentTimeMillis() - firstEnterTime > 2000) {
                    roomPresenter.view.showToast(String.format(roomPresenter.view.getActivity().getResources().getString(R.string.ys_mt_room_toast_leave_format), nickname));
                }
                // Receiving of the stream is disabled before the member is removed from the view;
                // the member count is accountList size plus the local user.
                roomPresenter.disableReceiveStream(myValue.getStreamId());
                roomPresenter.meetingView.removeMember(myValue);
                List<Models.Account> memberList = MeetingRoomPresenter.accountList;
                roomPresenter.setMemberCount(memberList.size() + 1);
                MtMemberExitEvent event = new MtMemberExitEvent(myValue.getStreamId());
                roomPresenter.roomEventListener.onMemberExit(event);
                EventBus.getDefault().post(event);

                if (roomPresenter.monitorDialog != null) {
                    roomPresenter.monitorDialog.removeRecvRow(myValue.getStreamId());
                }

                // The empty view is shown only while the float window shows and no other members
                // remain.
                if (roomPresenter.floatWindowController.isShowing() && memberList.size() == 0) {
                    roomPresenter.view.showAudienceEmptyView();
                } else {
                    roomPresenter.view.hideAudienceEmptyView();
                }
                // 取消呼叫
                if (CallingFragment.waitingAccounts.remove(myValue.getId()) != null) {
                    EventBus.getDefault().post(new MtUpdateCallingEvent());
                }
                // 移出举手
                if (MeetingRoomPresenter.handUpAccounts.remove(myValue.getStreamId()) != null) {
                    sendHandupEvents(); // 举手移出时发Event
                }
            }
        });
    }

    /**
     * 会议开始通知
     */
    @Override
    public void onNotifyBegin(String name) {
        Logger.debug("onNotifyBegin========会议开始:" + name);
    }

    @Override
    public void onNotifyEnd(final String hostName) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotifyEnd===roomPresenter is null,return");
            return;
        }
        roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unless the presenter is already releasing, MtMeetingEndEvent and the SDK
                // onMeetingEnd with the conference type are sent; release runs either way, with
                // the host name in its reason.
                final int type = roomPresenter.roomData.getConf().type;
                if (!roomPresenter.releaseFlag) {
                    EventBus.getDefault().post(new MtMeetingEndEvent(roomPresenter.roomData.room.no));
                    EzmSDK.getEzmListener().onMeetingEnd(type);
                }
                roomPresenter.release("onNotifyEnd========会议结束:" + hostName);
            }
        });
    }

    @Override
    public void onFrame(byte[] ost, byte[] tnd, byte[] trd, int width, int height, int format, int sdkNo, int mask, int label, int stamp) {
        // Desktop-picture shares drop YUV frames here; other frames go to handleFrame with
        // isPicMode false, sdkNo as the stream id and stamp as the frame number.
        if (sharingType == Models.SharingType.ST_Desktop_Picture) {
            return;
        }
        handleFrame(ost, tnd, trd, width, height, format, sdkNo, mask, label, stamp, false);
    }

    @Override
    public void onFrame(byte[] frameData, int width, int height, int rotation, int colorFormat, int sdkNo, int mask, int label, int stamp) {
        // Packed-frame variant: records the size as fallback and hands the frame to meetingView,
        // with no caching or stale check.
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            return;
        }
        roomPresenter.fallbackHeight = height;
        roomPresenter.fallbackWidth = width;
        roomPresenter.meetingView.onFrame(frameData, width, height, rotation, colorFormat, sdkNo, mask, label, stamp);
    }

    @Override
    public void onSendInfo(String info) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onSendInfo===roomPresenter is null,return");
            return;
        }
        try {
            // Parse errors, including a null result, are caught and only logged. On success the
            // monitor is refreshed and, if the dialog is open, given the upload list.
            final List uploadInfo = JsonUtils.fromJson(info, MtSendInfo.class).uploadinfo;
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roomPresenter.refreshMonitor();
                    if (roomPresenter.monitorDialog != null) {
                        roomPresenter.monitorDialog.updateSendInfo(uploadInfo);
                    }
                }
            });
        } catch (Exception e) {
            Logger.debug("onSendInfo解析出错:" + e.getMessage());
        }
    }

    @Override
    public void onRecvInfo(String info) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onRecvInfo===roomPresenter is null,return");
            return;
        }
        try {
            MtRecvInfoList list = JsonUtils.fromJson(info, MtRecvInfoList.class);
            // Entries are merged into recvInfos keyed by linkid, so a later report for a link
            // replaces the earlier one; an empty or missing list changes nothing and leaves the
            // dialog alone.
            if (list.recvinfo != null && list.recvinfo.size() > 0) {
                for (MtRecvInfo item : list.recvinfo) {
                    roomPresenter.recvInfos.put(item.linkid, item);
                }
                if (roomPresenter.monitorDialog != null) {
                    roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            roomPresenter.monitorDialog.updateRecvInfo(roomPresenter.recvInfos);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.debug("onRecvInfo========error:" + e.getMessage());
        }
    }

    @Override
    public void onXBitrate(final int level, final int bitrate) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onXBitrate===roomPresenter is null,return");
            return;
        }
        // Acts only when level differs from monitorLevel, which is updated inside the runnable. -3
        // forces the low stream and, if local video is on, turns it off with a toast; -2 and -1
        // only toast; 0 lifts the forced low stream; other values such as 1000 change nothing but
        // are stored.
        if (roomPresenter.monitorLevel != level) { // 网络等级变化
            Logger.debug("onXBitrate========[level(-1：中 -2：差 -3：极差 1000：码率自适应开始工作):" + level + "] [bitrate:" + bitrate + "]");
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (level) {
                        case -3:
                            roomPresenter.setForceLowStream(true);
                            if (roomPresenter.myAccount.getVideoState() == Models.DeviceState.DS_Active) {
                                roomPresenter.view.showToast(R.string.ys_mt_room_toast_bitrate_level_very_bad_v);
                                roomPresenter.setVideoState(Models.DeviceState.DS_Closed);
                            } else {
                                roomPresenter.view.showToast(R.string.ys_mt_room_toast_bitrate_level_very_bad);
                            }
                            break;
                        case -2:
                            roomPresenter.view.showToast(R.string.ys_mt_room_toast_bitrate_level_bad);
                            break;
                        case -1:
                            roomPresenter.view.showToast(R.string.ys_mt_room_toast_bitrate_level_mid);
                            break;
                        case 0:
                            roomPresenter.setForceLowStream(false);
                            break;
                    }
                    roomPresenter.monitorLevel = level;
                }
            });
        }
        // The monitor dialog gets every level, changed or not.
        if (roomPresenter.monitorDialog != null) {
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roomPresenter.monitorDialog.setSendLevel(level);
                }
            });
        }
    }

    /**
     * 自己账号信息变化通知
     */
    @Override
    public void onNotifyMyAccount(final RoomServer.MyAccountNotify myAccountNotify, boolean fromRoomEnter) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotifyMyAccount===roomPresenter is null,return");
            return;
        }
        // Without a local account there is nothing to compare against, so the notify is dropped.
        if (roomPresenter.myAccount == null) {
            return;
        }
        roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set when any compared field differs; at the end it decides whether
                // MtAccountNotifyEvent is sent.
                boolean changed = false;
                Models.DeviceState newAudioState = myAccountNotify.getAccount().getAudioState();
                Models.DeviceState newVideoState = myAccountNotify.getAccount().getVideoState();
                Models.DeviceState oldAudioState = roomPresenter.myAccount.getAudioState();
                Models.DeviceState oldVideoState = roomPresenter.myAccount.getVideoState();
                Logger.debug("onNotifyMyAccount===fromRoomEnter:" + fromRoomEnter + " chat:" + myAccountNotify.getAccount().getChatState());
                // On room entry the server state is applied directly: any audio state other than
                // DS_Active counts as DS_Closed, and a difference from the local state is set,
                // with the forced-off toast when closing. While the float window shows, audio and
                // video are left alone.
                if (fromRoomEnter) {
                    if (myAccountNotify.getAccount().hasAudioState() && !roomPresenter.floatWindowController.isShowing()) {
                        Logger.debug("onNotifyMyAccount===fromRoomEnter===hasAudioState1===oldAudioState:" + oldAudioState + " newAudioState:" + newAudioState);
                        if (newAudioState != Models.DeviceState.DS_Active) {
                            newAudioState = Models.DeviceState.DS_Closed;
                            Logger.debug("onNotifyMyAccount===fromRoomEnter===hasAudioState2===oldAudioState:" + oldAudioState + " newAudioState:" + newAudioState);
                        }

                        if (newAudioState != oldAudioState) {
                            if (newAudioState != Models.DeviceState.DS_Active) { // 若不处于开启状态，强制关闭
                                Logger.debug(roomPresenter.view.getActivity().getString(R.string.ys_mt_room_toast_audio_off_force));
                                roomPresenter.view.showToast(R.string.ys_mt_room_toast_audio_off_force);
                            }
                            roomPresenter.setAudioState(newAudioState);
                        }
                    }
                    if (myAccountNotify.getAccount().hasVideoState() && !roomPresenter.floatWindowController.isShowing()) {
                        Logger.debug("onNotifyMyAccount===fromRoomEnter===hasVideoState===oldVideoState:" + oldVideoState + " newVideoState:" + newVideoState);
                        if (newVideoState != oldVideoState) {
                            // Video that comes on at entry stays closed in a banned room or when
                            // video sharing is limited.
                            if (newVideoState == Models.DeviceState.DS_Active && (roomPresenter.roomData.room_is_in_ban || roomPresenter.roomData.is_limit_video_share)) {
                                roomPresenter.setVideoState(Models.DeviceState.DS_Closed);
                            } else {
                                roomPresenter.setVideoState(newVideoState);
                            }
                        }
                    }
                } else {
                    // Live notify: audio going from active to anything else is applied with the
                    // forced-off toast. Audio coming on is not applied; the user is asked through
                    // audioRequestDialog instead, unless the mic state level is 1000.
                    if (myAccountNotify.getAccount().hasAudioState() && !roomPresenter.floatWindowController.isShowing()) {
                        Logger.debug("onNotifyMyAccount===hasAudioState===oldAudioState:" + oldAudioState + " newAudioState:" + newAudioState);
                        if (newAudioState != Models.DeviceState.DS_Active && oldAudioState == Models.DeviceState.DS_Active) { // 若不处于开启状态，强制关闭
                            changed = true;
                            Logger.debug(roomPresenter.view.getActivity().getString(R.string.ys_mt_room_toast_audio_off_force));
                            roomPresenter.setAudioState(newAudioState);
                            roomPresenter.view.showToast(R.string.ys_mt_room_toast_audio_off_force);
                        } else if (newAudioState == Models.DeviceState.DS_Active && oldAudioState != Models.DeviceState.DS_Active && roomPresenter.view.getMicStateLevel() != 1000) {
                            // Built once and reused until dismissed, when its listener clears the
                            // field; it is shown on the top activity if one is set, else on the
                            // room activity.
                            if (audioRequestDialog == null) {
                                Logger.debug(roomPresenter.view.getActivity().getString(R.string.ys_mt_room_dialog_request_audio_on_title));
                                audioRequestDialog = new CommonDialog.CommonDialogBuilder(YsBaseActivity.TOP_ACTIVITY != null ? YsBaseActivity.TOP_ACTIVITY : roomPresenter.view.getActivity()).setTitle(R.string.ys_mt_room_dialog_request_audio_on_title).setNegativeButton(R.string.ys_mt_room_dialog_request_audio_on_btn_neg, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The unmute button checks RECORD_AUDIO first:
                                                // without it the view requests the permission and
                                                // opens the mic; with it audio is turned on and an
                                                // account event is posted. The other button leaves
                                                // audio off.
                                                boolean isGranted = ContextCompat.checkSelfPermission(roomPresenter.view.getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                                                if (!isGranted) {
                                                    Logger.debug("解除静音，请求权限");
                                                    roomPresenter.view.requestAudioPermissionAndOpen();
                                                } else {
                                                    Logger.debug("解除静音，已开启麦克风");
                                                    roomPresenter.setAudioState(Models.DeviceState.DS_Active);
                                                    roomPresenter.view.showToast(R.string.ys_mt_room_toast_audio_on);
                                                    EventBus.getDefault().post(new MtAccountNotifyEvent(roomPresenter.myAccount));
                                                }
                                            }
                                        }).setPositiveButton(R.string.ys_mt_room_dialog_request_audio_on_btn_pos, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Logger.debug("保持静音");
                                            }
                                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                audioRequestDialog = null;
                                            }
                                        }).create();
                            }
                            if (!audioRequestDialog.isShowing()) {
                                audioRequestDialog.show();
                            }
                            changed = true;
                        }
                    }
                    if (myAccountNotify.getAccount().hasVideoState() && !roomPresenter.floatWindowController.isShowing()) {
                        Logger.debug("onNotifyMyAccount===hasVideoState===oldVideoState:" + oldVideoState + " newVideoState:" + newVideoState);
                        // Video going off is applied with a toast. Video coming on is not applied:
                        // the local account's videoState_ is set to the DS_Closed number by
                        // reflection so it keeps reporting closed, and the user is asked unless
                        // the room is banned or video sharing is limited.
                        if (newVideoState != Models.DeviceState.DS_Active && oldVideoState == Models.DeviceState.DS_Active) { // 若不处于开启状态，视频强制关闭
                            changed = true;
                            Logger.debug(roomPresenter.view.getActivity().getString(R.string.ys_mt_room_toast_video_off_force));
                            roomPresenter.setVideoState(newVideoState);
                            roomPresenter.view.showToast(R.string.ys_mt_room_toast_video_off_force);
                        } else if (newVideoState == Models.DeviceState.DS_Active && oldVideoState != Models.DeviceState.DS_Active) {
                            try {
                                ReflectUtils.setField(roomPresenter.myAccount, "videoState_", Models.DeviceState.DS_Closed.getNumber());
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            if (videoRequestDialog == null && !(roomPresenter.roomData.room_is_in_ban || roomPresenter.roomData.is_limit_video_share)) {
                                Logger.debug(roomPresenter.view.getActivity().getString(R.string.ys_mt_room_dialog_request_video_on_title));
                                videoRequestDialog = new CommonDialog.CommonDialogBuilder(YsBaseActivity.TOP_ACTIVITY != null ? YsBaseActivity.TOP_ACTIVITY : roomPresenter.view.getActivity()).setTitle(R.string.ys_mt_room_dialog_request_video_on_title).setNegativeButton(R.string.ys_mt_room_dialog_request_video_on_btn_neg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Accepting while the room activity is not on top only
                                        // sets autoClosedVideo; otherwise video is toggled on if
                                        // it is still off.
                                        if (YsBaseActivity.TOP_ACTIVITY != roomPresenter.view.getActivity()) { // 不是顶上Activity
                                            Logger.debug("开启视频1");
                                            roomPresenter.autoClosedVideo = true;
                                        } else {
                                            if (roomPresenter.myAccount.getVideoState() != Models.DeviceState.DS_Active) {
                                                Logger.debug("开启视频2");
                                                roomPresenter.toggleVideo();
                                            }
                                        }
                                    }
                                }).setPositiveButton(R.string.ys_mt_room_dialog_request_video_on_btn_pos, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.debug("保持关闭");
                                        // Declining clears autoClosedVideo and toggles video off
                                        // if it is active.
                                        roomPresenter.autoClosedVideo = false;
                                        if (roomPresenter.myAccount.getVideoState() == Models.DeviceState.DS_Active) {
                                            roomPresenter.toggleVideo();
                                        }
                                    }
                                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        videoRequestDialog = null;
                                    }
                                }).create();
                            }
                            // In a banned room no dialog is built, so nothing is shown, yet
                            // changed is still set.
                            if (videoRequestDialog != null) {
                                if (!videoRequestDialog.isShowing()) {
                                    videoRequestDialog.show();
                                }
                            }
                            changed = true;
                        }
                    }
                }
                if (myAccountNotify.getAccount().hasHus()) {
                    Models.HandUpStatus oldHUS = roomPresenter.myAccount.getHus();
                    Models.HandUpStatus newHUS = myAccountNotify.getAccount().getHus();
                    // A server-side hand-up change is sent back through roomClient.handUp and
                    // stored locally with setHandUpAndNotify.
                    if (oldHUS != newHUS) {
                        Logger.debug("onNotifyMyAccount===我的举手变更===oldHandUpStatus:" + oldHUS + " newHandUpStatus:" + newHUS);
                        changed = true;
                        roomPresenter.roomClient.handUp(newHUS);
                        RoomPresenterUtil.setHandUpAndNotify(roomPresenter.myAccount, newHUS, false);
                    }
                }
                if (myAccountNotify.getAccount().hasRole()) {
                    final Models.ConferenceRole oldRole = roomPresenter.myAccount.getRole();
                    final Models.ConferenceRole newRole = myAccountNotify.getAccount().getRole();
                    // Becoming host or union host switches the leave text to end-meeting, lowers a
                    // raised hand and refreshes hand-up events; otherwise the leave text is
                    // restored and the hand-up window closed. During a share, controls are locked
                    // for anyone who is neither host nor sharer.
                    if (oldRole != newRole) {
                        changed = true;
                        Logger.debug("onNotifyMyAccount===我的角色变更===oldRole:" + oldRole + " newRole:" + newRole);
                        RoomPresenterUtil.setRole(roomPresenter.myAccount, newRole);
                        boolean isHost = roomPresenter.isHostOrUnionHost();
                        AccountBrief.Companion.setSelfHostOrUnionHost(isHost);
                        if (isHost) { // 若变成主持人/联席主持人，状态立刻置为不举手
                            roomPresenter.view.setLeaveText(R.string.ys_mt_room_meeting_end);
                            if (roomPresenter.myAccount.getHus() != Models.HandUpStatus.HUS_None) { // 若处于举手状态，立刻置为非举手
                                roomPresenter.roomClient.handUp(Models.HandUpStatus.HUS_None);
                                RoomPresenterUtil.setHandUpAndNotify(roomPresenter.myAccount, Models.HandUpStatus.HUS_None, false);
                            }
                            sendHandupEvents(); // 角色变化时发Event
                        } else {
                            roomPresenter.view.setLeaveText(R.string.ys_mt_room_meeting_leave);
                            roomPresenter.view.dismissHandupWindow();
                        }
                        if (roomPresenter.sharingType != Models.SharingType.ST_None) {
                            roomPresenter.setShareControlsLocked(!roomPresenter.isHostOrUnionHost() && !TextUtils.equals(roomPresenter.sharerId, roomPresenter.myAccount.getId()));
                        }
                        BridgeEventHandler.Companion.postRoleChange(newRole.getNumber());
                    }
                    // Set to the host state whenever the notify carries a role, changed or not.
                    RoomLiveData.accessor.getConnected().setValue(roomPresenter.isHostOrUnionHost());
                }
                int oldCertStatus = roomPresenter.myAccount.getCertStatus();
                int newCertStatus = myAccountNotify.getAccount().getCertStatus();
                Logger.debug("onNotifyMyAccount===我的角色变更===oldCertStatus:" + oldCertStatus + " newCertStatus:" + newCertStatus);
                // Copied only when it differs and the current status is not 1, e.g. 0 to 1 is
                // stored and 1 to 0 is ignored; it does not set changed.
                if (oldCertStatus != newCertStatus && oldCertStatus != 1) { // 状态为1时不改变
                    RoomPresenterUtil.setCertStatus(roomPresenter.myAccount, newCertStatus);
                }
                // A changed ipArea is stored without setting changed.
                if (myAccountNotify.getAccount().getIpArea() != null) {
                    String oldIpArea = roomPresenter.myAccount.getIpArea();
                    String newIpArea = myAccountNotify.getAccount().getIpArea();
                    if (!TextUtils.equals(oldIpArea, newIpArea)) {
                        Logger.debug("onNotifyMyAccount===我的角色变更===oldIpArea:" + oldIpArea + " newIpArea:" + newIpArea);
                        RoomPresenterUtil.setIpArea(roomPresenter.myAccount, newIpArea);
                    }
                }
                if (myAccountNotify.getAccount().hasNickname()) {
                    final String newNickname = myAccountNotify.getAccount().getNickname();
                    String oldNickname = roomPresenter.myAccount.getNickname();
                    // A new nickname updates the nickname LiveData, the brief, the names on chat
                    // messages, the own tile and the watermark.
                    if (!TextUtils.equals(newNickname, oldNickname)) { // 修改了昵称，需要更新页面属性以及聊天
                        Logger.debug("onNotifyMyAccount===修改了昵称通知===newNickname:" + newNickname + " oldNickname:" + oldNickname);
                        RoomPresenterUtil.setNickname(roomPresenter.myAccount, newNickname);
                        RoomLiveData.accessor.getNickname().setValue(RoomPresenterUtil.getDisplayNickname(roomPresenter.myAccount));
                        AccountBrief.Companion.putBrief(roomPresenter.myAccount); // 更新
                        RoomPresenterUtil.updateChatNickname(MeetingRoomPresenter.chatMessages, roomPresenter.myAccount, roomPresenter.roomEventListener);
                        roomPresenter.updateAccount(roomPresenter.myAccount, false, false);
                        roomPresenter.updateWatermark(); // 更新水印
                        changed = true;
                    }
                }

                if (myAccountNotify.getAccount().hasExtendInfo()) {
                    String newExtendInfo = myAccountNotify.getAccount().getExtendInfo();
                    String oldExtendInfo = roomPresenter.myAccount.getExtendInfo();
                    // Same updates as a nickname change, except the nickname LiveData.
                    if (!TextUtils.equals(newExtendInfo, oldExtendInfo)) { // 拓展字段发生变化
                        changed = true;
                        Logger.debug("onNotifyMyAccount===扩展字段变更通知===hasExtendInfo===newExtendInfo:" + newExtendInfo + " oldExtendInfo:" + oldExtendInfo);
                        RoomPresenterUtil.setExtendInfo(roomPresenter.myAccount, myAccountNotify.getAccount().getExtendInfo());
                        AccountBrief.Companion.putBrief(roomPresenter.myAccount);
                        RoomPresenterUtil.updateChatNickname(MeetingRoomPresenter.chatMessages, roomPresenter.myAccount, roomPresenter.roomEventListener);
                        roomPresenter.updateAccount(roomPresenter.myAccount, false, false);
                        roomPresenter.updateWatermark(); // 更新水印
                    }
                }

                if (myAccountNotify.getAccount().hasNetLevel()) {
                    // Net level only sets changed; the local account keeps its old value.
                    if (roomPresenter.myAccount.getNetLevel() != myAccountNotify.getAccount().getNetLevel()) {
                        changed = true;
                        Logger.debug("onNotifyMyAccount===hasNetLevel===oldNetLevel:" + roomPresenter.myAccount.getNetLevel() + " newNetLevel:" + myAccountNotify.getAccount().getNetLevel());
                    }
                }

                if (myAccountNotify.getAccount().hasChatState()) {
                    // Chat state is stored on the local account and sets changed.
                    if (roomPresenter.myAccount.getChatState() != myAccountNotify.getAccount().getChatState()) {
                        RoomPresenterUtil.setChatState(roomPresenter.myAccount, myAccountNotify.getAccount().getChatState());
                        changed = true;
                    }
                }

                // The event goes out only when something changed; the account LiveData and
                // onHostChanged run on every notify.
                if (changed) {
                    MtAccountNotifyEvent event = new MtAccountNotifyEvent(roomPresenter.myAccount);
                    EventBus.getDefault().post(event);
                    roomPresenter.roomEventListener.onAccountNotify(event);
                }
                RoomLiveData.accessor.getAccount().setValue(roomPresenter.myAccount);
                // Picture-in-picture is rebound only while it shows the local account.
                if (roomPresenter.getPipHelper().isStarted() && roomPresenter.getPipHelper().isCurrentAccount(roomPresenter.myAccount)) {
                    PipHelper pipHelper = roomPresenter.getPipHelper();
                    Models.Account account = roomPresenter.myAccount;
                    pipHelper.bindAccount(account, roomPresenter.sharingStreamId == account.getStreamId(), roomPresenter.floatWindowController.isShowing());
                }
                roomPresenter.roomEventListener.onHostChanged(roomPresenter.room, roomPresenter.myAccount);
            }
        });
    }

    @Override
    public void onRecvStatus(final int networkStatus, final int streamId) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onRecvStatus===roomPresenter is null,return");
            return;
        }
        Logger.debug("updateRecvLevel===onRecvStatus[streamId:" + streamId + " status" + networkStatus + "]");
        // Keeps the latest network status per stream id; onNotifyExit removes the entry.
        roomPresenter.getSpeakerMap().put(streamId, networkStatus);
        if (roomPresenter.monitorDialog != null) {
            roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roomPresenter.monitorDialog.updateRecvLevel(networkStatus, streamId);
                }
            });
        }
    }

    @Override
    public void onTestSpeed(String test) {
    }

    @Override
    public void onNotifyChat(RoomServer.ChatNotify chatNotify) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotifyChat===roomPresenter is null,return");
            return;
        }
        Logger.debug("接收到聊天消息===chatNotify.getTargetId():" + chatNotify.getTargetId() + "\n" + "msg:" + chatNotify.getMessage());
        // Without speechListener the message is dropped before any table is touched.
        if (roomPresenter.speechListener == null) {
            return;
        }
        // The nickname known locally wins; the name in the notify is used when it is empty.
        String nick = RoomPresenterUtil.getNicknameById(chatNotify.getAccountId());
        ChatMessage message = new ChatMessage();
        message.accountId = chatNotify.getAccountId();
        message.nickname = TextUtils.isEmpty(nick) ? chatNotify.getAccountName() : nick;
        message.content = chatNotify.getMessage();
        // self compares the sender with the logged-in account id; time is the local receive time.
        message.self = TextUtils.equals(chatNotify.getAccountId(), EzmHelper.getInstance().getAccountData().account.id);
        message.time = System.currentTimeMillis();
        message.read = false;
        message.targetId = chatNotify.getTargetId();
        message.role = chatNotify.getAccountRole().getNumber();
        message.chatState = chatNotify.getAccountChatState().getNumber();
        message.portrait = chatNotify.getAccountPortrait();
        message.relativePortrait = chatNotify.getAccountRelativePortrait();
        message.terminalType = chatNotify.getTerminalType().getNumber();

        // History is trimmed in blocks: above 10000 messages the oldest 1000 are removed, e.g.
        // 10001 becomes 9001 before the new one is added.
        if (MeetingRoomPresenter.chatMessages.size() > 10000) {
            MeetingRoomPresenter.chatMessages.subList(0, 1000).clear();
        }
        // The message is stored, announced on EventBus and queued in chatDispatcher, which
        // delivers batches to the speech and chat views on the UI thread.
        MeetingRoomPresenter.chatMessages.add(message);
        RoomLiveData.accessor.getMuted().postValue(true);
        EventBus.getDefault().post(new MtNewGroupChatEvent(message));
        chatDispatcher.enqueue(message);
    }

    @Override
    public void onNotifyHandUp(final RoomServer.HandUpNotify handUpNotify) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("onNotifyHandUp===roomPresenter is null,return");
            return;
        }
        roomPresenter.view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Result 0 is approval: unless the float window shows, audio is turned on with a
                // toast; any other result shows the refusal toast. Either way the local hand is
                // lowered and the account LiveData updated.
                if (handUpNotify.getResult() != 0) {
                    Logger.info("举手===主持人拒绝您的举手申请");
                    roomPresenter.view.showToast(R.string.ys_mt_room_toast_handup_no);
                    RoomPresenterUtil.setHandUp(roomPresenter.myAccount, Models.HandUpStatus.HUS_None);
                } else {
                    Logger.info("举手===主持人同意您的举手申请");
                    if (!roomPresenter.floatWindowController.isShowing()) {
                        roomPresenter.setAudioState(Models.DeviceState.DS_Active);
                        roomPresenter.view.showToast(R.string.ys_mt_room_toast_handup_yes);
                    }
                    RoomPresenterUtil.setHandUp(roomPresenter.myAccount, Models.HandUpStatus.HUS_None);
                }
                RoomLiveData.accessor.getAccount().setValue(roomPresenter.myAccount);
            }
        });
    }

    @Override
    public void onMcuRunStateNotify(RoomServer.McuRunStateNotify mcuRunStateNotify) {
        MeetingRoomPresenter presenter = presenterRef.get();
        if (presenter == null) {
            Logger.debug("onMcuRunStateNotify===roomPresenter is null,return");
            return;
        }
        // Only host or union host get cloud-record status dialogs. Status "1" offers a button that
        // opens the record dialog; "5"/"7" and "6"/"8" show an acknowledge-only dialog with the
        // status in its message; other statuses do nothing.
        if (presenter.isHostOrUnionHost()) {
            if ("1".equals(mcuRunStateNotify.getMcuStatus())) {
                presenter.view.getActivity().runOnUiThread(() -> {
                    // An existing recordErrorDialog is reused and shown again, whichever status
                    // built it; each dismiss listener sets the field to null so the next status
                    // builds a fresh one.
                    if (recordErrorDialog == null) {
                        recordErrorDialog = new CommonDialog.CommonDialogBuilder(presenter.view.getActivity()).setTitle(R.string.ys_mt_room_more_record_error_title).setMessage(R.string.ys_mt_room_more_record_error_msg).setNegativeButton(R.string.ys_mt_room_more_record_error_neg, null).setPositiveButton(R.string.ys_mt_room_more_record_error_pos, (dialog, which) -> {
                            RoomRecordUi.Companion.showRoomDialog((RoomActivity) presenter.view.getActivity(), presenter);
                        }).setOnDismissListener(new RecordErrorDismissListener(this)).setCancelable(false).create();
                    }
                    recordErrorDialog.show();
                });
            } else if ("5".equals(mcuRunStateNotify.getMcuStatus()) || "7".equals(mcuRunStateNotify.getMcuStatus())) {
                presenter.view.getActivity().runOnUiThread(() -> {
                    if (recordErrorDialog == null) {
                        recordErrorDialog = new CommonDialog.CommonDialogBuilder(presenter.view.getActivity()).setTitle(R.string.ys_mt_room_more_record_error_busy_title).setMessage(presenter.view.getActivity().getString(R.string.ys_mt_room_more_record_error_busy_msg, mcuRunStateNotify.getMcuStatus())).setPositiveButton(R.string.ezm_i_known, null).setOnDismissListener(new RecordBusyDismissListener(this)).setCancelable(false).create();
                    }
                    recordErrorDialog.show();
                });
            } else if ("6".equals(mcuRunStateNotify.getMcuStatus()) || "8".equals(mcuRunStateNotify.getMcuStatus())) {
                presenter.view.getActivity().runOnUiThread(() -> {
                    if (recordErrorDialog == null) {
                        recordErrorDialog = new CommonDialog.CommonDialogBuilder(presenter.view.getActivity()).setTitle(R.string.ys_mt_room_more_record_error_busy_title2).setMessage(presenter.view.getActivity().getString(R.string.ys_mt_room_more_record_error_busy_msg2, mcuRunStateNotify.getMcuStatus())).setPositiveButton(R.string.ezm_i_known, null).setOnDismissListener(new RecordBusyAckDismissListener(this)).setCancelable(false).create();
                    }
                    recordErrorDialog.show();
                });
            }
        }
    }

    @Override
    public void onNotifySpeechError(RoomServer.RoomSpeechErrorNotify roomSpeechErrorNotify) {
        MeetingRoomPresenter presenter = presenterRef.get();
        if (presenter == null) {
            Logger.debug("onNotifySpeechError===roomPresenter is null,return");
            return;
        }
        presenter.onSpeechError(roomSpeechErrorNotify);
    }

    @Override
    public void onNotifyDetectionResult(RoomServer.CmdRoomDetectionResultNotify roomSpeechErrorNotify) {
        Logger.debug("onNotifyDetectionResult===RoomEventlmpl");
        MeetingRoomPresenter presenter = presenterRef.get();
        if (presenter == null) {
            Logger.debug("onNotifyDetectionResult===roomPresenter is null,return");
            return;
        }
        // The alarm type goes to the view's report hint unchanged.
        presenter.view.showReportHint(roomSpeechErrorNotify.getAlarmType());
    }

    @Override
    public void onNotifyIdentityVerifyRequired(RoomServer.IdentityVerifyRequiredNotify identityVerifyRequiredNotify) {
        MeetingRoomPresenter presenter = presenterRef.get();
        if (presenter == null) {
            Logger.debug("onNotifyIdentityVerifyRequired===roomPresenter is null,return");
            return;
        }
        presenter.onIdentityVerify(identityVerifyRequiredNotify);
        Logger.debug("onNotifyIdentityVerifyRequired===" + identityVerifyRequiredNotify.getRoomId());
        Logger.debug("onNotifyIdentityVerifyRequired===" + identityVerifyRequiredNotify.getOperatorAccountNickname());
        Logger.debug("onNotifyIdentityVerifyRequired===" + identityVerifyRequiredNotify.getOperatorAccountId());
    }

    @Override
    public void onNotifyDetectionBan(RoomServer.CmdRoomDetectionBanNotify cmdRoomDetectionBanNotify) {
        MeetingRoomPresenter presenter = presenterRef.get();
        if (presenter == null) {
            Logger.debug("onNotifyDetectionBan===roomPresenter is null,return");
            return;
        }
        presenter.onDetectionBan(cmdRoomDetectionBanNotify);
        Logger.debug("onNotifyDetectionBan===" + cmdRoomDetectionBanNotify.getRoomId());
    }

    @Override
    public void onNotifyAudienceNum(RoomServer.WebinarAudienceNumNotify webinarAudienceNumNotify) {
        RoomLiveData.RoomLiveDataAccessor accessor = RoomLiveData.accessor;
        // Posted only when the cached value is unset or different; the cached Integer is unboxed
        // for the != comparison with the int.
        if (accessor.getHandUpCount().getValue() == null || accessor.getHandUpCount().getValue() != webinarAudienceNumNotify.getAudienceNum()) {
            Logger.debug("onNotifyAudienceNum===" + webinarAudienceNumNotify.getAudienceNum());
            accessor.getHandUpCount().postValue(webinarAudienceNumNotify.getAudienceNum());
        }
    }

    @Override
    public void onNotifyWebinarRole(RoomServer.WebinarRoleNotify webinarRoleNotify) {
        Logger.debug("onNotifyWebinarRole===" + webinarRoleNotify.getRole());
        MeetingRoomPresenter presenter = presenterRef.get();
        if (presenter == null) {
            Logger.debug("onNotifyWebinarRole===roomPresenter is null,return");
            return;
        }
        // switchRole gets true for every role number other than 6.
        presenter.switchRole(webinarRoleNotify.getRole() != 6);
    }

    @Override
    public void onNotifyRoomMcuRecordFollow(RoomServer.RoomMcuRecordFollowNotify notify) {
        MeetingRoomPresenter presenter = presenterRef.get();
        if (presenter == null) {
            Logger.debug("onNotifyDetectionBan===roomPresenter is null,return");
            return;
        }
        // The record-owner flag follows whether the notified account is the local one; only the
        // new owner gets the follow toast and onRoomUpdated.
        if (TextUtils.equals(notify.getAccountId(), presenter.myAccount.getId())) {
            Logger.debug("onNotifyRoomMcuRecordFollow===云录制通知[成为owner]===" + "action:" + notify.getAction() + " 原主持人:" + notify.getOriHostNickname());
            presenter.setRecordOwner(true);
            RoomRecordUi.Companion.showRecordFollowToast(notify, presenter);
            presenter.onRoomUpdated();
        } else {
            Logger.debug("onNotifyRoomMcuRecordFollow===云录制通知[非owner]===" + "action:" + notify.getAction() + " 原主持人:" + notify.getOriHostNickname());
            presenter.setRecordOwner(false);
        }
    }

    @Override
    public void onNotifyHostCtrlStream(RoomServer.HostCtrlStreamNotify hostCtrlStreamNotify) {
    }

    @Override
    public void onNotifyPassThough(RoomServer.PassthroughNotify hostCtrlStreamNotify) {
    }

    @Override
    public void onNotifyStreamChanged(RoomServer.StreamNotify streamNotify) {
    }

    /**
     * 主持人身份下通知刷新举手列表
     */
    private void sendHandupEvents() {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("sendHandupEvent===roomPresenter is null,return");
            return;
        }
        // Only host or union host get both hand-up events; for others the call does nothing.
        if (roomPresenter.isHostOrUnionHost()) {
            EventBus.getDefault().post(new MtHandupEvent());
            EventBus.getDefault().post(new MtUpdateHandUpWaitingEvent());
        }
    }

    private void showReconnectDialog(final int warningType) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("showReconnectDialog===roomPresenter is null,return");
            return;
        }
        // Audio and video are closed before any dialog check, so they are off even when no dialog
        // can be shown because the activity is finishing.
        roomPresenter.setAudioState(Models.DeviceState.DS_Closed);
        roomPresenter.setVideoState(Models.DeviceState.DS_Closed);
        final String msg = String.format(roomPresenter.view.getActivity().getResources().getString(R.string.ys_mt_room_network_require_reconnect), String.valueOf(warningType));
        // An open dialog only gets its message updated with the new code; a new one is built only
        // for a live activity.
        if (reconnectDialog != null && reconnectDialog.isShowing()) { // 已显示，重设内容
            reconnectDialog.setMessage(msg);
        } else {
            if (roomPresenter.view.getActivity() == null || roomPresenter.view.getActivity().isFinishing()
                    || roomPresenter.view.getActivity().isDestroyed()) {
                return;
            }
            Logger.debug("showReconnectDialog===code:" + warningType);
            // A local share is ended through onShareModeNone before the dialog appears.
            if (roomPresenter.sharingStreamId == roomPresenter.myAccount.getStreamId()) {
                roomPresenter.onShareModeNone(true, true);
            }
            // Leave releases the room with the message as the reason; reconnect goes to
            // ReconnectClickListener with the code, whose callback calls showReconnectFailDialog
            // on failure. The dialog cannot be cancelled, and dismissing it clears
            // reconnectDialog.
            reconnectDialog = new CommonDialog.CommonDialogBuilder(roomPresenter.view.getActivity()).setMessage(msg).setNegativeButton(R.string.ys_mt_room_network_require_reconnect_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.record("showReconnectDialog===leave离开会议");
                    roomPresenter.release(Logger.record(msg));
                }
            }).setPositiveButton(R.string.ys_mt_room_network_require_reconnect_yes, new ReconnectClickListener(this, roomPresenter, warningType))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    reconnectDialog = null;
                }
            }).setCancelable(false).create();
            reconnectDialog.show();
        }
    }

    private void dismissDialogs() {
        // 入会成功，关闭重连相关弹窗
        if (reconnectDialog != null && reconnectDialog.isShowing()) {
            reconnectDialog.dismiss();
        }
        if (reconnectFailDialog != null && reconnectFailDialog.isShowing()) {
            reconnectFailDialog.dismiss();
        }
    }

    final void showReconnectFailDialog(final int warningType) {
        final MeetingRoomPresenter roomPresenter = presenterRef.get();
        if (roomPresenter == null) {
            Logger.debug("showReconnectFailDialog===roomPresenter is null,return");
            return;
        }
        // Same reuse rule as showReconnectDialog, but audio and video are not touched; the only
        // button releases the room. It is package-private so that ReconnectCallback can reach it
        // through its listener.
        final String msg = String.format(roomPresenter.view.getActivity().getResources().getString(R.string.ys_mt_room_network_require_reconnect_fail), String.valueOf(warningType));
        if (reconnectFailDialog != null && reconnectFailDialog.isShowing()) { // 已显示，重设内容
            reconnectFailDialog.setMessage(msg);
        } else {
            if (roomPresenter.view.getActivity() == null || roomPresenter.view.getActivity().isFinishing()
                    || roomPresenter.view.getActivity().isDestroyed()) {
                return;
            }
            reconnectFailDialog = new CommonDialog.CommonDialogBuilder(roomPresenter.view.getActivity()).setMessage(msg).setPositiveButton(R.string.ezm_known, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        roomPresenter.release(Logger.record(msg));
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        reconnectFailDialog = null;
                    }
                }).setCancelable(false).create();
            reconnectFailDialog.show();
        }
    }
}
