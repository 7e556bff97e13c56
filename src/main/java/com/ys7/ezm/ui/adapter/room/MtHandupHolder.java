/*
 * Shows one raised-hand request with an avatar and a formatted prompt. Taps on refuse or agree
 * become a MtHandupHostCtrlEvent posted on the default EventBus. Subscribers decide what the
 * answer does; the holder only reports which account it is and whether it was agreed. setData
 * stores the item that the click handler later reads.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.pellalio.vcs.HandupAccountItem;
import com.pellalio.vcs.MeetingCopyUtil;
import com.ys7.ezm.R;
import com.ys7.ezm.event.MtHandupHostCtrlEvent;
import com.ys7.ezm.ui.base.YsRvBaseHolder;
import com.ys7.ezm.ui.widget.TextCircleImageView;

import org.greenrobot.eventbus.EventBus;

public class MtHandupHolder extends YsRvBaseHolder<HandupAccountItem> {
    @BindView(R.id.ivAvatar)
    TextCircleImageView ivAvatar;
    @BindView(R.id.tvFormat)
    TextView tvFormat;
    private HandupAccountItem mtHandupDTO;

    public MtHandupHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(HandupAccountItem mtHandupDTO) {
        this.mtHandupDTO = mtHandupDTO;
        // Clearing Glide's target and the drawable first keeps a recycled row from showing the
        // previous requester's portrait when this one has none or loads late.
        Glide.with(context).clear(ivAvatar);
        ivAvatar.setImageDrawable(null);
        ivAvatar.setText(mtHandupDTO.getData().getNickname());
        String ivAvatarUrl = MeetingCopyUtil.getAccountPortraitUrl(mtHandupDTO.getData());
        if (!TextUtils.isEmpty(ivAvatarUrl)) {
            Glide.with(context).load(ivAvatarUrl).into(ivAvatar);
        }
        // The nickname fills the placeholder of the raise-hand format string resource.
        tvFormat.setText(String.format(context.getResources().getString(R.string.ys_mt_room_handup_format), mtHandupDTO.getData().getNickname()));
    }

    @OnClick({R.id.tvRefuse, R.id.tvAgree})
    public void onClick(View view) {
        int id = view.getId();
        // The event's boolean is false for refuse and true for agree. Any other view id posts
        // nothing.
        if (id == R.id.tvRefuse) {
            EventBus.getDefault().post(new MtHandupHostCtrlEvent(mtHandupDTO.getData(), false));
        } else if (id == R.id.tvAgree) {
            EventBus.getDefault().post(new MtHandupHostCtrlEvent(mtHandupDTO.getData(), true));
        }
    }
}
