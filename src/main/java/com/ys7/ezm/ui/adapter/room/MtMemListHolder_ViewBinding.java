/*
 * Wires MtMemListHolder to its layout. The root row is looked up once, stored as the holder's
 * clRoot field, and given a debounced listener that calls the holder's onClick. The other fifteen
 * views are found by id and assigned straight to the holder's fields, each checked against its
 * declared type. unbind nulls all sixteen fields and the listener, and it may run only once per
 * binding.
 */
package com.ys7.ezm.ui.adapter.room;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MtMemListHolder_ViewBinding implements Unbinder {
    private MtMemListHolder target;

    /**
     * The root row is kept separately so that unbind can remove its click listener after clRoot is
     * nulled.
     */
    private View viewRoot;

    public MtMemListHolder_ViewBinding(final MtMemListHolder target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click. The message names both uses, so a layout
        // without llRoot reports where the id was needed.
        view = Utils.findRequiredView(source, R.id.llRoot, "field 'clRoot' and method 'onClick'");
        // castView checks that the found view is a LinearLayout and throws otherwise.
        target.clRoot = Utils.castView(view, R.id.llRoot, "field 'clRoot'", LinearLayout.class);
        viewRoot = view;
        // The debounced listener ignores rapid repeat taps, so a quick double tap does not reach
        // onMemberClick twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", TextCircleImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'tvPhoneNumber'", TextView.class);
        target.tvRole = Utils.findRequiredViewAsType(source, R.id.tvRole, "field 'tvRole'", TextView.class);
        target.tvRoleSelf = Utils.findRequiredViewAsType(source, R.id.tvRoleSelf, "field 'tvRoleSelf'", TextView.class);
        target.tvRoleExternal = Utils.findRequiredViewAsType(source, R.id.tvRoleExternal, "field 'tvRoleExternal'", TextView.class);
        target.iconTerminal = Utils.findRequiredViewAsType(source, R.id.iconTerminal, "field 'iconTerminal'", AppCompatImageView.class);
        target.ivLevel = Utils.findRequiredViewAsType(source, R.id.ivLevel, "field 'ivLevel'", AppCompatImageView.class);
        target.ivVideoState = Utils.findRequiredViewAsType(source, R.id.ivVideoState, "field 'ivVideoState'", AppCompatImageView.class);
        target.ivAudioState = Utils.findRequiredViewAsType(source, R.id.ivAudioState, "field 'ivAudioState'", AppCompatImageView.class);
        target.ivShareState = Utils.findRequiredViewAsType(source, R.id.ivShareState, "field 'ivShareState'", AppCompatImageView.class);
        target.ivHandup = Utils.findRequiredViewAsType(source, R.id.ivHandup, "field 'ivHandup'", AppCompatImageView.class);
        target.llNameRoleParent = Utils.findRequiredViewAsType(source, R.id.llNameRoleParent, "field 'llNameRoleParent'", RelativeLayout.class);
        target.tv_ip_area = Utils.findRequiredViewAsType(source, R.id.tv_ip_area, "field 'tv_ip_area'", TextView.class);
        // layout_cert is taken as a plain View, so any view type is accepted.
        target.layout_cert = Utils.findRequiredView(source, R.id.layout_cert, "field 'layout_cert'");
    }

    @Override
    public void unbind() {
        MtMemListHolder target = this.target;
        // A second unbind throws instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clRoot = null;
        target.ivAvatar = null;
        target.tvName = null;
        target.tvPhoneNumber = null;
        target.tvRole = null;
        target.tvRoleSelf = null;
        target.tvRoleExternal = null;
        target.iconTerminal = null;
        target.ivLevel = null;
        target.ivVideoState = null;
        target.ivAudioState = null;
        target.ivShareState = null;
        target.ivHandup = null;
        target.llNameRoleParent = null;
        target.tv_ip_area = null;
        target.layout_cert = null;

        // Detaching the listener keeps the row from calling onClick on a holder whose fields are
        // now null.
        viewRoot.setOnClickListener(null);
        viewRoot = null;
    }
}
