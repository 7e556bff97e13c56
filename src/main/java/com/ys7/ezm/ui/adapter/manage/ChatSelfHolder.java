package com.ys7.ezm.ui.adapter.manage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.MemberPositionDto;
import com.ys7.ezm.R2;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class ChatSelfHolder extends YsRvBaseHolder<MemberPositionDto> {
    @BindView(R2.id.tvName)
    TextView tvName;
    @BindView(R2.id.tvMsg)
    TextView tvMsg;
    @BindView(R2.id.tvSend)
    TextView tvSend;
    @BindView(R2.id.tvPrivate)
    TextView tvPrivate;

    public ChatSelfHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(MemberPositionDto itemData) {
        tvName.setMaxWidth(itemData.getPosition());

        // A non-empty targetId marks a private message. It shows the receiver's name along with
        // the send and private labels. Otherwise it shows the sender's name and hides both labels.
        if (!TextUtils.isEmpty(itemData.getData().targetId)) {
            tvName.setText(itemData.getData().targetNickname);
            tvSend.setVisibility(View.VISIBLE);
            tvPrivate.setVisibility(View.VISIBLE);
        } else {
            tvName.setText(itemData.getData().nickname);
            tvSend.setVisibility(View.GONE);
            tvPrivate.setVisibility(View.GONE);
        }
        tvMsg.setText(itemData.getData().content);
    }
}
