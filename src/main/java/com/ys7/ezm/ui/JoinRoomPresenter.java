package com.ys7.ezm.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.MediaSharePresenter;
import com.pellalio.vcs.VcsView2;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmCallback;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.RoomParam;

/**
 * 入会页的处理对象。JoinMeetingActivity 通过 MediaSharePresenter 的方法调用它：
 * join 入会, joinFromLink 读链接里的入会信息, setVisitor 记下访客身份,
 * onEnterWaitingRoom 进入等候室后关闭入会页, onArrowClick 点号码旁的箭头。
 */
public class JoinRoomPresenter implements MediaSharePresenter {

    private final VcsView2 view;
    private final String roomNo;
    private String visitorNickname;
    private String visitorAccount;
    // The callback the page was opened with (EzmHelper.openJoinPage) hears the result of each join.
    private final EzmCallback callback = LoadingProxyActivity.Companion.getCallback();

    public JoinRoomPresenter(VcsView2 view, String roomNo) {
        this.view = view;
        this.roomNo = roomNo;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // A room number handed in by the caller is filled in; the microphone and camera start as
        // they were last used for a meeting.
        if (!TextUtils.isEmpty(roomNo)) {
            view.setMeetingId(roomNo);
        }
        view.setAudioOn(AppSettings.isImmediateAudioState());
        view.setVideoOn(AppSettings.isImmediateVideoState());
        // No room history is kept, so the arrow beside the number stays hidden.
        view.setArrowVisible(false);
    }

    /**
     * 入会：房间号为空时只提示；否则按页面上的名字和开关打开会议室。
     */
    @Override
    public void join(String roomNo) {
        String no = roomNo == null ? "" : roomNo.trim();
        if (TextUtils.isEmpty(no)) {
            view.showToast(R.string.ys_mt_join_id_alert);
            return;
        }
        RoomParam param = new RoomParam();
        param.setRoomNo(no);
        param.setNickname(view.getNickname().trim());
        param.setAudioOn(view.isAudioOn());
        param.setVideoOn(view.isVideoOn());
        AppSettings.setImmediateAudioState(view.isAudioOn());
        AppSettings.setImmediateVideoState(view.isVideoOn());
        Logger.d("JoinRoomPresenter===join roomNo:" + no);
        EzmHelper.getInstance().openRoomPage(param, callback);
    }

    /**
     * A join link (…?room_no=&nickname=&account=&video=&audio=) fills the page and joins at once.
     */
    @Override
    public void joinFromLink(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getQueryParameter("room_no"))) {
            return;
        }
        view.showJoinInfo(uri.getQueryParameter("nickname"), uri.getQueryParameter("account"),
                uri.getQueryParameter("room_no"), "1".equals(uri.getQueryParameter("video")),
                !"0".equals(uri.getQueryParameter("audio")));
        view.performJoin();
    }

    @Override
    public void setVisitor(String nickname, String account) {
        this.visitorNickname = nickname;
        this.visitorAccount = account;
    }

    /**
     * The meeting of this join has put us in its waiting room: the waiting room screen takes over.
     */
    @Override
    public void onEnterWaitingRoom(String title, String roomNo) {
        Logger.d("JoinRoomPresenter===waiting room:" + title + " roomNo:" + roomNo + " visitor:" + visitorNickname + "/" + visitorAccount);
        view.finish();
    }

    @Override
    public void onArrowClick() {
        view.setArrowVisible(false);
    }
}
