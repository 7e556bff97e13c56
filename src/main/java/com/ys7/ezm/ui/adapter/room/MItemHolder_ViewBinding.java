/*
 * Wires MItemHolder to its item view. The constructor looks up each required view by id, failing
 * if one is missing or of the wrong type, and fills the holder's fields. unbind nulls them again.
 */
package com.ys7.ezm.ui.adapter.room;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MItemHolder_ViewBinding  implements Unbinder {
  private MItemHolder target;

  public MItemHolder_ViewBinding(MItemHolder target, View source) {
    this.target = target;

    target.tvMemberName = Utils.findRequiredViewAsType(source, R.id.tvMemberName, "field 'tvMemberName'", TextView.class);
    target.tvMemberManage = Utils.findRequiredViewAsType(source, R.id.tvMemberManage, "field 'tvMemberManage'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", TextCircleImageView.class);
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.clRoot, "field 'clRoot'", LinearLayout.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tvDelete, "field 'tvDelete'", MtTextView.class);
    // cvExternalFlag is looked up as a plain View, so any view type in the layout works for it.
    target.cvExternalFlag = Utils.findRequiredView(source, R.id.cvExternalFlag, "field 'cvExternalFlag'");
  }

  @Override
  public void unbind() {
    MItemHolder target = this.target;
    // unbind may run only once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMemberName = null;
    target.tvMemberManage = null;
    target.ivAvatar = null;
    target.clRoot = null;
    target.tvDelete = null;
    target.cvExternalFlag = null;
  }
}
