/*
 * Binds one room member row: name, avatar and the cvExternalFlag marker. When the item reports
 * isAdmin() and is not self, the row also gets a delete button and a long-press context menu with
 * a delete entry. The removal itself is left to the item's listener and to whatever handles the
 * menu, which gets the adapter position as the menu item id.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.ui.base.YsRvBaseHolder;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MItemHolder extends YsRvBaseHolder<RoomMemberDto> {
    @BindView(R2.id.tvMemberName)
    TextView    tvMemberName;
    @BindView(R2.id.tvMemberManage)
    TextView    tvMemberManage;
    @BindView(R2.id.ivAvatar)
    TextCircleImageView ivAvatar;
    @BindView(R2.id.clRoot)
    LinearLayout        clRoot;
    @BindView(R2.id.tvDelete)
    MtTextView          tvDelete;
    @BindView(R2.id.cvExternalFlag)
    View                cvExternalFlag;

    public MItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(RoomMemberDto data) {
        // Both branches set the context menu listener, so a recycled row never keeps a menu from
        // an earlier admin item.
        if (data.isAdmin() && !data.isSelf()) {
            clRoot.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(0, getAdapterPosition(), 0, context.getResources().getString(R.string.ezm_delete));
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the listener gets the row's
                    // current position rather than its position at bind time.
                    data.getListener().onMemberAction(getAdapterPosition());
                }
            });
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            clRoot.setOnCreateContextMenuListener(null);
            tvDelete.setVisibility(View.GONE);
        }
        String name;
        // corp_nickname wins when present. The chosen name is also the avatar's text fallback.
        if (TextUtils.isEmpty(data.getData().account.corp_nickname)) {
            name = data.getData().account.nickname;
        } else {
            name = data.getData().account.corp_nickname;
        }
        tvMemberName.setText(name);
        // Clearing first stops a recycled row's pending load from replacing this member's avatar.
        // The name text stays visible until a portrait, if there is one, loads.
        Glide.with(context).clear(ivAvatar);
        ivAvatar.setImageDrawable(null);
        ivAvatar.setText(name);
        if (!TextUtils.isEmpty(data.getData().account.getPortrait())) {
            Glide.with(context).load(data.getData().account.getPortrait()).into(ivAvatar);
        }

        if (data.getData().member_type == 1)
            cvExternalFlag.setVisibility(View.VISIBLE);
        else
            cvExternalFlag.setVisibility(View.GONE);
    }


}
