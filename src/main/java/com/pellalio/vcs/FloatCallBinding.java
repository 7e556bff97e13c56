/*
 * Binds the floating call window layout. bind finds ten required children of an inflated root by
 * id. It passes them, with the root cast to FrameLayout, to the private constructor, so callers
 * get typed fields. Lookups run in a fixed order and stop at the first missing id, which is
 * reported by resource name in a NullPointerException.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class FloatCallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView callingCard;

  @NonNull
  public final CardView hangUpCard;

  /**
   * A layout guide bound like any other child; it must be present even though it draws nothing.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView answerIcon;

  @NonNull
  public final TextCircleImageView floatAvatar;

  @NonNull
  public final ImageView hangUpIcon;

  @NonNull
  public final AppCompatImageView logoImage;

  @NonNull
  public final AppCompatTextView hangUpTipText;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final TextView tipText;

  private FloatCallBinding(
      @NonNull FrameLayout rootView,
      @NonNull CardView callingCard,
      @NonNull CardView hangUpCard,
      @NonNull Guideline guideline,
      @NonNull ImageView answerIcon,
      @NonNull TextCircleImageView floatAvatar,
      @NonNull ImageView hangUpIcon,
      @NonNull AppCompatImageView logoImage,
      @NonNull AppCompatTextView hangUpTipText,
      @NonNull TextView nicknameText,
      @NonNull TextView tipText
  ) {
    this.rootView = rootView;
    this.callingCard = callingCard;
    this.hangUpCard = hangUpCard;
    this.guideline = guideline;
    this.answerIcon = answerIcon;
    this.floatAvatar = floatAvatar;
    this.hangUpIcon = hangUpIcon;
    this.logoImage = logoImage;
    this.hangUpTipText = hangUpTipText;
    this.nicknameText = nicknameText;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatCallBinding bind(@NonNull View rootView) {
    // Reassigned just before each lookup so that the error path can name whichever view was
    // absent.
    int id;
    // A failed lookup breaks out of this block, which skips construction.
    missingId: {
      id = R.id.cvCalling;
      CardView callingCard = ViewBindings.findChildViewById(rootView, id);
      if (callingCard == null) {
        break missingId;
      }

      id = R.id.cvHangUp;
      CardView hangUpCard = ViewBindings.findChildViewById(rootView, id);
      if (hangUpCard == null) {
        break missingId;
      }

      id = R.id.glLine;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.ivAnswer;
      ImageView answerIcon = ViewBindings.findChildViewById(rootView, id);
      if (answerIcon == null) {
        break missingId;
      }

      id = R.id.ivFloatAvatar;
      // Must be the custom avatar view type. findChildViewById returns through an unchecked
      // generic cast, so a different view class under this id fails with ClassCastException on
      // assignment.
      TextCircleImageView floatAvatar = ViewBindings.findChildViewById(rootView, id);
      if (floatAvatar == null) {
        break missingId;
      }

      id = R.id.ivHangUp;
      ImageView hangUpIcon = ViewBindings.findChildViewById(rootView, id);
      if (hangUpIcon == null) {
        break missingId;
      }

      id = R.id.ivHikLogo;
      AppCompatImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.tvHangUpTip;
      AppCompatTextView hangUpTipText = ViewBindings.findChildViewById(rootView, id);
      if (hangUpTipText == null) {
        break missingId;
      }

      id = R.id.tvNickname;
      TextView nicknameText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameText == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed. A root that is not a FrameLayout
      // throws ClassCastException, not the missing-view error.
      return new FloatCallBinding((FrameLayout) rootView, callingCard, hangUpCard, guideline,
          answerIcon, floatAvatar, hangUpIcon, logoImage, hangUpTipText, nicknameText, tipText);
    }
    // Reached only via a break, with id still set to the failed lookup. For example, if cvHangUp
    // is absent, cvCalling has already been found and the message names the cvHangUp entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
