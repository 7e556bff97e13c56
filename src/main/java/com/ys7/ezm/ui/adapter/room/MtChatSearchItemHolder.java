/*
 * Binds one account search result to a row, showing a display name and an avatar, and hands the
 * account to the listener carried in the same item when the row is tapped. setData must run before
 * any click, because onClick reads the item that setData stored. The view fields are filled by
 * MtChatSearchItemHolder_ViewBinding before either method runs.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.pellalio.vcs.AccountSearchDto;
import com.pellalio.vcs.MeetingCopyUtil;
import com.ys7.ezm.R;
import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.ui.base.YsRvBaseHolder;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MtChatSearchItemHolder extends YsRvBaseHolder<AccountSearchDto> {
    @BindView(R.id.ivAvatar)
    TextCircleImageView ivAvatar;
    @BindView(R.id.tvMemberName)
    TextView tvMemberName;
    /**
     * Item from the last setData call. It is null until the row is first bound.
     */
    private AccountSearchDto mtChatSearchItemDTO;

    public MtChatSearchItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(AccountSearchDto mtChatSearchItemDTO) {
        this.mtChatSearchItemDTO = mtChatSearchItemDTO;
        String name;
        // A non-zero stream id or a non-empty id selects the nickname looked up by stream id. Only
        // when both are absent is the item's own nickname shown; for example, stream id 0 with an
        // empty id falls through to the item nickname.
        if (mtChatSearchItemDTO.getData().getStreamId() != 0||!TextUtils.isEmpty(mtChatSearchItemDTO.getData().getId())){
            name = AccountBrief.Companion.getNickname(mtChatSearchItemDTO.getData().getStreamId());
        }else{
            name = mtChatSearchItemDTO.getData().getNickname();
        }
        // Cancel any pending load and clear the drawable so a recycled row never keeps the previous
        // member's picture when this member has no portrait URL.
        Glide.with(context).clear(ivAvatar);
        ivAvatar.setImageDrawable(null);
        // The name doubles as avatar text, so the circle shows it while no portrait has loaded or
        // when none exists.
        ivAvatar.setText(name);
        String ivAvatarUrl = MeetingCopyUtil.getAccountPortraitUrl(mtChatSearchItemDTO.getData());
        if (!TextUtils.isEmpty(ivAvatarUrl)) {
            Glide.with(context).load(ivAvatarUrl).into(ivAvatar);
        }
        tvMemberName.setText(name);
    }

    @OnClick(R.id.llItemParent)
    public void onClick() {
        // Passes the account inside the item, not the item itself, to the listener that the item
        // carries.
        mtChatSearchItemDTO.getSearchListener().onAccountSelected(mtChatSearchItemDTO.getData());
    }
}
