/*
 * Holds the typed reference to the certificate image inside the certificate layout.
 * GuestItemBinding.bind calls bind on the included view. If the ivCert child is not found, bind
 * throws a NullPointerException naming that id; otherwise it builds the binding through the
 * private constructor.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ys7.ezm.R;

/**
 * View binding of layout/layout_cert.xml: each child found by id under the LinearLayout root.
 */
public final class LayoutCertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivCert;

  private LayoutCertBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView ivCert) {
    this.rootView = rootView;
    this.ivCert = ivCert;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCertBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivCert;
      AppCompatImageView ivCert = ViewBindings.findChildViewById(rootView, id);
      if (ivCert == null) {
        break missingId;
      }

      // The root is cast only after the child was found, so a root that is not a LinearLayout
      // throws a ClassCastException here.
      return new LayoutCertBinding((LinearLayout) rootView, ivCert);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
