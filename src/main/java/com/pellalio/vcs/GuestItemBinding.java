/*
 * Holds typed references to the views of one member row, so a holder can fill them without
 * repeated lookups. The static bind takes a row that is already inflated and looks up each child
 * by id in a fixed order. It wraps the nested certificate layout in its own LayoutCertBinding and
 * passes everything to the private constructor, while getRoot hands back the row itself. The first
 * id whose view is not found ends the lookup with a NullPointerException naming that id. Since
 * bind is the only caller of the constructor, every field of a built binding is non-null.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

/**
 * View binding of layout/ys_mt_item_room_manage_member.xml: each child found by id under the LinearLayout root.
 */
public final class GuestItemBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout; it is not the same field as rootLayout, which
   * is a descendant found under the llRoot id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextCircleImageView ivAvatar;

  /**
   * A nested binding rather than a view; reach the certificate image through certLayout.ivCert.
   */
  @NonNull
  public final LayoutCertBinding certLayout;

  @NonNull
  public final TextView tvIpArea;

  /**
   * Bound to the tvRoleExternal id, not to an id matching the field name.
   */
  @NonNull
  public final TextView outerTag;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvExtra;

  /**
   * Bound to the tvPhoneNumber id.
   */
  @NonNull
  public final TextView tvMobile;

  @NonNull
  public final AppCompatImageView terminalIcon;

  @NonNull
  public final AppCompatImageView videoIcon;

  @NonNull
  public final AppCompatImageView audioIcon;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final AppCompatImageView handUpIcon;

  @NonNull
  public final AppCompatImageView netLevelIcon;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private GuestItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLayout, @NonNull TextCircleImageView ivAvatar, @NonNull LayoutCertBinding certLayout, @NonNull TextView tvIpArea, @NonNull TextView outerTag, @NonNull TextView tvRole, @NonNull TextView tvName, @NonNull TextView tvExtra, @NonNull TextView tvMobile, @NonNull AppCompatImageView terminalIcon, @NonNull AppCompatImageView videoIcon, @NonNull AppCompatImageView audioIcon, @NonNull AppCompatCheckBox checkBox, @NonNull AppCompatImageView handUpIcon, @NonNull AppCompatImageView netLevelIcon) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.ivAvatar = ivAvatar;
    this.certLayout = certLayout;
    this.tvIpArea = tvIpArea;
    this.outerTag = outerTag;
    this.tvRole = tvRole;
    this.tvName = tvName;
    this.tvExtra = tvExtra;
    this.tvMobile = tvMobile;
    this.terminalIcon = terminalIcon;
    this.videoIcon = videoIcon;
    this.audioIcon = audioIcon;
    this.checkBox = checkBox;
    this.handUpIcon = handUpIcon;
    this.netLevelIcon = netLevelIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuestItemBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id that failed and the error
    // message can name it.
    int id;
    // Any break from this labeled block skips the return and falls through to the throw below.
    missingId: {
      id = R.id.llRoot;
      LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      TextCircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.layout_cert;
      // Looked up as a plain View because the binding wants the included layout's root; if ivCert
      // is missing inside it, LayoutCertBinding.bind throws with its own id.
      View certLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (certLayoutView == null) {
        break missingId;
      }
      LayoutCertBinding certLayout = LayoutCertBinding.bind(certLayoutView);

      id = R.id.tv_ip_area;
      TextView tvIpArea = ViewBindings.findChildViewById(rootView, id);
      if (tvIpArea == null) {
        break missingId;
      }

      id = R.id.tvRoleExternal;
      TextView outerTag = ViewBindings.findChildViewById(rootView, id);
      if (outerTag == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvExtra;
      TextView tvExtra = ViewBindings.findChildViewById(rootView, id);
      if (tvExtra == null) {
        break missingId;
      }

      id = R.id.tvPhoneNumber;
      TextView tvMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvMobile == null) {
        break missingId;
      }

      id = R.id.iconTerminal;
      AppCompatImageView terminalIcon = ViewBindings.findChildViewById(rootView, id);
      if (terminalIcon == null) {
        break missingId;
      }

      id = R.id.ivVideoState;
      AppCompatImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      id = R.id.ivAudioState;
      AppCompatImageView audioIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioIcon == null) {
        break missingId;
      }

      id = R.id.checkBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.ivHandup;
      AppCompatImageView handUpIcon = ViewBindings.findChildViewById(rootView, id);
      if (handUpIcon == null) {
        break missingId;
      }

      id = R.id.ivLevel;
      AppCompatImageView netLevelIcon = ViewBindings.findChildViewById(rootView, id);
      if (netLevelIcon == null) {
        break missingId;
      }

      // The cast happens only after all children were found; a root that is not a LinearLayout
      // fails here with a ClassCastException instead of the missing-id error.
      return new GuestItemBinding((LinearLayout) rootView, rootLayout, ivAvatar, certLayout, tvIpArea, outerTag, tvRole, tvName, tvExtra, tvMobile, terminalIcon, videoIcon, audioIcon, checkBox, handUpIcon, netLevelIcon);
    }
    // getResourceName gives the "package:type/entry" form, so the message shows a readable id
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
