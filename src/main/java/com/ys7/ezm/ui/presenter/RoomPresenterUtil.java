/*
 * Static helpers shared by the meeting-room presenters and widgets. They keep chat messages and
 * the unread flag in step with account changes, and reset the member state to just the local
 * account. They also write fields of a Models.Account in place by reflection, and pick a display
 * name by locale from the account's nickname or the "en_nickname" key of its extendInfo JSON. Most
 * changes reach other components either through RoomLiveData values or through EventBus events.
 * Mutable static fields hold process-wide state for calls and click debouncing.
 */
package com.ys7.ezm.ui.presenter;

import android.os.Build;
import android.text.TextUtils;

import com.pellalio.vcs.ChatMessage;
import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.LocaleHelper;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.ReflectUtils;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.RoomEventListener;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.AccountSlot;
import com.pellalio.vcs.SystemUtils2;
import com.pellalio.vcs.devices.utils.NetWorkUtils;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.entity.AccountExtendInfo;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.event.MtAccountNotifyEvent;
import com.ys7.ezm.event.MtChangeChatNicknameEvent;
import com.ys7.ezm.event.MtMemberClearEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomPresenterUtil {
    /**
     * Reads the new nickname from AccountBrief by stream id, not from the account object. It tells
     * the listener synchronously and posts the same event on EventBus, then rewrites the cached
     * messages on an io thread, so callers may briefly see old names in the list.
     */
    protected static void updateChatNickname(List<ChatMessage> list, Models.Account account, RoomEventListener listener) {
        String nickname = AccountBrief.Companion.getNickname(account.getStreamId());
        MtChangeChatNicknameEvent event = new MtChangeChatNicknameEvent(account.getId(), nickname);
        listener.onNicknameChanged(event);
        EventBus.getDefault().post(event);
        // An empty list skips creating the background task entirely.
        if (list.size() > 0) {
            Observable
                    .create(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                            // Iteration holds the list's monitor, so any code that adds to or
                            // removes from this list must lock the same object to avoid a
                            // ConcurrentModificationException here.
                            synchronized (list) {
                                Logger.d("RoomPresenterUtil========updateChatNickname");
                                for (ChatMessage msg : list) {
                                    if (!TextUtils.isEmpty(msg.targetId)) {
                                        // For messages with a target, the else-if means that when
                                        // the account is both sender and target, only the sender
                                        // nickname is updated on that pass.
                                        if (TextUtils.equals(msg.accountId, account.getId()) &&
                                                !TextUtils.equals(msg.nickname, nickname)) {
                                            msg.nickname = nickname;
                                        } else if (TextUtils.equals(msg.targetId, account.getId()) && !TextUtils.equals(msg.targetNickname, nickname)) {
                                            msg.targetNickname = nickname;
                                        }
                                    } else {
                                        if (TextUtils.equals(msg.accountId, account.getId()) && !TextUtils.equals(msg.nickname, nickname)) {
                                            msg.nickname = nickname;
                                        }
                                    }
                                }
                            }
                            // Nothing is emitted; the observable only exists to run the loop off
                            // the caller's thread, and subscribe() attaches no observer.
                            emitter.onComplete();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * The muted LiveData receives the unread flag. For example, with every room message read but
     * one waiting member whose ChatCache entry is unread while connected, it is set to true and
     * the method returns early. With no unread anywhere, it gets false.
     */
    public static void refreshUnreadFlag() {
        boolean hasUnread = false;
        for (ChatMessage m : MeetingRoomPresenter.chatMessages) {
            if (!m.read) {
                hasUnread = true;
                break;
            }
        }
        // getValue() is null before the first set, and unboxing that Boolean directly would throw,
        // hence the null check first.
        if (RoomLiveData.accessor.getConnected().getValue() != null && RoomLiveData.accessor.getConnected().getValue()) {
            List<AccountSlot> waitingMembers = WaitingRoomPresenter.Companion.getWaitingMembers();
            for (AccountSlot account : waitingMembers) {
                if (ChatCache.Companion.hasUnread(account.account.getId())) {
                    RoomLiveData.accessor.getMuted().setValue(true);
                    return;
                }
            }
        }
        RoomLiveData.accessor.getMuted().setValue(hasUnread);
    }

    /**
     * The order matters. Listeners hear the clear event first, then the cache is cleared, and only
     * afterwards is the local account put back into AccountBrief, the account map and the sorter.
     * The member count is set to 1 before the current members are requested again for the room id.
     */
    public static void resetMember(MeetingRoomPresenter presenter, boolean clearChat) {
        Logger.d("RoomPresenterUtil===clearMember===clearChat:" + clearChat);
        EventBus.getDefault().post(new MtMemberClearEvent());
        presenter.clearRoomCache(clearChat);
        AccountBrief.Companion.putBrief(presenter.myAccount);
        MeetingRoomPresenter.accountMap.put(presenter.myAccount.getId(), presenter.myAccount);
        presenter.getAccountSorter().clear();
        presenter.getAccountSorter().add(presenter.myAccount);
        presenter.setMemberCount(1);
        presenter.getCurMember(presenter.roomData.room.id);
    }

    public static String pendingCallId;

    /**
     * True while a room is joined: the room LiveData holds a room from the first room notify until
     * RoomLiveData.reset on leaving.
     */
    public static boolean isInRoom() {
        return RoomLiveData.accessor.getRoom().getValue() != null;
    }

    public static ArrayList<MtCallTarget> callTargets;

    /**
     * Timestamp of the last call to isClickAvailable, accepted or not; 0 at start, so the first
     * click always passes.
     */
    private static long lastClickTime;

    /**
     * Rejected calls also move the timestamp, so continuous tapping keeps failing. Clicks at 0,
     * 500, 1000 and 1700 ms give true, false, false (500 ms after the rejected one), then true.
     */
    public static boolean isClickAvailable() {
        if (System.currentTimeMillis() - lastClickTime < 600) {
            Logger.d("RoomPresenterUtil===clickAvailable false");
            lastClickTime = System.currentTimeMillis();
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    public static class ShareException extends Exception {
        public ShareException(String message) {
            super(message);
        }
    }

    /**
     * Same as setHandUpAndNotify with notification always on.
     */
    static void setHandUp(Models.Account account, Models.HandUpStatus status) {
        RoomPresenterUtil.setHandUpAndNotify(account, status, true);
    }

    /**
     * Writes the enum's wire number into the account's "hus_" field. A reflection failure only
     * prints a stack trace and leaves the field as it was. The notify event is still posted in
     * that case and carries this same account instance.
     */
    static void setHandUpAndNotify(Models.Account account, Models.HandUpStatus status, boolean notify) {
        try {
            ReflectUtils.setField(account, "hus_", status.getNumber());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (notify)
            EventBus.getDefault().post(new MtAccountNotifyEvent(account));
    }

    /**
     * 设置 nickname
     */
    static void setNickname(Models.Account account, String nickname) {
        try {
            ReflectUtils.setField(account, "nickname_", nickname);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置 videoState
     */
    public static void setVideoState(Models.Account account, Models.DeviceState state) {
        try {
            ReflectUtils.setField(account, "videoState_", state.getNumber());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setAudioState(Models.Account account, Models.DeviceState state) {
        try {
            ReflectUtils.setField(account, "audioState_", state.getNumber());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    static void setRole(Models.Account account, Models.ConferenceRole role) {
        try {
            ReflectUtils.setField(account, "role_", role.getNumber());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw int as given, with no mapping to an enum.
     */
    static void setCertStatus(Models.Account account, int certStatus) {
        try {
            ReflectUtils.setField(account, "certStatus_", certStatus);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    static void setIpArea(Models.Account account, String provinceId) {
        try {
            ReflectUtils.setField(account, "ipArea_", provinceId);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setNetLevel(Models.Account account, int netLevel) {
        try {
            ReflectUtils.setField(account, "netLevel_", netLevel);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    static void setChatState(Models.Account account, Models.DeviceState state) {
        try {
            ReflectUtils.setField(account, "chatState_", state.getNumber());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    static void setExtendInfo(Models.Account account, String extInfo) {
        try {
            ReflectUtils.setField(account, "extendInfo_", extInfo);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any parse exception is swallowed and null returned, so callers must handle null both for bad
     * JSON and for whatever JsonUtils does with empty input.
     */
    public static AccountExtendInfo parseExtendInfo(Models.Account account) {
        AccountExtendInfo accountExtendInfo = null;
        try {
            accountExtendInfo = JsonUtils.fromJson(account.getExtendInfo(), AccountExtendInfo.class);
        } catch (Exception e) {

        }
        return accountExtendInfo;
    }

    /**
     * 获取显示的名字
     * 中文显示中文昵称，英文显示英文昵称
     */
    public static String getDisplayNickname(Models.Account account) {
        String nickname = account.getNickname();
        if (LocaleHelper.INSTANCE.getLocale() == Locale.ENGLISH) {
            String enNickname = getEnglishNickname(account);
            return !TextUtils.isEmpty(enNickname)
                    ? enNickname : nickname;
        } else {
            return !TextUtils.isEmpty(nickname) ? nickname : getEnglishNickname(account);
        }
    }

    // 辅助：获取等待队列账户的显示昵称（中文/英文优先级与 getDisplayNickname 一致）
    public static String getWaitingDisplayNickname(Register.WaitingAccount account) {
        String nickname = account.getNickname();
        if (LocaleHelper.INSTANCE.getLocale() == Locale.ENGLISH) {
            String enNickname = getWaitingEnglishNickname(account);
            return !TextUtils.isEmpty(enNickname) ? enNickname : nickname;
        } else {
            return !TextUtils.isEmpty(nickname) ? nickname : getWaitingEnglishNickname(account);
        }
    }

    /**
     * 获取当前用户名
     */
    public static String getCurrentUsername() {
        String username = null;
        if (LocaleHelper.INSTANCE.getLocale() == Locale.ENGLISH) {
            username = EzmSDK.getEzmListener().requestUsernameEn();
            if (TextUtils.isEmpty(username)) {
                username = EzmSDK.getEzmListener().requestUsername();
            }
        } else {
            username = EzmSDK.getEzmListener().requestUsername();
            if (TextUtils.isEmpty(username)) {
                username = EzmSDK.getEzmListener().requestUsernameEn();
            }
        }
        return username == null ? "" : username;
    }

    /**
     * optString yields "" when the key is absent, and malformed JSON is logged and also ends as
     * "", so callers can treat empty as "no English name".
     */
    private static String getEnglishNickname(Models.Account account) {
        if (account == null)
            return "";
        String enNickname = null;
        if (!TextUtils.isEmpty(account.getExtendInfo())) {
            try {
                JSONObject json = new JSONObject(account.getExtendInfo());
                enNickname = json.optString("en_nickname");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return enNickname != null ? enNickname : "";
    }

    private static String getWaitingEnglishNickname(Register.WaitingAccount account) {
        String extendInfo = account.getExtendInfo();
        String enNickname = null;
        if (!TextUtils.isEmpty(extendInfo)) {
            try {
                JSONObject json = new JSONObject(extendInfo);
                enNickname = json.optString("en_nickname");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return enNickname == null ? "" : enNickname;
    }

    /**
     * 根据 uid 获取 昵称
     */
    public static String getNicknameById(String id) {
        Models.Account account = MeetingRoomPresenter.accountMap.get(id);
        if (account != null) {
            return AccountBrief.Companion.getNickname(account.getStreamId());
        }
        return "";
    }

    /**
     * Merges the key into the existing extendInfo JSON, keeping other keys. For example,
     * {"member_type":1} with "Tom" becomes {"member_type":1,"en_nickname":"Tom"}. If the existing
     * string is not valid JSON, the exception is logged and that string is returned unchanged; a
     * null account gives "".
     */
    public static String buildNicknameExtend(Models.Account account, String enNickname) {
        if (account == null)
            return "";
        String extendInfo = account.getExtendInfo();
        try {
            JSONObject json = TextUtils.isEmpty(extendInfo) ? new JSONObject() : new JSONObject(extendInfo);
            json.put("en_nickname", enNickname);
            extendInfo = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extendInfo;
    }

    /**
     * Builds a JSON object holding only en_nickname, unlike buildNicknameExtend, which keeps
     * existing keys. An empty or null name gives "" instead of JSON.
     */
    public static String buildEnglishNicknameJson(String enNickname) {
        if (TextUtils.isEmpty(enNickname)) {
            return "";
        }
        String json = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("en_nickname", enNickname);
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json != null ? json : "";
    }

    /**
     * True only when extendInfo parses and "member_type" is a non-zero number. A missing key, a
     * zero, empty info or malformed JSON all give false.
     */
    public static boolean hasMemberType(Models.Account account) {
        int memberType = 0;
        if (!TextUtils.isEmpty(account.getExtendInfo())) {
            try {
                JSONObject json = new JSONObject(account.getExtendInfo());
                memberType = json.optInt("member_type", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return memberType != 0;
    }

    /**
     * Produces "[os_version_model_board][appName_versionName_versionCode][network]". The slot in
     * the variable named brand is filled from Build.BOARD. On HarmonyOS the OS name and version
     * come from SystemUtils2 instead of Build.VERSION.RELEASE.
     */
    public static String getDeviceInfo() {
        boolean harmonyOS = SystemUtils2.isHarmonyOs();
        String brand = android.os.Build.BOARD;
        String model = Build.MODEL;
        String osName = harmonyOS ? "Harmony" : "Android";
        String version = harmonyOS ? SystemUtils2.getHarmonyVersion() : Build.VERSION.RELEASE;
        String appVersion = SystemUtils2.getAppVersionName(EzmSDK.getContext());
        String appBuild = SystemUtils2.getAppVersionCode(EzmSDK.getContext());
        return String.format("[%s_%s_%s_%s][%s_%s_%s][%s]",
                osName, version, model, brand,
                SystemUtils2.getAppName(EzmSDK.getContext()), appVersion, appBuild, NetWorkUtils.getNetWorkType());
    }

}
