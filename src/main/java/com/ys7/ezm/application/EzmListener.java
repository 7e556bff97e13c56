/*
 * Contract through which the meeting code tells the host app of meeting events and asks it for
 * user data, theming, a notification channel, share text and its own sharing and member-picking
 * screens. Methods that return values answer at once; the others carry a Callback,
 * AddMemberCallback or MemberInfoListener through which results are handed back.
 */
package com.ys7.ezm.application;

import android.app.Activity;
import android.app.NotificationChannel;

import com.ys7.ezm.entity.EzmUserPortraits;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.http.response.bean.MtMemBean;
import com.ys7.ezm.ui.contract.Callback;

import java.util.ArrayList;
import java.util.List;

public interface EzmListener {
  void onMeetingEnd(int meetingId);
  void onEnterRoom(MtConference conference);
  void onExitRoom(MtConference room, boolean isMute, boolean isCameraOff);
  /**
   * EzmListenerImpl receives the first two Strings as callerId and nickname.
   */
  void onReCall(String nickname, String pin, MtConference mCallPin,int meetingType);
  void onKickOut();
  void onMeetingCreated(MtConference conference);
  void onImmediateMeetingCreated(MtConference conference);
  void onCallNotification();
  int requestActivityTheme();
  String requestAvatar();
  String requestUsername();
  String requestUsernameEn();
  /**
   * Two overloads: this one hands back a single String, the one below fills in portraits for a
   * list of users.
   */
  void requestAvatarAsync(Callback<String> callback);
  void hxLogout();
  void logout();
  void onTokenExpired(RefreshTokenListener listener);
  void shareToWeChat(Activity activity, MtConference mtConference, String shareText);
  void shareToEmail(Activity activity, MtConference mtConference, String shareText);
  void shareToHikLink(Activity activity, MtConference mtConference, String shareText);
  void requestAddInternalMember(Activity activity, ArrayList<MtGetMemberBean> list, AddMemberCallback addMemberCallback);
  void requestAddCorpExternalMember(Activity activity, ArrayList<MtGetMemberBean> list, AddMemberCallback addMemberCallback);
  void requestShare(Activity activity, MtConference mtConference);
  String requestShareTxt(MtConference mtConference, String shareLink);
  String requestCustomShareTxt(MtConference mtConference);
  NotificationChannel requestCallChannel();
  void requestAvatarAsync(List<EzmUserPortraits> list, Callback<List<EzmUserPortraits>> callback);
  /**
   * Passes the selectable and non-selectable current members, the conference, a maximum count with
   * a limit toast text, and an invite type, plus the listener for the result.
   */
  void requestContactList(Activity activity, ArrayList<MtMemBean> selectingEnableItems, ArrayList<MtMemBean> selectingDisableItems, MtConference mtConference, boolean isForceActiveSite, int maxItems, String limitToast, int inviteType, MemberInfoListener memberInfoListener);
  boolean useCustomContactList();
  void requestCancelCallPush(String roomNo, String accountIds);
  void onSaveContactList(MtConference mtConference, ArrayList<MtGetMemberBean> list);

  int requestLogo();

  void requestMemberInfo(ArrayList<MtMemBean> list, MemberInfoListener memberInfoListener);
}
