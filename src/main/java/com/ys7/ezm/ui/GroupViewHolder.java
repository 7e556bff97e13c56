/*
 * Drives a meeting panel that shows the local user in a self tile and pages through the room
 * presenter's member list three accounts at a time in three further tiles, with left and right
 * buttons stepping the page. setAudioController must run first, because it builds the four tile
 * controllers and wires the click listener that the later methods rely on. updateMembers rebuilds
 * the stream-id-to-tile map from getViewHolders() on each page change, and updateAccount,
 * removeMember and findTextureView use that map to reach the tile showing a stream. Local camera
 * frames flow from onVideoData through renderFrame into the self tile, the speaker view and the
 * float window. getMcuLayout and getMcuStreamTracks describe the visible accounts to the MCU in
 * matching order.
 */
package com.ys7.ezm.ui;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomRecordUi;
import com.pellalio.vcs.VideoWindowController;
import com.pellalio.vcs.ConferencePresenter;
import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.AccountViewImpl;
import com.pellalio.vcs.Logger;
import com.ys7.ezm.R;
import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.entity.McuParams;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;
import com.ys7.ezm.ui.widget.EzmTextureView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on the base class for the speaker screen (getCurrentAccount, updateScreenAccount,
 * getTextureView), the frame and button views, and the stream-id map returned by getViewHolders().
 */
public class GroupViewHolder extends RoomSpeakerBaseViewHolder {

    /**
     * The same presenter passed to setAudioController; updateLayoutOrientation reads the video-on
     * flag, the audience role and the bottom bar height from it directly rather than through
     * getRoomPresenter().
     */
    public com.pellalio.vcs.ConferencePresenter callback;
    /**
     * 每页分组的数据大小
     */
    private int pageSize = 3;
    /**
     * 显示第几组的数据 , 起始为0值
     */
    private int pageIndex = 0;

    /**
     * Tile for the local account; updateMembers binds it to the self account whenever the member
     * list is non-empty and unbinds it when the list is empty, and findTextureView checks it
     * before the stream map.
     */
    private com.pellalio.vcs.VideoWindowController holderSelf;

    /**
     * First member tile of the current page; it takes list entries whose index modulo pageSize is
     * 0, so with pageSize 3 it shows entry 0, 3 or 6 depending on the page.
     */
    private com.pellalio.vcs.VideoWindowController holder0;

    /**
     * Second member tile; takes entries whose index modulo pageSize is 1.
     */
    private com.pellalio.vcs.VideoWindowController holder1;

    /**
     * Third member tile; takes entries whose index modulo pageSize is 2.
     */
    private com.pellalio.vcs.VideoWindowController holder2;


    GroupViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 初始化数据Holder
     */
    @Override
    public void setAudioController(com.pellalio.vcs.ConferencePresenter callback) {
        super.setPresenter(callback);
        this.callback = callback;

        // The four tile controllers are created only here, so updateMembers, setVolume and the
        // other tile methods must not run before this call. Each controller wraps its frame's
        // avatar, audio-state icon, kps-level icon, name, stream-id label and texture view, plus
        // the room presenter.
        holderSelf = new com.pellalio.vcs.AccountViewImpl(getSelfFrame(),
                (TextCircleImageView) getSelfFrame().findViewById(R.id.ivAvatarSelf),
                (AppCompatImageView) getSelfFrame().findViewById(R.id.ivAudioStateSelf),
                (AppCompatImageView) getSelfFrame().findViewById(R.id.ivKpsLevelSelf),
                (TextView) getSelfFrame().findViewById(R.id.tvNameSelf),
                (TextView) getSelfFrame().findViewById(R.id.tvAccountStreamIdSelf),
                (EzmTextureView) getSelfFrame().findViewById(R.id.textureViewSelf),
                getRoomPresenter());

        holder0 = new com.pellalio.vcs.AccountViewImpl(getFrame0(),
                (TextCircleImageView) getFrame0().findViewById(R.id.ivAvatar0),
                (AppCompatImageView) getFrame0().findViewById(R.id.ivAudioState0),
                (AppCompatImageView) getFrame0().findViewById(R.id.ivKpsLevel0),
                (TextView) getFrame0().findViewById(R.id.tvName0),
                (TextView) getFrame0().findViewById(R.id.tvAccountStreamId0),
                (EzmTextureView) getFrame0().findViewById(R.id.textureView0),
                getRoomPresenter());

        holder1 = new com.pellalio.vcs.AccountViewImpl(getFrame1(),
                (TextCircleImageView) getFrame1().findViewById(R.id.ivAvatar1),
                (AppCompatImageView) getFrame1().findViewById(R.id.ivAudioState1),
                (AppCompatImageView) getFrame1().findViewById(R.id.ivKpsLevel1),
                (TextView) getFrame1().findViewById(R.id.tvName1),
                (TextView) getFrame1().findViewById(R.id.tvAccountStreamId1),
                (EzmTextureView) getFrame1().findViewById(R.id.textureView1),
                getRoomPresenter());

        holder2 = new com.pellalio.vcs.AccountViewImpl(getFrame2(),
                (TextCircleImageView) getFrame2().findViewById(R.id.ivAvatar2),
                (AppCompatImageView) getFrame2().findViewById(R.id.ivAudioState2),
                (AppCompatImageView) getFrame2().findViewById(R.id.ivKpsLevel2),
                (TextView) getFrame2().findViewById(R.id.tvName2),
                (TextView) getFrame2().findViewById(R.id.tvAccountStreamId2),
                (EzmTextureView) getFrame2().findViewById(R.id.textureView2),
                getRoomPresenter());


        /**
         * 任意屏幕的点击事件监听器
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both paging buttons and all four frames, dispatched on the
                // view id. Page buttons change pageIndex and rebuild from the presenter's list;
                // frame clicks act only when hasNoMembers() returns true, the self frame putting
                // the local account on the main screen and a member frame selecting its tile.
                if (v.getId() == R.id.btnLeft) {//左按钮
                    // pageIndex may drop below zero here. updateMembers pulls it back to 0.
                    pageIndex--;
                    updateMembers(getRoomPresenter().getAccountList());
                } else if (v.getId() == R.id.btnRight) {//右按钮
                    // updateMembers builds the page range from the incremented value; for example,
                    // pageIndex 1 with pageSize 3 starts at list entry 3.
                    pageIndex++;
                    updateMembers(getRoomPresenter().getAccountList());
                } else if (v.getId() == R.id.flSelf) {//自己
                    if (hasNoMembers()) {
                        updateScreenAccount(getRoomPresenter().getSelfAccount());
                    }
                } else if (v.getId() == R.id.fl0) {//主位0
                    if (hasNoMembers()) {
                        onViewHolderSelected(holder0);
                    }
                } else if (v.getId() == R.id.fl1) {//主位1
                    if (hasNoMembers()) {
                        onViewHolderSelected(holder1);
                    }
                } else if (v.getId() == R.id.fl2) {//主位2
                    if (hasNoMembers()) {
                        onViewHolderSelected(holder2);
                    }
                }
            }
        };
        // Attached last, once all four tile controllers exist, so the handlers that pass holder0
        // to holder2 get built objects.
        getLeftButton().setOnClickListener(listener);
        getRightButton().setOnClickListener(listener);

        getSelfFrame().setOnClickListener(listener);
        getFrame0().setOnClickListener(listener);
        getFrame1().setOnClickListener(listener);
        getFrame2().setOnClickListener(listener);


    }

    @Override
    public void setPosition(int statusId, final int status) {
        // When self is the speaker, the speaker view and the video call view get the new audio
        // state too. The self tile always gets it.
        if (getCurrentAccount() != null && getCurrentAccount().getStreamId() == getRoomPresenter().getSelfAccount().getStreamId()) {
            setSpeakerAudioState(status);
            //同步自己的录音状态
            getRoomPresenter().getVideoCallView().setWindowAudioLevel(status);
        }
        holderSelf.setAudioLevel(status);

    }


    @Override
    public void setVolume(int volume) {
        // Volume goes straight to the self tile's audio level, with no check of which account is
        // the speaker, unlike setPosition.
        holderSelf.setAudioLevel(volume);
    }

    @Override
    public void onVideoData(boolean removeCamera, final byte[] data, final int width, final int height, long timestamp, final int format, int landscape, final int cameraId) {
        // Each local camera frame is drawn first into whatever tile shows the self stream, found
        // through findTextureView; null means no tile holds it, and that draw is skipped.
        EzmTextureView textureView = findTextureView(getRoomPresenter().getSelfAccount().getStreamId());
        if (textureView != null) {
            renderFrame(removeCamera,textureView, data, width, height, timestamp, format, landscape, cameraId);
        }

        boolean isSelf = false;
        if (getCurrentAccount() != null && getCurrentAccount().getStreamId() == getRoomPresenter().getSelfAccount().getStreamId()) {
            isSelf = true;
        }

        // When the speaker view shows the local account, the same frame is drawn a second time
        // into the base class's main texture view and, if the float window is running with a
        // texture view, a third time there.
        if (isSelf) {
            renderFrame(removeCamera,getTextureView(), data, width, height, timestamp, format, landscape, cameraId);

            if (getRoomPresenter().getPipHelper().isStarted()&&getRoomPresenter().getPipHelper().getTextureView() != null) {
                // The float window switches to portrait before every draw into its texture view.
                getRoomPresenter().getPipHelper().switchToPortrait();
                renderFrame(removeCamera,getRoomPresenter().getPipHelper().getTextureView(), data, width, height, timestamp, format, landscape, cameraId);
            }
        }
    }

    private void renderFrame(boolean removeCamera,EzmTextureView textureView, byte[] data, int width, int height, long timestamp, int format, int landscape, int cameraId) {
        // Front camera frames, unless the camera is being removed, are rotated by the room
        // client's display orientation for this camera and landscape value, with flipping off and
        // custom display control on; all other frames turn custom control off and hand landscape
        // and camera id to the texture view. Both branches set the frame size just before
        // drawFrame with the same width, height and format.
        if (!removeCamera && cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            textureView.playerView.customDisplayCtrl(true);
            int lastOrientation = getRoomPresenter().getRoomClient().calculateCameraDisplayOrientation(cameraId, landscape);
            textureView.playerView.setViewRotate(lastOrientation);
            textureView.playerView.setViewflip(false, false);
            textureView.setFrameSize(width, height, format);
            textureView.drawFrame(data, format);
        } else {
            textureView.playerView.customDisplayCtrl(false);
            textureView.setLANDSCAPE(landscape);
            textureView.setCameraId(cameraId);
            textureView.setFrameSize(width, height, format);
            textureView.drawFrame(data, format);

        }
    }

    @Override
    public boolean hasStreamView(int streamId) {
        // The local stream id returns true regardless of whether the self tile is bound; other ids
        // are decided by the base class.
        if (streamId == getRoomPresenter().getSelfAccount().getStreamId()) {
            return true;
        } else {
            return super.hasStreamView(streamId);
        }
    }

    @Override
    public void updateMembers(List<Models.Account> list) {
        // The stream map is emptied and the three member tiles unbound so no account from the
        // previous page stays on screen or in the map. The self tile is left as is here and only
        // rebound or unbound below.
        getViewHolders().clear();

        holder0.unbind();
        holder1.unbind();
        holder2.unbind();

        // size is read before the lock, so the loops below also test list.size() to stop early if
        // the list shrank in between.
        int size = list.size();
        if (size == 0) {
            pageIndex = 0;
            holderSelf.unbind();
        } else if (size <= pageSize) {//只有一页
            holderSelf.bindAccount(getRoomPresenter().getSelfAccount());

            pageIndex = 0;
            // Locks the same list object that updateAccount and removeMember lock.
            synchronized (list) {
                for (int i = 0; i < size && i < list.size(); i++) {
                    Models.Account item = list.get(i);
                    switch (i) {
                        case 0:
                            getViewHolders().put(item.getStreamId(), holder0);
                            holder0.bindAccount(item);
                            break;
                        case 1:
                            getViewHolders().put(item.getStreamId(), holder1);
                            holder1.bindAccount(item);
                            break;
                        case 2:
                            getViewHolders().put(item.getStreamId(), holder2);
                            holder2.bindAccount(item);
                            break;
                    }
                }
            }
        } else {//分页
            //保证自己的账户在第一个位置
            holderSelf.bindAccount(getRoomPresenter().getSelfAccount());

            // A negative index left by the left button is clamped here; the range is start =
            // pageIndex*pageSize and end = min(start+pageSize, size). Example: size 7 and
            // pageIndex 2 give start 6 and end 7, so only entry 6 is bound, to holder0 since 6 % 3
            // is 0, and holder1 and holder2 stay empty.
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            int start = pageIndex * pageSize;
            int end = Math.min(pageSize + start, size);
            // updateLayout is called only in the paging branch, and before the tiles are rebound.
            getRoomPresenter().updateLayout();
            synchronized (list) {
                for (int i = start; i < end && i < list.size(); i++) {
                    Models.Account item = list.get(i);
                    // The switch has cases 0 to 2 only, matching pageSize 3; with a larger
                    // pageSize, remainders above 2 would bind no tile.
                    switch (i % pageSize) {
                        case 0:
                            getViewHolders().put(item.getStreamId(), holder0);
                            holder0.bindAccount(item);
                            break;
                        case 1:
                            getViewHolders().put(item.getStreamId(), holder1);
                            holder1.bindAccount(item);
                            break;
                        case 2:
                            getViewHolders().put(item.getStreamId(), holder2);
                            holder2.bindAccount(item);
                            break;
                    }
                }
            }
        }
        // Buttons are refreshed after binding, and then the presenter is told the room changed.
        updateButtons();

        if(getRoomPresenter()!=null){
            getRoomPresenter().onRoomUpdated();
        }

    }

    @Override
    public void updateAccount(Models.Account account, boolean isMuteChanged, boolean isKbpsChanged) {
        // An update for the speaker's account refreshes the main screen first, whether or not that
        // account is on the current page.
        if (getCurrentAccount() != null && getCurrentAccount().getStreamId() == account.getStreamId()) {
            updateScreenAccount(account);
        }

        // If the self tile shows this account, only that tile is rebound and the presenter list is
        // left untouched before the early return.
        if (holderSelf.getAccount() != null && account.getStreamId() == holderSelf.getAccount().getStreamId()) {
            holderSelf.bindAccount(account);
            if(getRoomPresenter()!=null){
                getRoomPresenter().onRoomUpdated();
            }
            return;
        }

        List<Models.Account> list = getRoomPresenter().getAccountList();

        // Under the list lock, the first entry with the same stream id is replaced by the new
        // object, and the tile mapped to that id is rebound if it is on the current page. An
        // account not in the list changes nothing here, but onRoomUpdated still runs.
        synchronized (list) {
            int i = -1;
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index).getStreamId() == account.getStreamId()) {
                    i = index;
                    break;
                }
            }

            if (i != -1) {
                list.set(i, account);

                com.pellalio.vcs.VideoWindowController holderData = getViewHolders().get(account.getStreamId());
                if (holderData != null) {
                    holderData.bindAccount(account);
                }
            }
        }

        if(getRoomPresenter()!=null){
            getRoomPresenter().onRoomUpdated();
        }
    }


    @Override
    public void removeMember(Models.Account account) {

        // Only the first entry with a matching stream id is removed; removing through the iterator
        // keeps the traversal valid while the lock is held.
        synchronized (getRoomPresenter().getAccountList()) {
            Iterator<Models.Account> iterator = getRoomPresenter().getAccountList().iterator();
            while (iterator.hasNext()) {
                Models.Account item = iterator.next();
                if (account.getStreamId() == item.getStreamId()) {
                    Logger.d("GroupView===notifyExit========remove account:" + AccountBrief.Companion.getNicknameOrg(account.getStreamId()));
                    iterator.remove();
                    break;
                }
            }
        }
        // Size is read after the lock is released and drives both the screen switch and the
        // repaging below.
        int size = getRoomPresenter().getAccountList().size();
        Logger.d("GroupView===notifyExit========AccountList size:" + size);

        // If the removed account was on the main screen, it is replaced by the first remaining
        // member, or by the local account when none remain; an empty list also moves the screen to
        // the local account in the other case.
        if (getCurrentAccount() != null && getCurrentAccount().getStreamId() == account.getStreamId()) {
            Models.Account first = null;
            synchronized (getRoomPresenter().getAccountList()) {
                if (!getRoomPresenter().getAccountList().isEmpty()) {
                    first = getRoomPresenter().getAccountList().get(0);
                }
            }
            if (first != null) {
                updateScreenAccount(first);
            } else {
                updateScreenAccount(getRoomPresenter().getSelfAccount());
            }
        } else if (size == 0) {
            updateScreenAccount(getRoomPresenter().getSelfAccount());
        }

        // With pageSize or fewer members left, updateMembers itself resets pageIndex to 0.
        if (size <= pageSize) {//只有一页
            updateMembers(getRoomPresenter().getAccountList());
        } else {
            // An exact multiple moves to the last page. Example: size 6, pageSize 3 gives
            // pageIndex 1. Otherwise pageIndex is kept. The return skips the trailing
            // updateButtons, which updateMembers has already called.
            if (size % pageSize == 0) {
                pageIndex = (size / pageSize) - 1;
                updateMembers(getRoomPresenter().getAccountList());
                return;
            } else {
                updateMembers(getRoomPresenter().getAccountList());
            }
        }

        // Reached only on the one-page and non-multiple paths, so updateButtons runs a second time
        // after updateMembers.
        updateButtons();
    }


    @Override
    public EzmTextureView findTextureView(int streamId) {
        try {
            // The self tile is checked before the stream map, so the local stream resolves to the
            // self tile whenever it is bound there. Any exception during the lookup makes the
            // method return null, the same as no match.
            if (holderSelf.getAccount() != null && holderSelf.getAccount().getStreamId() == streamId) {
                return holderSelf.getTextureView();
            }
            com.pellalio.vcs.VideoWindowController holderData = getViewHolders().get(streamId);
            if (holderData != null) {
                return holderData.getTextureView();
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void updateLayoutOrientation(int orientation) {
        // Only the three member tiles are cleared before resizing; the self tile is resized but
        // not cleared. All four take the current video height.
        holder0.clearWindow();
        holder1.clearWindow();
        holder2.clearWindow();

        holder0.setWindowSize(orientation, getVideoHeight());
        holder1.setWindowSize(orientation, getVideoHeight());
        holder2.setWindowSize(orientation, getVideoHeight());
        holderSelf.setWindowSize(orientation, getVideoHeight());

        // The item parent's layout params are cast to FrameLayout.LayoutParams and their height is
        // changed in place.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getItemParent().getLayoutParams();

        // Portrait makes the panel videoWidth tall and each page button videoWidth wide.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            getLeftButton().getLayoutParams().width = getVideoWidth();
            getRightButton().getLayoutParams().width = getVideoWidth();
            layoutParams.height = getVideoWidth();
            int height = callback.getVideoCallView().getBottomView().getHeight();
            if (callback.isVideoOn()) {
                // && binds tighter than ||. The offset applies for the audience with more than 1 active
                // stream, or for others with more than 0. It equals panel height minus bottom bar
                // height, and is 0 otherwise or with video off.
                if(callback.isAudience() && MeetingRoomPresenter.accountList.size()>1 ||  (!callback.isAudience() && MeetingRoomPresenter.accountList.size()>0)){
                    getChatView().setBottomMargin(getVideoWidth() - height);
                }else {
                    getChatView().setBottomMargin(0);
                }
            } else {
                getChatView().setBottomMargin(0);
            }
        } else {//横屏
            // Landscape uses the vertical padding as the button width and the video height for the
            // panel. The chat margin is the panel height minus the bottom bar height: video height
            // 400 and a bar of 120 give 280, under the same audience and member-count rule as
            // portrait.
            getLeftButton().getLayoutParams().width = getVerticalPadding();
            getRightButton().getLayoutParams().width = getVerticalPadding();
            layoutParams.height = getVideoHeight();

            int height = callback.getVideoCallView().getBottomView().getHeight();
            int y = getVideoHeight() - height;

            if (callback.isVideoOn()) {
                if(callback.isAudience() && MeetingRoomPresenter.accountList.size()>1 ||  (!callback.isAudience() && MeetingRoomPresenter.accountList.size()>0)){
                    getChatView().setBottomMargin(y);
                }else {
                    getChatView().setBottomMargin(0);
                }
            } else {
                getChatView().setBottomMargin(0);
            }
        }
    }


    /**
     * 每页分组的数据大小
     */
    @Override
    public int getColumnCount() {
        return pageSize;
    }

    @Override
    public int getRowCount() {
        // Returns the zero-based index of the page currently shown.
        return this.pageIndex;
    }

    @Override
    public String getMcuLayout() {
        // While sharing, only the sharing account (looked up by sharer id) is
        // laid out. If it is absent, this falls through to the normal layout.
        List<Models.Account> list = new ArrayList<>();
        if(getRoomPresenter()!=null&&getRoomPresenter().isSharing()&&getRoomPresenter().getSharingStreamId()!=0){
            // The sharer account comes from the static MeetingRoomPresenter.accountMap keyed by
            // getSharerId(), not from this panel's tiles.
            Models.Account sharingAccount = MeetingRoomPresenter.accountMap.get(getRoomPresenter().getSharerId());
            if (sharingAccount != null) {
                list.add(sharingAccount);
                return RoomRecordUi.Companion.buildStackedMcuLayout(list, getRoomPresenter());
            } else {
                Logger.warn("RoomViewHolder===getMcuLayout===sharingAccount is null:" + getRoomPresenter().getSharerId());
            }
        }

        // A presenting host is laid out alone. Otherwise the order is speaker, then visible self,
        // tile 0, tile 1, tile 2. getMcuStreamTracks must emit tracks in the same order.
        if(getRoomPresenter().getPipHelper().isStarted() && getRoomPresenter().getPipHelper().getCurrentAccount() != null){
            list.add(getRoomPresenter().getPipHelper().getCurrentAccount());
        }else {
            if (getCurrentAccount() != null) {
                list.add(getCurrentAccount());
            }

            // Tiles count only when the whole group panel is visible and the frame itself is
            // visible and bound, so hidden or empty tiles add nothing to the layout.
            if (getItemParent()!=null&&getItemParent().getVisibility() == View.VISIBLE) {
                if (getSelfFrame() != null && getSelfFrame().getVisibility() == View.VISIBLE && holderSelf != null && holderSelf.getAccount() != null) {
                    list.add(holderSelf.getAccount());
                }

                if (getFrame0() != null && getFrame0().getVisibility() == View.VISIBLE && holder0 != null && holder0.getAccount() != null) {
                    list.add(holder0.getAccount());
                }

                if (getFrame1() != null && getFrame1().getVisibility() == View.VISIBLE && holder1 != null && holder1.getAccount() != null) {
                    list.add(holder1.getAccount());
                }

                if (getFrame2() != null && getFrame2().getVisibility() == View.VISIBLE && holder2 != null && holder2.getAccount() != null) {
                    list.add(holder2.getAccount());
                }
            }
        }
        // The ordered list is turned into the layout string by RoomRecordUi, and an empty list is
        // passed through as it is.
        return RoomRecordUi.Companion.buildStackedMcuLayout(list, getRoomPresenter());
    }

    @Override
    public String getMcuStreamTracks() {
        // Without a presenter an empty string is returned instead of JSON.
        if (getRoomPresenter() == null) {
            return "";
        }
        List<McuParams.McuStreamTrack> list = new ArrayList<>();

        // While sharing, there is a single track: u is the sharing stream id and mask is
        // the sharing mask.
        if(getRoomPresenter().isSharing()&&getRoomPresenter().getSharingStreamId()!=0){
            McuParams.McuStreamTrack mcuStreamTrack = new McuParams.McuStreamTrack();
            mcuStreamTrack.u = getRoomPresenter().getSharingStreamId() + "";
            mcuStreamTrack.mask = getRoomPresenter().getSharingMask();
            list.add(mcuStreamTrack);
            McuParams.McuStreamTrackParent mcuStreamTrackParent = new McuParams.McuStreamTrackParent();
            mcuStreamTrackParent.v = list;
            return JsonUtils.toJson(mcuStreamTrackParent);
        }

        // SparseIntArray.get with a default returns that default when the stream id has no entry,
        // so members missing from the map fall back to their client type.
        SparseIntArray memberTrackMap = getRoomPresenter().getRoomClient().getMemberTrackMap();

        if (getRoomPresenter().getPipHelper().isStarted()&&getRoomPresenter().getPipHelper().getCurrentAccount() != null) {
            // The float window's account takes its client type directly as mask, without
            // consulting memberTrackMap.
            int streamId = getRoomPresenter().getPipHelper().getCurrentAccount().getStreamId();
            McuParams.McuStreamTrack mcuStreamTrack = new McuParams.McuStreamTrack();
            mcuStreamTrack.u = streamId + "";
            // A stream id equal to getSharingStreamId() takes the sharing mask as its mask. This rule
            // repeats for every track below.
            if (streamId == getRoomPresenter().getSharingStreamId()) {
                mcuStreamTrack.mask = getRoomPresenter().getSharingMask();
            } else {
                mcuStreamTrack.mask = RoomRecordUi.Companion.getClientType(getRoomPresenter().getPipHelper().getCurrentAccount());
            }
            list.add(mcuStreamTrack);
        } else {
            if (getCurrentAccount() != null) {
                McuParams.McuStreamTrack mcuStreamTrack = new McuParams.McuStreamTrack();
                mcuStreamTrack.u = getCurrentAccount().getStreamId() + "";
                if (getCurrentAccount().getStreamId() == getRoomPresenter().getSharingStreamId()) {
                    mcuStreamTrack.mask = getRoomPresenter().getSharingMask();
                } else {
                    // For the speaker, the mapped value is capped at the client type, so the map
                    // can lower the mask but never raise it. Example: client type 3 with a mapped
                    // 7 gives 3, a mapped 1 gives 1, and no entry gives 3.
                    int mic = RoomRecordUi.Companion.getClientType(getCurrentAccount());
                    mcuStreamTrack.mask = memberTrackMap.get(getCurrentAccount().getStreamId(), mic);
                    if (mcuStreamTrack.mask > mic) {
                        mcuStreamTrack.mask = mic;
                    }
                }
                list.add(mcuStreamTrack);
            }

            // The same visibility and binding tests, in the same order, as getMcuLayout, so each
            // track lines up with its layout entry.
            if (getItemParent() != null && getItemParent().getVisibility() == View.VISIBLE) {
                if (getSelfFrame() != null && getSelfFrame().getVisibility() == View.VISIBLE && holderSelf != null && holderSelf.getAccount() != null) {
                    McuParams.McuStreamTrack mcuStreamTrack = new McuParams.McuStreamTrack();
                    mcuStreamTrack.u = holderSelf.getAccount().getStreamId() + "";
                    if (holderSelf.getAccount().getStreamId() == getRoomPresenter().getSharingStreamId()) {
                        mcuStreamTrack.mask = getRoomPresenter().getSharingMask();
                    } else {
                        // Unlike the speaker track, tile tracks take the mapped value without a
                        // cap.
                        mcuStreamTrack.mask = memberTrackMap.get(holderSelf.getAccount().getStreamId(), RoomRecordUi.Companion.getClientType(holderSelf.getAccount()));
                    }
                    list.add(mcuStreamTrack);
                }

                if (getFrame0() != null && getFrame0().getVisibility() == View.VISIBLE && holder0 != null && holder0.getAccount() != null) {
                    McuParams.McuStreamTrack mcuStreamTrack = new McuParams.McuStreamTrack();
                    mcuStreamTrack.u = holder0.getAccount().getStreamId() + "";
                    if (holder0.getAccount().getStreamId() == getRoomPresenter().getSharingStreamId()) {
                        mcuStreamTrack.mask = getRoomPresenter().getSharingMask();
                    } else {
                        mcuStreamTrack.mask = memberTrackMap.get(holder0.getAccount().getStreamId(), RoomRecordUi.Companion.getClientType(holder0.getAccount()));
                    }
                    list.add(mcuStreamTrack);
                }

                if (getFrame1() != null && getFrame1().getVisibility() == View.VISIBLE && holder1 != null && holder1.getAccount() != null) {
                    McuParams.McuStreamTrack mcuStreamTrack = new McuParams.McuStreamTrack();
                    mcuStreamTrack.u = holder1.getAccount().getStreamId() + "";
                    if (holder1.getAccount().getStreamId() == getRoomPresenter().getSharingStreamId()) {
                        mcuStreamTrack.mask = getRoomPresenter().getSharingMask();
                    } else {
                        mcuStreamTrack.mask = memberTrackMap.get(holder1.getAccount().getStreamId(), RoomRecordUi.Companion.getClientType(holder1.getAccount()));
                    }
                    list.add(mcuStreamTrack);
                }

                if (getFrame2() != null && getFrame2().getVisibility() == View.VISIBLE && holder2 != null && holder2.getAccount() != null) {
                    McuParams.McuStreamTrack mcuStreamTrack = new McuParams.McuStreamTrack();
                    mcuStreamTrack.u = holder2.getAccount().getStreamId() + "";
                    if (holder2.getAccount().getStreamId() == getRoomPresenter().getSharingStreamId()) {
                        mcuStreamTrack.mask = getRoomPresenter().getSharingMask();
                    } else {
                        mcuStreamTrack.mask = memberTrackMap.get(holder2.getAccount().getStreamId(), RoomRecordUi.Companion.getClientType(holder2.getAccount()));
                    }
                    list.add(mcuStreamTrack);
                }
            }
        }

        // Tracks are wrapped in a parent object under field v and serialised with JsonUtils; with
        // nothing visible, the list is empty.
        McuParams.McuStreamTrackParent mcuStreamTrackParent = new McuParams.McuStreamTrackParent();
        mcuStreamTrackParent.v = list;
        return JsonUtils.toJson(mcuStreamTrackParent);
    }
}
