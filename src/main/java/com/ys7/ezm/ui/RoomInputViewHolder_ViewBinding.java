/*
 * Binds the three input bar views of a RoomInputViewHolder and sends nickname label clicks to its
 * onClick, which ignores other ids. unbind can run once: it clears the three fields and the
 * label's listener, and a second call throws IllegalStateException.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class RoomInputViewHolder_ViewBinding implements Unbinder {
    private RoomInputViewHolder target;
    private View nickNameView;

    public RoomInputViewHolder_ViewBinding(final RoomInputViewHolder target, View view) {
        this.target = target;
        // The label is both a field and a click source, so it is found once as a View and then
        // cast to TextView.
        View findRequiredView = Utils.findRequiredView(view, R.id.tvInputNickName, "field 'tvInputNickName' and method 'onClick'");
        target.tvInputNickName = Utils.castView(findRequiredView, R.id.tvInputNickName, "field 'tvInputNickName'", TextView.class);
        this.nickNameView = findRequiredView;
        // Debounced, so a fast double tap on the label calls onClick once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.onClick(view2);
            }
        });
        target.tvInputPrivate = Utils.findRequiredViewAsType(view, R.id.tvInputPrivate, "field 'tvInputPrivate'", TextView.class);
        // Throws IllegalStateException if the layout lacks this id or the view is not an EditText.
        target.etInputEdit = Utils.findRequiredViewAsType(view, R.id.etInputEdit, "field 'etInputEdit'", EditText.class);
    }

    @Override
    public void unbind() {
        RoomInputViewHolder roomInputViewHolder = this.target;
        if (roomInputViewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        roomInputViewHolder.tvInputNickName = null;
        roomInputViewHolder.tvInputPrivate = null;
        roomInputViewHolder.etInputEdit = null;
        this.nickNameView.setOnClickListener(null);
        this.nickNameView = null;
    }
}
