/*
 * Binds a tip layout whose root is a TransformersTipLinearLayout. bind looks up nine required
 * children under the root in a fixed order and throws with the resource name of the first one
 * absent. The three selected-state image views, three row layouts, two text views and viewLine2
 * are kept as final public fields, so callers reach them directly.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.transformerstip.view.TransformersTipLinearLayout;

public final class TransformersTipBinding implements ViewBinding {
  @NonNull
  private final TransformersTipLinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivBluetoothSelected;

  @NonNull
  public final AppCompatImageView ivHeadphoneSelected;

  @NonNull
  public final AppCompatImageView ivSpeakerSelected;

  @NonNull
  public final LinearLayout llTypeBluetooth;

  @NonNull
  public final LinearLayout llTypeEarphone;

  @NonNull
  public final LinearLayout llTypeSpeaker;

  @NonNull
  public final TextView tvBluetoothName;

  @NonNull
  public final TextView tvHeadphone;

  /**
   * Typed as a plain View, so a view of any type carrying this id satisfies the lookup.
   */
  @NonNull
  public final View viewLine2;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private TransformersTipBinding(@NonNull TransformersTipLinearLayout rootView,
      @NonNull AppCompatImageView ivBluetoothSelected,
      @NonNull AppCompatImageView ivHeadphoneSelected,
      @NonNull AppCompatImageView ivSpeakerSelected, @NonNull LinearLayout llTypeBluetooth,
      @NonNull LinearLayout llTypeEarphone, @NonNull LinearLayout llTypeSpeaker,
      @NonNull TextView tvBluetoothName, @NonNull TextView tvHeadphone, @NonNull View viewLine2) {
    this.rootView = rootView;
    this.ivBluetoothSelected = ivBluetoothSelected;
    this.ivHeadphoneSelected = ivHeadphoneSelected;
    this.ivSpeakerSelected = ivSpeakerSelected;
    this.llTypeBluetooth = llTypeBluetooth;
    this.llTypeEarphone = llTypeEarphone;
    this.llTypeSpeaker = llTypeSpeaker;
    this.tvBluetoothName = tvBluetoothName;
    this.tvHeadphone = tvHeadphone;
    this.viewLine2 = viewLine2;
  }

  @Override
  @NonNull
  public TransformersTipLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransformersTipBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so a break leaves the failing id here for the error message.
    int id;
    missingId: {
      // Lookups run in this order, so when several ids are absent, the first in the sequence is
      // the one reported, starting with ivBluetoothSelected.
      id = R.id.ivBluetoothSelected;
      AppCompatImageView ivBluetoothSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetoothSelected == null) {
        break missingId;
      }

      id = R.id.ivHeadphoneSelected;
      AppCompatImageView ivHeadphoneSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadphoneSelected == null) {
        break missingId;
      }

      id = R.id.ivSpeakerSelected;
      AppCompatImageView ivSpeakerSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeakerSelected == null) {
        break missingId;
      }

      id = R.id.llTypeBluetooth;
      LinearLayout llTypeBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (llTypeBluetooth == null) {
        break missingId;
      }

      id = R.id.llTypeEarphone;
      LinearLayout llTypeEarphone = ViewBindings.findChildViewById(rootView, id);
      if (llTypeEarphone == null) {
        break missingId;
      }

      id = R.id.llTypeSpeaker;
      LinearLayout llTypeSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (llTypeSpeaker == null) {
        break missingId;
      }

      id = R.id.tvBluetoothName;
      TextView tvBluetoothName = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothName == null) {
        break missingId;
      }

      id = R.id.tvHeadphone;
      TextView tvHeadphone = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadphone == null) {
        break missingId;
      }

      id = R.id.viewLine2;
      View viewLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine2 == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another type raises ClassCastException only after
      // all nine children were found.
      return new TransformersTipBinding((TransformersTipLinearLayout) rootView,
          ivBluetoothSelected, ivHeadphoneSelected, ivSpeakerSelected, llTypeBluetooth,
          llTypeEarphone, llTypeSpeaker, tvBluetoothName, tvHeadphone, viewLine2);
    }
    // Reached only through a break. The id is turned into its resource name so the
    // NullPointerException names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
