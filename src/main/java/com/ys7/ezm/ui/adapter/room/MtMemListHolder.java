/*
 * Renders one meeting participant row. It shows a name with an optional alias, an avatar, and
 * badges for host, co-host, self, external and certified status. It also shows a phone number and
 * icons for terminal type, camera, microphone, share, raised hand and network level. setData reads
 * each flag from the item and sets each view in both directions, so a recycled row does not keep
 * these states from its previous member. A tap on the row passes the item and its adapter position
 * to the state object the item carries.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pellalio.vcs.AccountItemDto2;
import com.pellalio.vcs.MeetingCopyUtil;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.ImageLoader;
import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.ui.base.YsRvBaseHolder;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MtMemListHolder extends YsRvBaseHolder<AccountItemDto2> {
    @BindView(R.id.llRoot)
    LinearLayout clRoot;
    @BindView(R.id.ivAvatar)
    TextCircleImageView ivAvatar;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPhoneNumber)
    TextView tvPhoneNumber;
    @BindView(R.id.tvRole)
    TextView tvRole;
    @BindView(R.id.tvRoleSelf)
    TextView tvRoleSelf;
    @BindView(R.id.tvRoleExternal)
    TextView tvRoleExternal;
    @BindView(R.id.iconTerminal)
    AppCompatImageView iconTerminal;
    @BindView(R.id.ivLevel)
    AppCompatImageView ivLevel;
    @BindView(R.id.ivVideoState)
    AppCompatImageView ivVideoState;
    @BindView(R.id.ivAudioState)
    AppCompatImageView ivAudioState;
    @BindView(R.id.ivShareState)
    AppCompatImageView ivShareState;
    @BindView(R.id.ivHandup)
    AppCompatImageView ivHandup;
    @BindView(R.id.llNameRoleParent)
    RelativeLayout llNameRoleParent;
    @BindView(R.id.tv_ip_area)
    TextView tv_ip_area;
    @BindView(R.id.layout_cert)
    View layout_cert;

    /**
     * Item bound last; onClick reads it.
     */
    private AccountItemDto2 mtMemListDTO;

    public MtMemListHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(AccountItemDto2 mtMemListDTO) {
        this.mtMemListDTO = mtMemListDTO;
        String name = mtMemListDTO.getNickname();
        // Clears the previous picture, so the text avatar shows unless a portrait URL is loaded
        // below.
        ivAvatar.setImageDrawable(null);
        ivAvatar.setText(name);
        String ivAvatarUrl = MeetingCopyUtil.getAccountPortraitUrl(mtMemListDTO.getData());

        // A certStatus of 1 shows the certification layout; any other value hides it.
        if (mtMemListDTO.certStatus == 1) {
            layout_cert.setVisibility(View.VISIBLE);
        } else {
            layout_cert.setVisibility(View.GONE);
        }
        EzmHelper.getInstance().getAccountData();
        // An empty or null area writes an empty string, so a recycled row does not keep the old
        // area.
        if (!TextUtils.isEmpty(mtMemListDTO.ipArea)) {
            tv_ip_area.setText(mtMemListDTO.ipArea);
        } else {
            tv_ip_area.setText("");
        }
        if (!TextUtils.isEmpty(ivAvatarUrl)) {
            ImageLoader.Companion.loadImage(context, ivAvatarUrl, ivAvatar);
        }

        // The external badge appears only for outer members who are not pinned.
        if (mtMemListDTO.isOuterMember() && !mtMemListDTO.isPinned()) {
            tvRoleExternal.setVisibility(View.VISIBLE);
        } else {
            tvRoleExternal.setVisibility(View.GONE);
        }
        // Host takes priority over co-host: a member flagged as both shows only the host label.
        if (mtMemListDTO.isHost()) {
            tvRole.setVisibility(View.VISIBLE);
            tvRole.setText(R.string.ys_mt_room_mem_manage_role_host);
        } else {
            if (mtMemListDTO.isUnionHost()) {
                tvRole.setVisibility(View.VISIBLE);
                tvRole.setText(R.string.ys_mt_room_mem_manage_role_unionhost);
            } else {
                tvRole.setVisibility(View.GONE);
            }
        }
        if (mtMemListDTO.isInCall()) {
            tvRoleSelf.setVisibility(View.VISIBLE);
        } else {
            tvRoleSelf.setVisibility(View.GONE);
        }
        // When an alias exists, UiUtils.highlightText gets the colour, the name and the alias to
        // build the shown text. Without an alias the name is shown as is.
        if (!TextUtils.isEmpty(mtMemListDTO.getAlias())) {
            tvName.setText(UiUtils.highlightText(context.getResources().getColor(R.color.ezm_3e80ff), name, mtMemListDTO.getAlias()));
        } else {
            tvName.setText(name);
        }
        // Re-enabled on every bind, so the row is clickable whatever state an earlier binding
        // left.
        clRoot.setEnabled(true);
        // The phone number needs all three conditions: speaking allowed, an outer member and a
        // non-empty mobile. Otherwise it is hidden and its text cleared.
        if (mtMemListDTO.isSpeakingAllowed() && mtMemListDTO.isOuterMember() && !TextUtils.isEmpty(mtMemListDTO.getMobile())) {
            tvPhoneNumber.setVisibility(View.VISIBLE);
            tvPhoneNumber.setText(mtMemListDTO.getMobile());
        } else {
            tvPhoneNumber.setVisibility(View.GONE);
            tvPhoneNumber.setText("");
        }
        // Android and iOS share the mobile icon. Terminal types not listed here hide the icon.
        switch (mtMemListDTO.getData().getTerminalType()) {
            case Terminal_Android:
            case Terminal_Ios:
                iconTerminal.setVisibility(View.VISIBLE);
                iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_mobile);
                break;
            case Terminal_PC:
                iconTerminal.setVisibility(View.VISIBLE);
                iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_pc);
                break;
            case Terminal_WebRTC:
                iconTerminal.setVisibility(View.VISIBLE);
                iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_web);
                break;
            case Terminal_WX_Xcx:
                iconTerminal.setVisibility(View.VISIBLE);
                iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_wechat);
                break;
            case Terminal_Rooms:
                iconTerminal.setVisibility(View.VISIBLE);
                iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_rooms);
                break;
            default:
                iconTerminal.setVisibility(View.GONE);
                break;
        }
        // Only DS_Active shows the camera as on; every other state shows it as off. The microphone
        // below follows the same rule.
        if (mtMemListDTO.getVideoState() == Models.DeviceState.DS_Active) {
            ivVideoState.setImageResource(R.drawable.ys_mt_svg_mem_video_on22_14dp);
        } else {
            ivVideoState.setImageResource(R.drawable.ys_mt_svg_mem_video_off_22_17dp);
        }
        if (mtMemListDTO.getAudioState() == Models.DeviceState.DS_Active) {
            ivAudioState.setImageResource(R.drawable.ys_mt_svg_mem_audio_on_14_18dp);
        } else {
            ivAudioState.setImageResource(R.drawable.ys_mt_svg_mem_audio_off_16_18dp);
        }
        // The share icon follows isLocked.
        ivShareState.setVisibility(mtMemListDTO.isLocked() ? View.VISIBLE : View.GONE);
        // The hand icon shows only for HUS_LiftTheBan on a row that is not selectable.
        if (mtMemListDTO.getHandUpStatus() == Models.HandUpStatus.HUS_LiftTheBan && !mtMemListDTO.isSelectable()) {
            ivHandup.setVisibility(View.VISIBLE);
        } else {
            ivHandup.setVisibility(View.GONE);
        }
        // Levels of 4 or more hide the indicator. Below 4, the value becomes the drawable's level;
        // for example, 2 gives setLevel(2), and the drawable picks the image for that level.
        if (mtMemListDTO.getNetLevel() >= 4) {
            ivLevel.setVisibility(View.GONE);
        } else {
            ivLevel.setVisibility(View.VISIBLE);
            ivLevel.getDrawable().setLevel(mtMemListDTO.getNetLevel());
        }
    }

    @OnClick(R.id.llRoot)
    public void onClick() {
        // getAdapterPosition gives the row's position at tap time, which can differ from its
        // position when it was bound.
        mtMemListDTO.getStateInfo().onMemberClick(mtMemListDTO, getAdapterPosition());
    }
}
