/*
 * Maps a call-member layout whose root is a ConstraintLayout to typed fields. These are an avatar,
 * an included certificate layout, a role container, a delete control and several text views. bind
 * looks up each child by ID in declaration order and throws a NullPointerException carrying the
 * resource name of the first ID that is missing. Otherwise it passes every view to the private
 * constructor. getRoot hands back the view that was given to bind.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class LayoutCallMemberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextCircleImageView ivAvatar;

  /**
   * Holds the binding for the included layout_cert view, not the view itself, so callers reach the
   * certificate's children through this object.
   */
  @NonNull
  public final LayoutCertBinding layoutCert;

  @NonNull
  public final LinearLayout llRole;

  @NonNull
  public final MtTextView tvDelete;

  @NonNull
  public final TextView tvIpArea;

  @NonNull
  public final TextView tvMemberName;

  @NonNull
  public final TextView tvRoleExternal;

  @NonNull
  public final TextView tvRoleSelf;

  @NonNull
  public final TextView tvThirdCorp;

  private LayoutCallMemberBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextCircleImageView ivAvatar, @NonNull LayoutCertBinding layoutCert,
      @NonNull LinearLayout llRole, @NonNull MtTextView tvDelete, @NonNull TextView tvIpArea,
      @NonNull TextView tvMemberName, @NonNull TextView tvRoleExternal,
      @NonNull TextView tvRoleSelf, @NonNull TextView tvThirdCorp) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.layoutCert = layoutCert;
    this.llRole = llRole;
    this.tvDelete = tvDelete;
    this.tvIpArea = tvIpArea;
    this.tvMemberName = tvMemberName;
    this.tvRoleExternal = tvRoleExternal;
    this.tvRoleSelf = tvRoleSelf;
    this.tvThirdCorp = tvThirdCorp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is cast to ConstraintLayout only when the constructor is called, after every lookup
   * has succeeded. A wrong root type therefore surfaces as ClassCastException rather than as the
   * missing-ID error.
   */
  @NonNull
  public static LayoutCallMemberBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.ivAvatar;
      TextCircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.layout_cert;
      // Looked up as a plain View, because only the nested binding needs the concrete types inside
      // it.
      View layoutCert = ViewBindings.findChildViewById(rootView, id);
      if (layoutCert == null) {
        break missingId;
      }
      // layout_cert is an included layout bound through LayoutCertBinding, which can throw for
      // its own missing children before the later IDs here are checked.
      LayoutCertBinding binding_layoutCert = LayoutCertBinding.bind(layoutCert);

      id = R.id.llRole;
      LinearLayout llRole = ViewBindings.findChildViewById(rootView, id);
      if (llRole == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      MtTextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      // The layout ID is tv_ip_area while the field is named tvIpArea, so a search of the XML for
      // the field name will not find it.
      id = R.id.tv_ip_area;
      TextView tvIpArea = ViewBindings.findChildViewById(rootView, id);
      if (tvIpArea == null) {
        break missingId;
      }

      id = R.id.tvMemberName;
      TextView tvMemberName = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberName == null) {
        break missingId;
      }

      id = R.id.tvRoleExternal;
      TextView tvRoleExternal = ViewBindings.findChildViewById(rootView, id);
      if (tvRoleExternal == null) {
        break missingId;
      }

      id = R.id.tvRoleSelf;
      TextView tvRoleSelf = ViewBindings.findChildViewById(rootView, id);
      if (tvRoleSelf == null) {
        break missingId;
      }

      id = R.id.tvThirdCorp;
      TextView tvThirdCorp = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdCorp == null) {
        break missingId;
      }

      // The arguments follow the private constructor's parameter order. binding_layoutCert goes in
      // place of the raw included view.
      return new LayoutCallMemberBinding((ConstraintLayout) rootView, ivAvatar, binding_layoutCert,
          llRole, tvDelete, tvIpArea, tvMemberName, tvRoleExternal, tvRoleSelf, tvThirdCorp);
    }
    // Example: if tvRoleSelf is absent, id is R.id.tvRoleSelf here, after the avatar, cert, role,
    // delete, area, name and external lookups have all passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
