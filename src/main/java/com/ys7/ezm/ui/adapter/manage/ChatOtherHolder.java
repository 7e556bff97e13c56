/*
 * Binds a chat message sent by another member: the sender's nickname, the message text and a
 * private label.
 */
package com.ys7.ezm.ui.adapter.manage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.ItemPositionDto;
import com.ys7.ezm.R2;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class ChatOtherHolder extends YsRvBaseHolder<ItemPositionDto> {
    @BindView(R2.id.tvName)
    TextView tvName;
    @BindView(R2.id.tvMsg)
    TextView tvMsg;
    @BindView(R2.id.tvPrivate)
    TextView tvPrivate;

    public ChatOtherHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(ItemPositionDto itemData) {
        // When tvName is null, none of the views is touched, so the row keeps whatever it showed
        // before.
        if (tvName != null) {
            // The item's position is applied as the name's maximum width in pixels, which limits
            // long nicknames.
            tvName.setMaxWidth(itemData.getPosition());
            tvName.setText(itemData.getData().nickname);
            tvMsg.setText(itemData.getData().content);
            // The private label shows only when the message has a targetId.
            tvPrivate.setVisibility(TextUtils.isEmpty(itemData.getData().targetId) ? View.GONE : View.VISIBLE);
        }
    }

}
