/*
 * Binds a title row in a member list: setData ignores its EmptyDto3 item, so the row shows only
 * what its item view already holds.
 */
package com.ys7.ezm.ui.adapter.org;

import android.content.Context;
import android.view.View;

import com.pellalio.vcs.EmptyDto3;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtMemberTitleHolder extends YsRvBaseHolder<EmptyDto3> {
  public MtMemberTitleHolder(View itemView, Context context) {
    super(itemView, context);
  }

  @Override
  public void setData(EmptyDto3 emptyDto3) {

  }
}
