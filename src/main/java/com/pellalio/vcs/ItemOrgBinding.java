/*
 * Binds an organization list row rooted at a LinearLayout. bind resolves five child views by id
 * and stops at the first absent one with an exception that names it. Otherwise it wraps the views
 * with the root in an immutable binding that getRoot exposes.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class ItemOrgBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatCheckBox checkBox;

    @NonNull
    public final FrameLayout flCheckBox;

    @NonNull
    public final ImageView ivOrgIcon;

    @NonNull
    public final AppCompatTextView tvDepSub;

    @NonNull
    public final AppCompatTextView tvOrgName;

    /**
     * Private constructor; instances come only from bind, which passes views it has already
     * checked for null.
     */
    private ItemOrgBinding(@NonNull LinearLayout rootView, @NonNull AppCompatCheckBox checkBox,
            @NonNull FrameLayout flCheckBox, @NonNull ImageView ivOrgIcon,
            @NonNull AppCompatTextView tvDepSub, @NonNull AppCompatTextView tvOrgName) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.flCheckBox = flCheckBox;
        this.ivOrgIcon = ivOrgIcon;
        this.tvDepSub = tvDepSub;
        this.tvOrgName = tvOrgName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in field order and search the root's descendants rather than the root. id is
     * assigned before each lookup, so whichever check fails, the id for the error is already in
     * place.
     */
    @NonNull
    public static ItemOrgBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            id = R.id.checkBox;
            AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.flCheckBox;
            FrameLayout flCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (flCheckBox == null) {
                break missingId;
            }

            // The layout id looked up here is iv_org_icon, spelled differently from the field
            // ivOrgIcon, so searching the layout for the field name will not find it.
            id = R.id.iv_org_icon;
            ImageView ivOrgIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivOrgIcon == null) {
                break missingId;
            }

            id = R.id.tvDepSub;
            AppCompatTextView tvDepSub = ViewBindings.findChildViewById(rootView, id);
            if (tvDepSub == null) {
                break missingId;
            }

            id = R.id.tvOrgName;
            AppCompatTextView tvOrgName = ViewBindings.findChildViewById(rootView, id);
            if (tvOrgName == null) {
                break missingId;
            }

            // The cast assumes the row's root is a LinearLayout; any other root type fails here
            // with ClassCastException.
            return new ItemOrgBinding((LinearLayout) rootView, checkBox, flCheckBox, ivOrgIcon,
                    tvDepSub, tvOrgName);
        }
        // getResourceName turns the numeric id back into its package:type/name form, so the
        // message names the missing view rather than printing a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
