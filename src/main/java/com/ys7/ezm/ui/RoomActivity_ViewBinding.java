/*
 * Finds the room screen's child views in a source view and assigns them to fields of a
 * RoomActivity. It also routes clicks on 19 of those views to the activity's single onViewClicked
 * handler. The constructor does all lookups and listener wiring in one pass. The views that carry
 * listeners are also kept in this object's own fields, so that unbind can later detach those
 * listeners and clear every reference. unbind must run at most once after construction, and the
 * second call throws.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellalio.vcs.board.DrawFrameLayout;
import com.ys7.ezm.R;
import com.ys7.ezm.dsbridge.DWebView;

/**
 * Implements Unbinder, so the owner can drop all view references with one unbind call. Until then
 * the activity's fields and the click listeners stay live.
 */
public class RoomActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind. A null value here is the only signal that
   * the bindings were already cleared.
   */
  private RoomActivity target;

  /**
   * Keeps the clickable view as a plain View, not the cast type on the activity. unbind can then
   * remove its listener without touching the activity's field, which may have been nulled or
   * reassigned.
   */
  private View viewIvOrientation;

  private View viewIvAudioMode;

  private View viewIvSwitchCamera;

  private View viewTvId;

  private View viewTvLeave;

  private View viewClCallingNumber;

  private View viewLlMicro;

  private View viewLlCamera;

  private View viewLlShare;

  private View viewLlPictureInPicture;

  private View viewLlManage;

  private View viewViewBottom;

  private View viewViewBottomAudience;

  private View viewIvScale;

  private View viewTvFloatStatusSummary;

  private View viewTvFloatStatusTransmit;

  private View viewReportBut;

  private View viewReportClose;

  private View viewClickView;

  /**
   * Binds in source order. Each required lookup throws if its id is missing, and each typed lookup
   * throws if the view has another class. A failure partway through leaves the earlier activity
   * fields already assigned and this binding half-built.
   */
  public RoomActivity_ViewBinding(RoomActivity target, View source) {
    this.target = target;

    // Reused local that holds each clickable view between its lookup, its cast and its listener
    // registration.
    View view;
    // Looks up and casts in one call. The quoted text only names the field in the exception
    // message when the view is missing or has the wrong type.
    target.flGroupViewRoot = Utils.findRequiredViewAsType(source, R.id.flGroupViewRoot, "field 'flGroupViewRoot'", FrameLayout.class);
    target.rlIndicator = Utils.findRequiredViewAsType(source, R.id.rlIndicator, "field 'rlIndicator'", RelativeLayout.class);
    // Looked up untyped first because this view is needed twice: cast for the activity field and
    // kept raw for the listener. The message text names both the field and the click method, so a
    // failure says which binding broke.
    view = Utils.findRequiredView(source, R.id.ivOrientation, "field 'ivOrientation' and method 'onViewClicked'");
    // Casts the view already found to the field's declared type. If the layout declares another
    // class here, binding stops with an exception.
    target.ivOrientation = Utils.castView(view, R.id.ivOrientation, "field 'ivOrientation'", AppCompatImageView.class);
    // Stored so that unbind can find this exact view again to clear its listener.
    viewIvOrientation = view;
    // DebouncingOnClickListener is the library's listener that suppresses rapid repeat clicks.
    // Only the click that gets through reaches doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The anonymous class captures the constructor parameter, not this.target. It therefore
        // keeps calling the activity even after unbind nulls the field, and it is cut off only by
        // clearing the listener itself. All clickable views share this handler, so onViewClicked
        // must tell them apart by the view passed in.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAudioMode, "field 'ivAudioMode' and method 'onViewClicked'");
    target.ivAudioMode = Utils.castView(view, R.id.ivAudioMode, "field 'ivAudioMode'", AppCompatImageView.class);
    viewIvAudioMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSwitchCamera, "field 'ivSwitchCamera' and method 'onViewClicked'");
    target.ivSwitchCamera = Utils.castView(view, R.id.ivSwitchCamera, "field 'ivSwitchCamera'", AppCompatImageView.class);
    viewIvSwitchCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvId, "field 'tvId' and method 'onViewClicked'");
    target.tvId = Utils.castView(view, R.id.tvId, "field 'tvId'", TextView.class);
    viewTvId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Display-only view: bound to the activity with no click listener, so unbind only nulls the
    // field.
    target.tvFlow = Utils.findRequiredViewAsType(source, R.id.tvFlow, "field 'tvFlow'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvLeave, "field 'tvLeave' and method 'onViewClicked'");
    target.tvLeave = Utils.castView(view, R.id.tvLeave, "field 'tvLeave'", TextView.class);
    viewTvLeave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.viewTop = Utils.findRequiredViewAsType(source, R.id.viewTop, "field 'viewTop'", ConstraintLayout.class);
    target.tvCurrentName = Utils.findRequiredViewAsType(source, R.id.tvCurrentName, "field 'tvCurrentName'", TextView.class);
    target.ivKpsLevel = Utils.findRequiredViewAsType(source, R.id.ivKpsLevel, "field 'ivKpsLevel'", AppCompatImageView.class);
    target.ivWindowAudioState = Utils.findRequiredViewAsType(source, R.id.ivWindowAudioState, "field 'ivWindowAudioState'", AppCompatImageView.class);
    target.llScreenMemberFloat = Utils.findRequiredViewAsType(source, R.id.llScreenMemberFloat, "field 'llScreenMemberFloat'", LinearLayout.class);
    // Bound with no type check. The activity field receives a plain View, whatever class the
    // layout gives it.
    target.layout_cert = Utils.findRequiredView(source, R.id.layout_cert, "field 'layout_cert'");
    // The click target here is a CardView, so a tap anywhere on the card goes to onViewClicked,
    // not only a tap on its inner text view bound on the next lines.
    view = Utils.findRequiredView(source, R.id.clCallingNumber, "field 'clCallingNumber' and method 'onViewClicked'");
    target.clCallingNumber = Utils.castView(view, R.id.clCallingNumber, "field 'clCallingNumber'", CardView.class);
    viewClCallingNumber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvCallingNumber = Utils.findRequiredViewAsType(source, R.id.tvCallingNumber, "field 'tvCallingNumber'", TextView.class);
    target.ivMicroState = Utils.findRequiredViewAsType(source, R.id.ivMicroState, "field 'ivMicroState'", AppCompatImageView.class);
    target.tvMicroState = Utils.findRequiredViewAsType(source, R.id.tvMicroState, "field 'tvMicroState'", TextView.class);
    // The container, not the icon or the label bound just above it, receives the click. Taps on
    // the icon or label reach onViewClicked through this parent unless those children consume
    // clicks themselves.
    view = Utils.findRequiredView(source, R.id.llMicro, "field 'llMicro' and method 'onViewClicked'");
    target.llMicro = Utils.castView(view, R.id.llMicro, "field 'llMicro'", LinearLayout.class);
    viewLlMicro = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivCameraState = Utils.findRequiredViewAsType(source, R.id.ivCameraState, "field 'ivCameraState'", AppCompatImageView.class);
    target.tvCameraState = Utils.findRequiredViewAsType(source, R.id.tvCameraState, "field 'tvCameraState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llCamera, "field 'llCamera' and method 'onViewClicked'");
    target.llCamera = Utils.castView(view, R.id.llCamera, "field 'llCamera'", LinearLayout.class);
    viewLlCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", AppCompatImageView.class);
    target.tvShare = Utils.findRequiredViewAsType(source, R.id.tvShare, "field 'tvShare'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llShare, "field 'llShare' and method 'onViewClicked'");
    target.llShare = Utils.castView(view, R.id.llShare, "field 'llShare'", LinearLayout.class);
    viewLlShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llPictureInPicture, "field 'llPictureInPicture' and method 'onViewClicked'");
    target.llPictureInPicture = Utils.castView(view, R.id.llPictureInPicture, "field 'llPictureInPicture'", LinearLayout.class);
    viewLlPictureInPicture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound without a listener. Unlike its sibling containers, it does not reach onViewClicked
    // through this binding.
    target.llAudienceMore = Utils.findRequiredViewAsType(source, R.id.llAudienceMore, "field 'llAudienceMore'", LinearLayout.class);
    target.ivConfManage = Utils.findRequiredViewAsType(source, R.id.ivConfManage, "field 'ivConfManage'", AppCompatImageView.class);
    target.tvConfManage = Utils.findRequiredViewAsType(source, R.id.tvConfManage, "field 'tvConfManage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llManage, "field 'llManage' and method 'onViewClicked'");
    target.llManage = Utils.castView(view, R.id.llManage, "field 'llManage'", LinearLayout.class);
    viewLlManage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This container and the one bound next both route taps to the shared handler, so both stay
    // clickable as a whole even where they hold other controls.
    view = Utils.findRequiredView(source, R.id.viewBottom, "field 'viewBottom' and method 'onViewClicked'");
    target.viewBottom = Utils.castView(view, R.id.viewBottom, "field 'viewBottom'", LinearLayout.class);
    viewViewBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewBottomAudience, "field 'viewBottomAudience' and method 'onViewClicked'");
    target.viewBottomAudience = Utils.castView(view, R.id.viewBottomAudience, "field 'viewBottomAudience'", LinearLayout.class);
    viewViewBottomAudience = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.flRoot = Utils.findRequiredViewAsType(source, R.id.flRoot, "field 'flRoot'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.ivScale, "field 'ivScale' and method 'onViewClicked'");
    target.ivScale = Utils.castView(view, R.id.ivScale, "field 'ivScale'", AppCompatImageView.class);
    viewIvScale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Several views here are bound as plain View with no cast, so any view class in the layout
    // will satisfy them.
    target.viewPoint = Utils.findRequiredView(source, R.id.viewPoint, "field 'viewPoint'");
    target.viewPointInfo = Utils.findRequiredView(source, R.id.viewPointInfo, "field 'viewPointInfo'");
    target.viewPointManage = Utils.findRequiredView(source, R.id.viewPointManage, "field 'viewPointManage'");
    target.viewStatusBar = Utils.findRequiredView(source, R.id.viewStatusBar, "field 'viewStatusBar'");
    target.llViewTop = Utils.findRequiredViewAsType(source, R.id.llViewTop, "field 'llViewTop'", LinearLayout.class);
    // The field holds the ViewStub object itself, not any view it inflates later. Code that
    // inflates it must take the returned view, not rely on this field for the result.
    target.vsAudienceEmpty = Utils.findRequiredViewAsType(source, R.id.vsAudienceEmpty, "field 'vsAudienceEmpty'", ViewStub.class);
    // Cast to DrawFrameLayout from an imported package. The layout must declare exactly this class
    // or a subclass, or binding throws.
    target.drawFrameLayout = Utils.findRequiredViewAsType(source, R.id.drawFrameLayout, "field 'drawFrameLayout'", DrawFrameLayout.class);
    target.flDrawParent = Utils.findRequiredViewAsType(source, R.id.flDrawParent, "field 'flDrawParent'", FrameLayout.class);
    target.clChatRoot = Utils.findRequiredViewAsType(source, R.id.clChatRoot, "field 'clChatRoot'", ConstraintLayout.class);
    target.llChatInputRoot = Utils.findRequiredViewAsType(source, R.id.llChatInputRoot, "field 'llChatInputRoot'", LinearLayout.class);
    target.viewTalkingRoot = Utils.findRequiredView(source, R.id.viewTalkingRoot, "field 'viewTalkingRoot'");
    target.clCallOutRoot = Utils.findRequiredView(source, R.id.clCallOutRoot, "field 'clCallOutRoot'");
    target.flFloatRoot = Utils.findRequiredView(source, R.id.flFloatRoot, "field 'flFloatRoot'");
    target.llStatusToastParent = Utils.findRequiredView(source, R.id.llStatusToastParent, "field 'llStatusToastParent'");
    // Untyped binding, as in the run of root and toast views around it. The activity field is a
    // plain View and no listener is attached.
    target.viewMqttErrorRoot = Utils.findRequiredView(source, R.id.viewMqttErrorRoot, "field 'viewMqttErrorRoot'");
    target.viewExternalEnterToast = Utils.findRequiredView(source, R.id.viewExternalEnterToast, "field 'viewExternalEnterToast'");
    target.viewWeakNetworkToast = Utils.findRequiredView(source, R.id.viewWeakNetworkToast, "field 'viewWeakNetworkToast'");
    target.tvWatermark = Utils.findRequiredViewAsType(source, R.id.tvWatermark, "field 'tvWatermark'", TextView.class);
    target.tvRecordStateFlow = Utils.findRequiredViewAsType(source, R.id.tvRecordStateFlow, "field 'tvRecordStateFlow'", AppCompatTextView.class);
    // The two float status text views bound here are both clickable and also share onViewClicked.
    view = Utils.findRequiredView(source, R.id.tvFloatStatusSummary, "field 'tvFloatStatusSummary' and method 'onViewClicked'");
    target.tvFloatStatusSummary = Utils.castView(view, R.id.tvFloatStatusSummary, "field 'tvFloatStatusSummary'", AppCompatTextView.class);
    viewTvFloatStatusSummary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFloatStatusTransmit, "field 'tvFloatStatusTransmit' and method 'onViewClicked'");
    target.tvFloatStatusTransmit = Utils.castView(view, R.id.tvFloatStatusTransmit, "field 'tvFloatStatusTransmit'", AppCompatTextView.class);
    viewTvFloatStatusTransmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.clFloatStatus = Utils.findRequiredViewAsType(source, R.id.clFloatStatus, "field 'clFloatStatus'", ConstraintLayout.class);
    target.llFloatStatus = Utils.findRequiredViewAsType(source, R.id.llFloatStatus, "field 'llFloatStatus'", LinearLayout.class);
    target.llTransmitPageRoot = Utils.findRequiredViewAsType(source, R.id.llTransmitPageRoot, "field 'llTransmitPageRoot'", LinearLayout.class);
    // Cast to DWebView. A plain WebView in the layout would fail the cast at bind time.
    target.wvTransmit = Utils.findRequiredViewAsType(source, R.id.wvTransmit, "field 'wvTransmit'", DWebView.class);
    target.rl_verify_content = Utils.findRequiredViewAsType(source, R.id.rl_verify_content, "field 'rl_verify_content'", RelativeLayout.class);
    target.tv_verify_tips = Utils.findRequiredViewAsType(source, R.id.tv_verify_tips, "field 'tv_verify_tips'", TextView.class);
    target.btn_verify = Utils.findRequiredViewAsType(source, R.id.btn_verify, "field 'btn_verify'", Button.class);
    target.iv_verify_close = Utils.findRequiredViewAsType(source, R.id.iv_verify_close, "field 'iv_verify_close'", ImageView.class);
    target.reportHint = Utils.findRequiredViewAsType(source, R.id.reportHint, "field 'reportHint'", FrameLayout.class);
    // Like reportClose bound below, this view takes clicks, while reportHint, reportTv1, reportTv2
    // and reportImg are bound only as fields.
    view = Utils.findRequiredView(source, R.id.reportBut, "field 'reportBut' and method 'onViewClicked'");
    target.reportBut = Utils.castView(view, R.id.reportBut, "field 'reportBut'", TextView.class);
    viewReportBut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.reportTv1 = Utils.findRequiredViewAsType(source, R.id.reportTv1, "field 'reportTv1'", TextView.class);
    target.reportTv2 = Utils.findRequiredViewAsType(source, R.id.reportTv2, "field 'reportTv2'", TextView.class);
    target.reportImg = Utils.findRequiredViewAsType(source, R.id.reportImg, "field 'reportImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.reportClose, "field 'reportClose' and method 'onViewClicked'");
    target.reportClose = Utils.castView(view, R.id.reportClose, "field 'reportClose'", ImageView.class);
    viewReportClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Here the resource ids use underscores while the field names do not. The quoted text names
    // the field, so error messages refer to rlSafeControl, not rl_safe_control.
    target.rlSafeControl = Utils.findRequiredViewAsType(source, R.id.rl_safe_control, "field 'rlSafeControl'", RelativeLayout.class);
    // Bound only as a field. No click listener is set on this button by the binding, unlike the
    // report views above.
    target.btnSafeApply = Utils.findRequiredViewAsType(source, R.id.btn_safe_apply, "field 'btnSafeApply'", Button.class);
    target.ivSafeClose = Utils.findRequiredViewAsType(source, R.id.iv_safe_close, "field 'ivSafeClose'", ImageView.class);
    target.tv_safe_tips = Utils.findRequiredViewAsType(source, R.id.tv_safe_tips, "field 'tv_safe_tips'", TextView.class);
    // Bound only for its click, with no field on the activity, so its message text names just the
    // method. viewClickView is the only reference kept to it, and unbind uses it to clear the
    // listener.
    view = Utils.findRequiredView(source, R.id.clickView, "method 'onViewClicked'");
    viewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Clears state in a fixed order. First it guards against a second call. Then it nulls every
   * activity field bound in the constructor, and finally it detaches and drops each of the 19
   * stored clickable views.
   */
  @Override
  public void unbind() {
    // Read into a local because this.target is set to null on the next lines, before the activity
    // fields are cleared.
    RoomActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must track whether they
    // already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work. If a later step threw, a retry would still be rejected
    // instead of running twice.
    this.target = null;

    // Nulls the activity's references so that code running after unbind sees null instead of views
    // from a dead layout. Each field assigned in the constructor is listed once. A field added
    // there must also be added here.
    target.flGroupViewRoot = null;
    target.rlIndicator = null;
    target.ivOrientation = null;
    target.ivAudioMode = null;
    target.ivSwitchCamera = null;
    target.tvId = null;
    target.tvFlow = null;
    target.tvLeave = null;
    target.viewTop = null;
    target.tvCurrentName = null;
    target.ivKpsLevel = null;
    target.ivWindowAudioState = null;
    target.llScreenMemberFloat = null;
    // Cleared like the typed fields, even though it was bound as a plain View.
    target.layout_cert = null;
    target.clCallingNumber = null;
    target.tvCallingNumber = null;
    target.ivMicroState = null;
    target.tvMicroState = null;
    target.llMicro = null;
    target.ivCameraState = null;
    target.tvCameraState = null;
    target.llCamera = null;
    target.ivShare = null;
    target.tvShare = null;
    target.llShare = null;
    target.llPictureInPicture = null;
    target.llAudienceMore = null;
    target.ivConfManage = null;
    target.tvConfManage = null;
    target.llManage = null;
    target.viewBottom = null;
    target.viewBottomAudience = null;
    target.flRoot = null;
    target.ivScale = null;
    target.viewPoint = null;
    target.viewPointInfo = null;
    target.viewPointManage = null;
    target.viewStatusBar = null;
    target.llViewTop = null;
    // Only the stub reference is dropped. A view already inflated from it stays in the hierarchy.
    target.vsAudienceEmpty = null;
    target.drawFrameLayout = null;
    target.flDrawParent = null;
    target.clChatRoot = null;
    target.llChatInputRoot = null;
    target.viewTalkingRoot = null;
    target.clCallOutRoot = null;
    target.flFloatRoot = null;
    target.llStatusToastParent = null;
    target.viewMqttErrorRoot = null;
    target.viewExternalEnterToast = null;
    target.viewWeakNetworkToast = null;
    target.tvWatermark = null;
    target.tvRecordStateFlow = null;
    target.tvFloatStatusSummary = null;
    target.tvFloatStatusTransmit = null;
    target.clFloatStatus = null;
    target.llFloatStatus = null;
    target.llTransmitPageRoot = null;
    target.wvTransmit = null;
    target.rl_verify_content = null;
    target.tv_verify_tips = null;
    target.btn_verify = null;
    target.iv_verify_close = null;
    target.reportHint = null;
    target.reportBut = null;
    target.reportTv1 = null;
    target.reportTv2 = null;
    target.reportImg = null;
    target.reportClose = null;
    target.rlSafeControl = null;
    target.btnSafeApply = null;
    target.ivSafeClose = null;
    // Last activity field bound in the constructor. clickView has no activity field, so after this
    // line only the listener cleanup remains.
    target.tv_safe_tips = null;

    // These calls cannot see null, because the constructor either set all 19 fields or threw
    // before returning. Removing the listener breaks the link from the view to the activity that
    // the captured constructor parameter creates.
    viewIvOrientation.setOnClickListener(null);
    viewIvOrientation = null;
    viewIvAudioMode.setOnClickListener(null);
    viewIvAudioMode = null;
    viewIvSwitchCamera.setOnClickListener(null);
    viewIvSwitchCamera = null;
    viewTvId.setOnClickListener(null);
    viewTvId = null;
    viewTvLeave.setOnClickListener(null);
    viewTvLeave = null;
    viewClCallingNumber.setOnClickListener(null);
    viewClCallingNumber = null;
    viewLlMicro.setOnClickListener(null);
    viewLlMicro = null;
    viewLlCamera.setOnClickListener(null);
    viewLlCamera = null;
    viewLlShare.setOnClickListener(null);
    viewLlShare = null;
    viewLlPictureInPicture.setOnClickListener(null);
    viewLlPictureInPicture = null;
    viewLlManage.setOnClickListener(null);
    viewLlManage = null;
    viewViewBottom.setOnClickListener(null);
    viewViewBottom = null;
    viewViewBottomAudience.setOnClickListener(null);
    viewViewBottomAudience = null;
    viewIvScale.setOnClickListener(null);
    viewIvScale = null;
    viewTvFloatStatusSummary.setOnClickListener(null);
    viewTvFloatStatusSummary = null;
    viewTvFloatStatusTransmit.setOnClickListener(null);
    viewTvFloatStatusTransmit = null;
    viewReportBut.setOnClickListener(null);
    viewReportBut = null;
    viewReportClose.setOnClickListener(null);
    viewReportClose = null;
    // Removing the listener from the view that has no activity field. Without this line the
    // listener would still reach onViewClicked after unbind.
    viewClickView.setOnClickListener(null);
    viewClickView = null;
  }
}
