package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.ConferenceItemDto;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

/**
 * Chat message row that masks private messages.
 */
public class MtChatRoomItemHolder extends YsRvBaseHolder<ConferenceItemDto> {
    @BindView(R2.id.tvNickname)
    TextView tvNickname;
    @BindView(R2.id.tvMessage)
    TextView tvMessage;

    public MtChatRoomItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(ConferenceItemDto chatMessage) {
        // An empty targetId marks a public message, shown with the sender's nickname and
        // content.
        if(TextUtils.isEmpty(chatMessage.getData().targetId)) {
            tvNickname.setText(chatMessage.getData().nickname);
            tvMessage.setText(chatMessage.getData().content);
        } else {
            // A private message of our own formats targetNickname into the label. Otherwise fixed
            // placeholder strings replace both the sender and the content.
            if(chatMessage.getData().self) {
                tvNickname.setText(String.format(context.getResources().getString(R.string.ys_mt_room_chat_private_format), chatMessage.getData().targetNickname));
                tvMessage.setText(chatMessage.getData().content);
            } else {
                tvNickname.setText(R.string.ys_mt_room_chat_private);
                tvMessage.setText(R.string.ys_mt_room_chat_private_msg);
            }
        }
    }
}
