/*
 * Holds typed references to the views of one member row whose root is a LinearLayout. The static
 * bind method finds twelve child views by resource ID in a fixed order and binds the nested
 * layout_cert view through LayoutCertBinding. It returns a binding only when every lookup
 * succeeds; otherwise it throws an exception naming the first missing ID. getRoot and the llRoot
 * field both give back that same row view.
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
import com.ys7.ezm.ui.widget.TextCircleImageView;

/** View binding for a member item with avatar, name and operation buttons. */
public final class MemberItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatImageView iconTerminal;

  @NonNull
  public final TextCircleImageView ivAvatar;

  /**
   * A nested binding rather than a view, built by LayoutCertBinding.bind from the layout_cert
   * child found in bind.
   */
  @NonNull
  public final LayoutCertBinding layoutCert;

  @NonNull
  public final LinearLayout llNameRoleParent;

  @NonNull
  public final LinearLayout llOpArea;

  /**
   * Same object as root: bind passes the row view for both, so there is no separate lookup for
   * this field.
   */
  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final TextView tvInviter;

  @NonNull
  public final TextView tvIpArea;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOpAgree;

  @NonNull
  public final TextView tvOpMore;

  @NonNull
  public final TextView tvOpRefuse;

  @NonNull
  public final TextView tvRoleExternal;

  /**
   * Private, so instances come only from bind, after every lookup has returned non-null.
   */
  private MemberItemBinding(@NonNull LinearLayout root, @NonNull AppCompatImageView iconTerminal,
      @NonNull TextCircleImageView ivAvatar, @NonNull LayoutCertBinding layoutCert,
      @NonNull LinearLayout llNameRoleParent, @NonNull LinearLayout llOpArea,
      @NonNull LinearLayout llRoot, @NonNull TextView tvInviter, @NonNull TextView tvIpArea,
      @NonNull TextView tvName, @NonNull TextView tvOpAgree, @NonNull TextView tvOpMore,
      @NonNull TextView tvOpRefuse, @NonNull TextView tvRoleExternal) {
    this.root = root;
    this.iconTerminal = iconTerminal;
    this.ivAvatar = ivAvatar;
    this.layoutCert = layoutCert;
    this.llNameRoleParent = llNameRoleParent;
    this.llOpArea = llOpArea;
    this.llRoot = llRoot;
    this.tvInviter = tvInviter;
    this.tvIpArea = tvIpArea;
    this.tvName = tvName;
    this.tvOpAgree = tvOpAgree;
    this.tvOpMore = tvOpMore;
    this.tvOpRefuse = tvOpRefuse;
    this.tvRoleExternal = tvRoleExternal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return this.root;
  }

  /** Binds the already-inflated layout view. */
  @NonNull
  public static MemberItemBinding bind(@NonNull View view) {
    // id is reassigned before each lookup, so the exception at the end reports the ID of the first
    // view not found. Later lookups are skipped once one fails.
    int id = R.id.iconTerminal;
    AppCompatImageView iconTerminalView = ViewBindings.findChildViewById(view, id);
    if (iconTerminalView != null) {
      id = R.id.ivAvatar;
      TextCircleImageView ivAvatarView = ViewBindings.findChildViewById(view, id);
      if (ivAvatarView != null) {
        id = R.id.layout_cert;
        View layoutCertView = ViewBindings.findChildViewById(view, id);
        if (layoutCertView != null) {
          // Binding the nested layout happens before the remaining lookups. So any failure inside
          // LayoutCertBinding.bind surfaces before a later missing view is reported.
          LayoutCertBinding layoutCert = LayoutCertBinding.bind(layoutCertView);
          id = R.id.llNameRoleParent;
          LinearLayout llNameRoleParentView = ViewBindings.findChildViewById(view, id);
          if (llNameRoleParentView != null) {
            id = R.id.llOpArea;
            LinearLayout llOpAreaView = ViewBindings.findChildViewById(view, id);
            if (llOpAreaView != null) {
              // The root needs no lookup. The cast throws ClassCastException if the inflated
              // layout's top view is not a LinearLayout.
              LinearLayout llRootView = (LinearLayout) view;
              id = R.id.tvInviter;
              TextView tvInviterView = ViewBindings.findChildViewById(view, id);
              if (tvInviterView != null) {
                id = R.id.tv_ip_area;
                TextView tvIpAreaView = ViewBindings.findChildViewById(view, id);
                if (tvIpAreaView != null) {
                  id = R.id.tvName;
                  TextView tvNameView = ViewBindings.findChildViewById(view, id);
                  if (tvNameView != null) {
                    id = R.id.tvOpAgree;
                    TextView tvOpAgreeView = ViewBindings.findChildViewById(view, id);
                    if (tvOpAgreeView != null) {
                      id = R.id.tvOpMore;
                      TextView tvOpMoreView = ViewBindings.findChildViewById(view, id);
                      if (tvOpMoreView != null) {
                        id = R.id.tvOpRefuse;
                        TextView tvOpRefuseView = ViewBindings.findChildViewById(view, id);
                        if (tvOpRefuseView != null) {
                          id = R.id.tvRoleExternal;
                          TextView tvRoleExternalView = ViewBindings.findChildViewById(view, id);
                          if (tvRoleExternalView != null) {
                            // llRootView fills both the root and the llRoot slots.
                            return new MemberItemBinding(llRootView, iconTerminalView, ivAvatarView, layoutCert, llNameRoleParentView, llOpAreaView, llRootView, tvInviterView, tvIpAreaView, tvNameView, tvOpAgreeView, tvOpMoreView, tvOpRefuseView, tvRoleExternalView);
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // getResourceName turns the numeric ID into its resource name for the exception message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
