/*
 * Shows one invited person of a room call with a status line and up to two buttons, and turns
 * button taps into server calls. setData picks the name, avatar and button labels from the waiting
 * account's status. onClick then reads the left button's label back to choose between cancelling
 * and deleting, so both methods must use the same strings. The right button calls the person again
 * under a new call id. onClick works on the ConferenceWaitingDto that setData last stored in
 * callingDTO.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.pellalio.vcs.ConferenceWaitingDto;
import com.pellalio.vcs.ReflectUtils;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.UiUtils;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.VcsServerUtil;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.ui.base.YsRvBaseHolder;
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.ui.widget.TextCircleImageView;
import com.ys7.ezm.util.CallStatusReporter;

import java.util.ArrayList;

public class MtCallingHolder extends YsRvBaseHolder<ConferenceWaitingDto> {
    @BindView(R2.id.ivAvatar)
    TextCircleImageView ivAvatar;
    @BindView(R2.id.tvName)
    TextView            tvName;
    @BindView(R2.id.tvStatus)
    TextView            tvStatus;
    @BindView(R2.id.btnLeft)
    Button              btnLeft;
    @BindView(R2.id.btnRight)
    Button              btnRight;

    public MtCallingHolder(View itemView, Context context) {
        super(itemView, context);
    }

    private ConferenceWaitingDto callingDTO;

    @Override
    public void setData(final ConferenceWaitingDto callingDTO) {
        this.callingDTO = callingDTO;
        // The same nickname is used for the avatar text and the name label.
        String nickname = RoomPresenterUtil.getWaitingDisplayNickname(callingDTO.getData());
        // The avatar is cleared and set to the nickname text before any load, so a recycled row
        // never shows the previous person's picture.
        Glide.with(context).clear(ivAvatar);
        ivAvatar.setImageDrawable(null);
        ivAvatar.setText(nickname);
        if (!TextUtils.isEmpty(callingDTO.getData().getPortrait())) {
            Glide.with(context).load(callingDTO.getData().getPortrait()).into(ivAvatar);
        }

        // A non-empty remark is passed as the keyword to highlight in red within the nickname.
        if (!TextUtils.isEmpty(callingDTO.getRemark())) {
            tvName.setText(UiUtils.highlightText(context.getResources().getColor(R.color.ezm_red), nickname, callingDTO.getRemark()));
        } else
            tvName.setText(nickname);

        // Waiting offers cancel only and Accepted offers no buttons. Invite offers delete and
        // call. Rejected, Timeout, Error, Busy and Canceled offer delete and retry. A status with
        // no case leaves the text and buttons as the previous bind set them.
        switch (callingDTO.getData().getStatus()) {
            case Waiting:
                tvStatus.setText(R.string.ys_mt_room_call_status_waiting);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setText(R.string.ys_mt_room_call_btn_cancel);
                btnRight.setVisibility(View.GONE);
                break;
            case Accepted:
                tvStatus.setText(R.string.ys_mt_room_call_status_accepted);
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                break;
            case Rejected:
                tvStatus.setText(R.string.ys_mt_room_call_status_rejected);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setText(R.string.ys_mt_room_call_btn_delete);
                btnRight.setText(R.string.ys_mt_room_call_btn_retry);
                btnRight.setVisibility(View.VISIBLE);
                break;
            case Timeout:
                tvStatus.setText(R.string.ys_mt_room_call_status_timeout);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setText(R.string.ys_mt_room_call_btn_delete);
                btnRight.setText(R.string.ys_mt_room_call_btn_retry);
                btnRight.setVisibility(View.VISIBLE);
                break;
            case Error:
                tvStatus.setText(R.string.ys_mt_room_call_status_error);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setText(R.string.ys_mt_room_call_btn_delete);
                btnRight.setText(R.string.ys_mt_room_call_btn_retry);
                btnRight.setVisibility(View.VISIBLE);
                break;
            case Busy:
                tvStatus.setText(R.string.ys_mt_room_call_status_busy);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setText(R.string.ys_mt_room_call_btn_delete);
                btnRight.setText(R.string.ys_mt_room_call_btn_retry);
                btnRight.setVisibility(View.VISIBLE);
                break;
            case Invite:
                tvStatus.setText(R.string.ys_mt_room_call_status_invited);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setText(R.string.ys_mt_room_call_btn_delete);
                btnRight.setText(R.string.ys_mt_room_call_btn_call);
                btnRight.setVisibility(View.VISIBLE);
                break;
            case Canceled:
                tvStatus.setText(R.string.ys_mt_room_call_status_canceled);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setText(R.string.ys_mt_room_call_btn_delete);
                btnRight.setText(R.string.ys_mt_room_call_btn_retry);
                btnRight.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick({R2.id.btnLeft, R2.id.btnRight})
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btnLeft) {
            // The action is chosen by label text. Only the cancel label, which Waiting sets, leads
            // here; any other left label counts as delete.
            if (TextUtils.equals(btnLeft.getText().toString(), context.getResources().getString(R.string.ys_mt_room_call_btn_cancel))) {
                // Cancelling does three things: it sends a cancel push through the SDK listener,
                // calls callCancelAccounts with a copy of the account marked Canceled, and reports
                // the Creator_Cancel call step.
                EzmSDK.getEzmListener().requestCancelCallPush(callingDTO.getData().getRoomNo(), callingDTO.getData().getId());
                VcsServer.getInstance().callCancelAccounts(callingDTO.getData().getRoomNo(), new ArrayList<Register.WaitingAccount>() {
                    {
                        add(callingDTO.getData().toBuilder().setStatus(Register.InviteStatus.Canceled).build());
                    }
                });
                new CallStatusReporter.Builder()
                        .setCallerAccountId(EzmHelper.getInstance().getAccountId())
                        .setRoomNo(callingDTO.getData().getRoomNo())
                        .setCalledAccountId(callingDTO.getData().getId())
                        .setStep(CallStatusReporter.CallStep.Creator_Cancel.getStep())
                        .build()
                        .sendCallStatus();
            } else {
                // Delete sends a RemoveAccount naming the logged-in account, this entry's call id
                // and the invited account as the target.
                VcsServer.getInstance().callRemoveAccounts(callingDTO.getData().getRoomNo(), new ArrayList<Register.RemoveAccount>() {
                    {
                        add(Register.RemoveAccount.newBuilder().setAccountId(EzmHelper.getInstance().getAccountData().account.id).setCallId(callingDTO.getData().getCallId()).setTargetId(callingDTO.getData().getId()).build());
                    }
                });
            }
        } else if (id == R.id.btnRight) {
            // Retry and call both place a new call under a freshly generated id.
            String callId = EzmSDK.randomUUID();
            // Give the existing waiting account the new call id before calling again
            try {
                // The stored account object is changed in place by reflection. If that fails, the
                // trace is printed and the call still goes out, because the builder copy below
                // sets the id itself; only the stored item keeps its old id.
                ReflectUtils.setField(callingDTO.getData(), "callId_", callId);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Sent with status Waiting so the invite starts again from the waiting state.
            VcsServerUtil.INSTANCE.callWaitingAccount(callingDTO.getData().getRoomNo(), callingDTO.getData().toBuilder().setStatus(Register.InviteStatus.Waiting).setCallId(callId).build());
            int type = 0;
            // Conference type 4 gives re-call type 3; every other conference type gives 0.
            if (callingDTO.getConference().type == 4)
                type = 3;
            EzmSDK.getEzmListener().onReCall(callingDTO.getData().getId(), callId, callingDTO.getConference(),type);
        }
    }
}
