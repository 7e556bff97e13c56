/*
 * Connects an ImmediateActivity to the views under a given root view. It stores each required view
 * into the activity's fields and sends clicks on ten of them to the activity's single
 * onViewClicked handler, which tells them apart by the view passed in. The constructor does every
 * lookup at once, and Utils throws if an id is missing or has the wrong type, so the layout must
 * contain every id listed here. The private View fields hold only the clickable views, so that
 * unbind can later detach their listeners. unbind may run only once: it clears the activity's
 * fields and the listeners, and a second call throws.
 */
package com.ys7.ezm.ui;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.camera2.AutoFitSurfaceView;

public class ImmediateActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. It is set to null by unbind, and that null is how a
   * repeated unbind is detected.
   */
  private ImmediateActivity target;

  /**
   * This field and the nine View fields after it keep only the views that got a click listener, so
   * unbind can remove the listener even from a view, such as ivSwitchCamera, that has no field on
   * the activity.
   */
  private View btnCloseView;

  private View btnClearView;

  private View llAudioView;

  private View llVideoView;

  private View llSoundView;

  private View btnOkView;

  private View flRootView;

  private View flNavBackView;

  private View llBeautyView;

  private View ivSwitchCameraView;

  /**
   * Lookups run in order, one per id. If one fails partway, the fields assigned before it stay set
   * on the target and the exception leaves the constructor.
   */
  public ImmediateActivity_ViewBinding(ImmediateActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, and appears in the exception message
    // when the id is not found under source.
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'onViewClicked'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", MtTextView.class);
    btnCloseView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has run its re-enable step, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures target, so each clickable view keeps a reference to the
        // activity until unbind removes the listener.
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call. It is used for views that
    // only need a field and no listener.
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.etTitle, "field 'etTitle'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onViewClicked'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", MtTextView.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAudio = Utils.findRequiredViewAsType(source, R.id.ivAudio, "field 'ivAudio'", AppCompatImageView.class);
    target.flAudio = Utils.findRequiredViewAsType(source, R.id.flAudio, "field 'flAudio'", FrameLayout.class);
    target.tvAudioStat = Utils.findRequiredViewAsType(source, R.id.tvAudioStat, "field 'tvAudioStat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llAudio, "field 'llAudio' and method 'onViewClicked'");
    target.llAudio = Utils.castView(view, R.id.llAudio, "field 'llAudio'", LinearLayout.class);
    llAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivVideo = Utils.findRequiredViewAsType(source, R.id.ivVideo, "field 'ivVideo'", AppCompatImageView.class);
    target.flVideo = Utils.findRequiredViewAsType(source, R.id.flVideo, "field 'flVideo'", FrameLayout.class);
    target.tvVideoStat = Utils.findRequiredViewAsType(source, R.id.tvVideoStat, "field 'tvVideoStat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llVideo, "field 'llVideo' and method 'onViewClicked'");
    target.llVideo = Utils.castView(view, R.id.llVideo, "field 'llVideo'", LinearLayout.class);
    llVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivSound = Utils.findRequiredViewAsType(source, R.id.ivSound, "field 'ivSound'", AppCompatImageView.class);
    target.flSound = Utils.findRequiredViewAsType(source, R.id.flSound, "field 'flSound'", FrameLayout.class);
    target.tvSoundStat = Utils.findRequiredViewAsType(source, R.id.tvSoundStat, "field 'tvSoundStat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llSound, "field 'llSound' and method 'onViewClicked'");
    target.llSound = Utils.castView(view, R.id.llSound, "field 'llSound'", LinearLayout.class);
    llSoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'onViewClicked'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", Button.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Stored as a plain View with no cast, so any view type under this id is accepted.
    target.viewCover = Utils.findRequiredView(source, R.id.viewCover, "field 'viewCover'");
    view = Utils.findRequiredView(source, R.id.flRoot, "field 'flRoot' and method 'onViewClicked'");
    target.flRoot = Utils.castView(view, R.id.flRoot, "field 'flRoot'", FrameLayout.class);
    flRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.clBottom = Utils.findRequiredViewAsType(source, R.id.clBottom, "field 'clBottom'", ConstraintLayout.class);
    target.llControl = Utils.findRequiredViewAsType(source, R.id.llControl, "field 'llControl'", LinearLayout.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    target.clImmediateControl = Utils.findRequiredViewAsType(source, R.id.clImmediateControl, "field 'clImmediateControl'", ConstraintLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.mSurfaceView, "field 'mSurfaceView'", GLSurfaceView.class);
    // Also kept as a plain View, like viewBeautyConfig below.
    target.flBeautyConfig = Utils.findRequiredView(source, R.id.flBeautyConfig, "field 'flBeautyConfig'");
    view = Utils.findRequiredView(source, R.id.flNavBack, "field 'flNavBack' and method 'onViewClicked'");
    target.flNavBack = Utils.castView(view, R.id.flNavBack, "field 'flNavBack'", FrameLayout.class);
    flNavBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.flContrast = Utils.findRequiredViewAsType(source, R.id.flContrast, "field 'flContrast'", FrameLayout.class);
    target.swBeauty = Utils.findRequiredViewAsType(source, R.id.swBeauty, "field 'swBeauty'", Switch.class);
    target.viewBeautyConfig = Utils.findRequiredView(source, R.id.viewBeautyConfig, "field 'viewBeautyConfig'");
    view = Utils.findRequiredView(source, R.id.llBeauty, "field 'llBeauty' and method 'onViewClicked'");
    // The field is a plain View, so unlike the other clickable views this one needs no castView
    // check.
    target.llBeauty = view;
    llBeautyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.verify_tips = Utils.findRequiredViewAsType(source, R.id.verify_tips, "field 'verify_tips'", FrameLayout.class);
    target.btn_verify = Utils.findRequiredViewAsType(source, R.id.btn_verify, "field 'btn_verify'", Button.class);
    target.iv_verify_close = Utils.findRequiredViewAsType(source, R.id.iv_verify_close, "field 'iv_verify_close'", ImageView.class);
    target.afView = Utils.findRequiredViewAsType(source, R.id.afView, "field 'afView'", AutoFitSurfaceView.class);
    // Only a click listener is wired here. The activity gets no field for this view, which is why
    // the description names just the method.
    view = Utils.findRequiredView(source, R.id.ivSwitchCamera, "method 'onViewClicked'");
    ivSwitchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ImmediateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so that a later call hits the exception above even if this call
    // fails partway through.
    this.target = null;

    target.btnClose = null;
    target.etTitle = null;
    target.btnClear = null;
    target.ivAudio = null;
    target.flAudio = null;
    target.tvAudioStat = null;
    target.llAudio = null;
    target.ivVideo = null;
    target.flVideo = null;
    target.tvVideoStat = null;
    target.llVideo = null;
    target.ivSound = null;
    target.flSound = null;
    target.tvSoundStat = null;
    target.llSound = null;
    target.btnOk = null;
    target.viewCover = null;
    target.flRoot = null;
    target.clBottom = null;
    target.llControl = null;
    target.llTitle = null;
    target.clImmediateControl = null;
    target.mSurfaceView = null;
    target.flBeautyConfig = null;
    target.flNavBack = null;
    target.flContrast = null;
    target.swBeauty = null;
    target.viewBeautyConfig = null;
    target.llBeauty = null;
    target.verify_tips = null;
    target.btn_verify = null;
    target.iv_verify_close = null;
    target.afView = null;

    // Removing each listener drops the view's reference to the activity held by the anonymous
    // listener. Nulling the field then releases the view from this object as well.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    llAudioView.setOnClickListener(null);
    llAudioView = null;
    llVideoView.setOnClickListener(null);
    llVideoView = null;
    llSoundView.setOnClickListener(null);
    llSoundView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    flRootView.setOnClickListener(null);
    flRootView = null;
    flNavBackView.setOnClickListener(null);
    flNavBackView = null;
    llBeautyView.setOnClickListener(null);
    llBeautyView = null;
    ivSwitchCameraView.setOnClickListener(null);
    ivSwitchCameraView = null;
  }
}
