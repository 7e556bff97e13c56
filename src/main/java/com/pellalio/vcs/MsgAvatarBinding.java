/*
 * View binding for a layout whose root is a LinearLayout holding a TextCircleImageView avatar and
 * a TextView message. bind looks up both children by id in order and wraps them together with the
 * root. If a child is missing, it fails fast and reports the resource name of the first id it
 * cannot find.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class MsgAvatarBinding implements ViewBinding {

    private final LinearLayout root;

    public final TextCircleImageView avatar;

    public final TextView msg;

    private MsgAvatarBinding(LinearLayout root, TextCircleImageView avatar, TextView msg) {
        this.root = root;
        this.avatar = avatar;
        this.msg = msg;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MsgAvatarBinding bind(@NonNull View view) {
        // id always holds the last id looked up, so once the labeled block exits it names the
        // child that was missing.
        int id;
        missingId: {
            id = R.id.ivAvatar;
            TextCircleImageView avatar = ViewBindings.findChildViewById(view, id);
            if (avatar != null) {
                id = R.id.tvMsg;
                TextView msg = ViewBindings.findChildViewById(view, id);
                if (msg != null) {
                    return new MsgAvatarBinding((LinearLayout) view, avatar, msg);
                }
            }
            break missingId;
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
