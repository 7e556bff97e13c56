/*
 * Runs a meeting-creation page that also edits face-beauty settings shown in a preview. Each
 * slider setter scales its 0–100 value onto one lazily built FaceBeauty object, saves the raw
 * value in AppSettings and pushes the object back to the view. createRoom drops repeat taps, asks
 * the SDK for an immediate meeting, and reports the outcome both to the view and to the callback
 * taken from LoadingProxyActivity when the presenter was constructed.
 */
package com.pellalio.vcs;

import android.text.TextUtils;

import com.faceunity.core.model.facebeauty.FaceBeauty;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmCallback;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.CreateRoomParams;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.event.MtCreateEvent;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.util.BeautyItemFactory;
import com.ys7.ezm.util.ToastUtils2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CreateMeetingPresenter implements MeetingRoomPresenter {
   private FaceBeautyView view;
   private FaceBeauty faceBeauty;
   // The callback the page was opened with (EzmHelper.openImmediatePage) hears the result too.
   private final EzmCallback pageCallback = LoadingProxyActivity.Companion.getCallback();

   @Override
   public int getDefaultRedIntensity() {
      return 30;
   }

   @Override
   public int getDefaultColorIntensity() {
      return 30;
   }

   @Override
   public int getDefaultBlurIntensity() {
      return 70;
   }

   /**
    * Registers itself through setPresenter during construction, so the view holds this presenter
    * before start or any setter runs.
    */
   public CreateMeetingPresenter(FaceBeautyView view) {
      this.view = view;
      this.view.setPresenter(this);
   }

   @Override
   public void start() {
      view.showFaceBeauty(getFaceBeauty());
   }



   @Override
   public void createRoom(String meetingName, boolean isAudio, boolean isVideo, boolean isMusic, CreateRoomParams params) {

      // Uses the shared create-meeting key with a 1000 ms window; a second tap inside that window
      // returns before any request is sent.
      if (!RequestThrottle.INSTANCE.canProceed(RequestThrottle.INSTANCE.getCreateMeetingBtnKey(), 1000L)) {
         Logger.d("startImmediateMeeting===开始即时会议,重复点击===return");
         return;
      }
      Logger.d("startImmediateMeeting===开始即时会议");
      EzmSDK.with(EzmHelper.getInstance().getToken())
              .createImmediateMeeting(meetingName, null, null, null, null, null, null, isAudio, isVideo, isMusic, params, new EzmCallback() {
                 @Override
                 public void onError(String code, String msg) {
                    view.dismissWaitingDialog();
                    if (pageCallback != null) {
                       pageCallback.onError(code, msg);
                    }
                    // Network state is checked when the error arrives: with no connection the
                    // fixed network-unavailable string is shown instead of the server message,
                    // otherwise the message is shown only when it is non-empty and the user is
                    // still logged in, so some errors show no toast at all.
                    if (!NetworkUtils.isNetworkAvailable(EzmSDK.getContext())) {
                       view.showToast(R.string.ezm_login_failed_network_unavailable);
                    } else {
                       if (!TextUtils.isEmpty(msg) && EzmSDK.isLogin()) {
                          ToastUtils2.showWarning(msg);
                       }
                    }
                 }

                 @Override
                 public void onSuccess(MtConference mtConference, ArrayList<MtCallTarget> arrayList) {
                    view.dismissWaitingDialog();
                    if (pageCallback != null) {
                       pageCallback.onSuccess(mtConference, arrayList);
                    }
                    // The chosen audio, video and sound flags are saved only after a successful
                    // creation, before MtCreateEvent is posted and the page closes.
                    AppSettings.setImmediateAudioState(isAudio);
                    AppSettings.setImmediateVideoState(isVideo);
                    AppSettings.setImmediateSoundState(isMusic);
                    EventBus.getDefault().post(new MtCreateEvent());
                    view.closePage();
                 }
              });
   }

   @Override
   public FaceBeauty getFaceBeauty() {
      // Built once per presenter and reused, so every setter edits the same object; values saved
      // in AppSettings are not copied into it here.
      if (faceBeauty == null) {
         faceBeauty = BeautyItemFactory.createFaceBeauty();
      }
      return faceBeauty;
   }

   @Override
   public String getFilterName() {
      // Falls back to the fixed name "bailiang1" when no filter name has been saved.
      if (AppSettings.getBeautyFilterName() ==null) {
         return "bailiang1";
      }
      return AppSettings.getBeautyFilterName();
   }

   @Override
   public int getFilterIntensity() {
      return AppSettings.getBeautyFilterIntensity();
   }

   @Override
   public void setColorIntensity(int intensity) {

      // Maps 0–100 onto 0.0–1.0, e.g. the default 30 becomes 0.3; the unscaled value is what gets
      // saved.
      getFaceBeauty().setColorIntensity(intensity * 1.0 / 100);
      AppSettings.setBeautyColorIntensity(intensity);
      view.showFaceBeauty(getFaceBeauty());
   }

   @Override
   public void setRedIntensity(int progress) {
      getFaceBeauty().setRedIntensity(progress * 1.0 / 100);
      AppSettings.setBeautyRedIntensity(progress);
      view.showFaceBeauty(getFaceBeauty());
   }

   @Override
   public void setBlurIntensity(int progress) {
      // Blur uses a wider range of progress times 6 over 100, so the default 70 becomes 4.2 and
      // 100 becomes 6.0.
      getFaceBeauty().setBlurIntensity(progress * 6.0 / 100);
      AppSettings.setBeautyBlurIntensity(progress);
      view.showFaceBeauty(getFaceBeauty());
   }

   @Override
   public void setBeautySelected(int selectedIndex) {
      AppSettings.setBeautySelected(selectedIndex);
   }

   @Override
   public int getBeautySelected() {
      return AppSettings.getBeautySelected();
   }

   @Override
   public int getColorIntensity() {
      return AppSettings.getBeautyColorIntensity();
   }

   @Override
   public int getRedIntensity() {
      return AppSettings.getBeautyRedIntensity();
   }

   @Override
   public int getBlurIntensity() {
      return AppSettings.getBeautyBlurIntensity();
   }

   @Override
   public void clearBeautyIntensities() {
      // Each setter saves 0 and refreshes the view on its own, so clearing redraws the preview
      // three times and leaves the filter unchanged.
      setColorIntensity(0);
      setRedIntensity(0);
      setBlurIntensity(0);
   }

   @Override
   public void setFilter(String filterName, int filterIntensity) {
      AppSettings.setBeautyFilterName(filterName);
      AppSettings.setBeautyFilterIntensity(filterIntensity);
      getFaceBeauty().setFilterName(filterName);
      // Scaled like color and red, then narrowed to float, e.g. 50 becomes 0.5f.
      getFaceBeauty().setFilterIntensity((float) (filterIntensity * 1.0 / 100));
      view.showFaceBeauty(getFaceBeauty());
   }
}
