/*
 * Connects DebugSettingActivity to its layout: the constructor looks up 27 views by id and stores
 * them in the activity's fields, then finds 15 setting rows and gives each a click listener that
 * forwards the clicked view to the activity's onClick. The rows are also kept in this object's own
 * fields, because unbind needs them to take the listeners off again. Construct it once the layout
 * is in place, and call unbind once, when the activity no longer uses these views.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

/**
 * Binds DebugSettingActivity's switches, labels and setting rows; every row click goes to onClick(View).
 */
public class DebugSettingActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private DebugSettingActivity target;

  /**
   * Each row view is kept here, not in the activity, only so that unbind can remove the listener
   * set on it.
   */
  private View viewLlRemoteDebug;

  private View viewLlLoading;

  private View viewLlDelayAdaptation;

  private View viewLlNotifications;

  private View viewLlQualityMonitoring;

  private View viewLlDownStreamGap;

  private View viewLlQualityFix;

  private View viewLlAudioEncode;

  private View viewLlShowLogcat;

  private View viewLlCopyToken;

  private View viewLlVideoParam;

  private View viewLlLanguage;

  private View viewLlServerLine;

  private View viewLlClearServerLine;

  private View viewLlSystemInfo;

  public DebugSettingActivity_ViewBinding(final DebugSettingActivity target, View source) {
    this.target = target;

    // Reused for each clickable row in turn; after the constructor it just points at the last row.
    View view;
    // Each findRequiredViewAsType throws IllegalStateException naming the field when the id is
    // absent from source or the view has another class, so a layout edit that drops or retypes any
    // of these 27 views fails here rather than later at use.
    target.tvSdkVersion = Utils.findRequiredViewAsType(source, R.id.tvSdkVersion, "field 'tvSdkVersion'", TextView.class);
    target.swSaveLog = Utils.findRequiredViewAsType(source, R.id.swSaveLog, "field 'swSaveLog'", Switch.class);
    target.tvToken = Utils.findRequiredViewAsType(source, R.id.tvToken, "field 'tvToken'", TextView.class);
    target.swCallMode = Utils.findRequiredViewAsType(source, R.id.swCallMode, "field 'swCallMode'", Switch.class);
    target.swLanListen = Utils.findRequiredViewAsType(source, R.id.swLanListen, "field 'swLanListen'", Switch.class);
    target.swLogcat = Utils.findRequiredViewAsType(source, R.id.swLogcat, "field 'swLogcat'", Switch.class);
    // The view with id imDebug must be a Switch, the same as the sw fields around it.
    target.imDebug = Utils.findRequiredViewAsType(source, R.id.imDebug, "field 'imDebug'", Switch.class);
    target.swNetAdapt = Utils.findRequiredViewAsType(source, R.id.swNetAdapt, "field 'swNetAdapt'", Switch.class);
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tvLoading, "field 'tvLoading'", TextView.class);
    target.tvDelayAdaptation = Utils.findRequiredViewAsType(source, R.id.tvDelayAdaptation, "field 'tvDelayAdaptation'", TextView.class);
    // This binding only stores the EditTexts; it adds no text watcher and reads no input.
    target.etAudioTestStart = Utils.findRequiredViewAsType(source, R.id.etAudioTestStart, "field 'etAudioTestStart'", EditText.class);
    target.etAudioTestEnd = Utils.findRequiredViewAsType(source, R.id.etAudioTestEnd, "field 'etAudioTestEnd'", EditText.class);
    // None of the 15 switches gets a listener from this binding; only the rows below do.
    target.swAudioTest = Utils.findRequiredViewAsType(source, R.id.swAudioTest, "field 'swAudioTest'", Switch.class);
    target.swMqttLog = Utils.findRequiredViewAsType(source, R.id.swMqttLog, "field 'swMqttLog'", Switch.class);
    target.swPassThroughLog = Utils.findRequiredViewAsType(source, R.id.swPassThroughLog, "field 'swPassThroughLog'", Switch.class);
    target.tvServerLine = Utils.findRequiredViewAsType(source, R.id.tvServerLine, "field 'tvServerLine'", TextView.class);
    target.swSaveAudioFile = Utils.findRequiredViewAsType(source, R.id.swSaveAudioFile, "field 'swSaveAudioFile'", Switch.class);
    target.swMqttAutoRelease = Utils.findRequiredViewAsType(source, R.id.swMqttAutoRelease, "field 'swMqttAutoRelease'", Switch.class);
    target.swVcsLogUpload = Utils.findRequiredViewAsType(source, R.id.swVcsLogUpload, "field 'swVcsLogUpload'", Switch.class);
    target.swEcpa = Utils.findRequiredViewAsType(source, R.id.swEcpa, "field 'swEcpa'", Switch.class);
    target.tvDownStreamGap = Utils.findRequiredViewAsType(source, R.id.tvDownStreamGap, "field 'tvDownStreamGap'", TextView.class);
    target.swScanLimit = Utils.findRequiredViewAsType(source, R.id.swScanLimit, "field 'swScanLimit'", Switch.class);
    target.tvQualityFix = Utils.findRequiredViewAsType(source, R.id.tvQualityFix, "field 'tvQualityFix'", TextView.class);
    target.etNicknameEn = Utils.findRequiredViewAsType(source, R.id.etNicknameEn, "field 'etNicknameEn'", EditText.class);
    target.tvAudioEncode = Utils.findRequiredViewAsType(source, R.id.tvAudioEncode, "field 'tvAudioEncode'", TextView.class);
    target.tvQualityMonitoring = Utils.findRequiredViewAsType(source, R.id.tvQualityMonitoring, "field 'tvQualityMonitoring'", TextView.class);
    target.swSaveVideoFile = Utils.findRequiredViewAsType(source, R.id.swSaveVideoFile, "field 'swSaveVideoFile'", Switch.class);
    // findRequiredView throws with the text method 'onClick' in its message when the row is
    // missing, since this row exists for the click handler rather than for a field.
    view = Utils.findRequiredView(source, R.id.llRemoteDebug, "method 'onClick'");
    viewLlRemoteDebug = view;
    // ButterKnife's DebouncingOnClickListener lets one click through and drops further clicks on
    // debounced views until that click's main-thread turn has passed, so a double tap does not run
    // onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every row goes to the same onClick and passes the row view itself, so the activity tells
        // rows apart by the view's id; target is the final constructor parameter captured by this
        // listener.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llLoading, "method 'onClick'");
    viewLlLoading = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llDelayAdaptation, "method 'onClick'");
    viewLlDelayAdaptation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llNotifications, "method 'onClick'");
    viewLlNotifications = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llQualityMonitoring, "method 'onClick'");
    viewLlQualityMonitoring = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llDownStreamGap, "method 'onClick'");
    viewLlDownStreamGap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llQualityFix, "method 'onClick'");
    viewLlQualityFix = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llAudioEncode, "method 'onClick'");
    viewLlAudioEncode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llShowLogcat, "method 'onClick'");
    viewLlShowLogcat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The token row shares the common handler like the rest; adding a row means a new field here,
    // a lookup with its listener, and the matching two lines in unbind.
    view = Utils.findRequiredView(source, R.id.llCopyToken, "method 'onClick'");
    viewLlCopyToken = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llVideoParam, "method 'onClick'");
    viewLlVideoParam = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llLanguage, "method 'onClick'");
    viewLlLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llServerLine, "method 'onClick'");
    viewLlServerLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llClearServerLine, "method 'onClick'");
    viewLlClearServerLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Last of the 15 rows; the constructor's row order matches the release order in unbind, though
    // neither order changes behavior.
    view = Utils.findRequiredView(source, R.id.llSystemInfo, "method 'onClick'");
    viewLlSystemInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the 27 activity fields first, then takes the listeners off the 15 rows.
   */
  @Override
  public void unbind() {
    DebugSettingActivity target = this.target;
    // A second call throws here, before the already-null row fields below could cause a
    // NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding no longer holds the activity even though the rest of the
    // method works on the local copy.
    this.target = null;

    // Nulling the activity's view fields lets the views be freed while the activity object lives
    // on; any activity code that touches these fields after unbind will meet null.
    target.tvSdkVersion = null;
    target.swSaveLog = null;
    target.tvToken = null;
    target.swCallMode = null;
    target.swLanListen = null;
    target.swLogcat = null;
    target.imDebug = null;
    target.swNetAdapt = null;
    target.tvLoading = null;
    target.tvDelayAdaptation = null;
    target.etAudioTestStart = null;
    target.etAudioTestEnd = null;
    target.swAudioTest = null;
    target.swMqttLog = null;
    target.swPassThroughLog = null;
    target.tvServerLine = null;
    target.swSaveAudioFile = null;
    target.swMqttAutoRelease = null;
    target.swVcsLogUpload = null;
    target.swEcpa = null;
    target.tvDownStreamGap = null;
    target.swScanLimit = null;
    target.tvQualityFix = null;
    target.etNicknameEn = null;
    target.tvAudioEncode = null;
    target.tvQualityMonitoring = null;
    target.swSaveVideoFile = null;

    // The listener captures target, so leaving it on the view would keep the activity reachable
    // and still let a late click call onClick after unbind; hence each listener is removed before
    // its view reference is dropped.
    viewLlRemoteDebug.setOnClickListener(null);
    viewLlRemoteDebug = null;
    viewLlLoading.setOnClickListener(null);
    viewLlLoading = null;
    viewLlDelayAdaptation.setOnClickListener(null);
    viewLlDelayAdaptation = null;
    viewLlNotifications.setOnClickListener(null);
    viewLlNotifications = null;
    viewLlQualityMonitoring.setOnClickListener(null);
    viewLlQualityMonitoring = null;
    viewLlDownStreamGap.setOnClickListener(null);
    viewLlDownStreamGap = null;
    viewLlQualityFix.setOnClickListener(null);
    viewLlQualityFix = null;
    viewLlAudioEncode.setOnClickListener(null);
    viewLlAudioEncode = null;
    viewLlShowLogcat.setOnClickListener(null);
    viewLlShowLogcat = null;
    viewLlCopyToken.setOnClickListener(null);
    viewLlCopyToken = null;
    viewLlVideoParam.setOnClickListener(null);
    viewLlVideoParam = null;
    viewLlLanguage.setOnClickListener(null);
    viewLlLanguage = null;
    viewLlServerLine.setOnClickListener(null);
    viewLlServerLine = null;
    viewLlClearServerLine.setOnClickListener(null);
    viewLlClearServerLine = null;
    // The last row released; after this the binding holds no view and no activity.
    viewLlSystemInfo.setOnClickListener(null);
    viewLlSystemInfo = null;
  }
}
