/*
 * Binds the output-choice popup's check marks, labels and Bluetooth row to typed fields by looking
 * each id up under a given root view. bind() checks the ids in a fixed order and stops at the
 * first one it cannot find, throwing with that id's resource name. Only when all six are found
 * does it call the private constructor, so every field of a built binding is non-null.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

/**
 * The audio-output rows of ezm_layout_mediacall_popup_choose_output, as MediaCallViewModel reads
 * them to mark the active route: the same views TransformersTipBinding binds for the clicks.
 */
public final class PopupChooseOutputBinding implements ViewBinding {
  /**
   * Returned by getRoot() as a plain View, since bind() does not cast the root.
   */
  @NonNull
  private final View rootView;

  /**
   * Filled from R.id.ivSpeakerSelected; here and below the field names differ from the ids, so
   * search the layout by the id used in bind().
   */
  @NonNull
  public final ImageView ivSpeakerChecked;

  /**
   * Filled from R.id.ivHeadphoneSelected.
   */
  @NonNull
  public final ImageView ivEarphoneChecked;

  @NonNull
  public final ImageView ivBluetoothChecked;

  /**
   * Filled from R.id.tvHeadphone.
   */
  @NonNull
  public final TextView tvEarphone;

  @NonNull
  public final TextView tvBluetoothName;

  /**
   * Filled from R.id.llTypeBluetooth and typed as a plain View, so any view class at that id fits.
   */
  @NonNull
  public final View layoutBluetooth;

  private PopupChooseOutputBinding(@NonNull View rootView, @NonNull ImageView ivSpeakerChecked,
      @NonNull ImageView ivEarphoneChecked, @NonNull ImageView ivBluetoothChecked,
      @NonNull TextView tvEarphone, @NonNull TextView tvBluetoothName, @NonNull View layoutBluetooth) {
    this.rootView = rootView;
    this.ivSpeakerChecked = ivSpeakerChecked;
    this.ivEarphoneChecked = ivEarphoneChecked;
    this.ivBluetoothChecked = ivBluetoothChecked;
    this.tvEarphone = tvEarphone;
    this.tvBluetoothName = tvBluetoothName;
    this.layoutBluetooth = layoutBluetooth;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupChooseOutputBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still names the view that was missing.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw below; a full set of views
    // leaves through the return instead.
    missingId: {
      id = R.id.ivSpeakerSelected;
      ImageView ivSpeakerSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeakerSelected == null) {
        break missingId;
      }

      id = R.id.ivHeadphoneSelected;
      ImageView ivHeadphoneSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadphoneSelected == null) {
        break missingId;
      }

      id = R.id.ivBluetoothSelected;
      ImageView ivBluetoothSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetoothSelected == null) {
        break missingId;
      }

      id = R.id.tvHeadphone;
      TextView tvHeadphone = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadphone == null) {
        break missingId;
      }

      id = R.id.tvBluetoothName;
      TextView tvBluetoothName = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothName == null) {
        break missingId;
      }

      id = R.id.llTypeBluetooth;
      View llTypeBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (llTypeBluetooth == null) {
        break missingId;
      }

      return new PopupChooseOutputBinding(rootView, ivSpeakerSelected, ivHeadphoneSelected,
          ivBluetoothSelected, tvHeadphone, tvBluetoothName, llTypeBluetooth);
    }
    // getResourceName gives the package-qualified name, e.g. <package>:id/llTypeBluetooth.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
