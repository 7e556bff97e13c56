/*
 * Binds one pending raised-hand audience account to a row with refuse and agree buttons. setData
 * casts the generic item to AccountDto and fills the avatar, name and terminal icon. Refusing
 * posts a MtHandupHostCtrlEvent with false. Agreeing posts it with true, then calls
 * MeetingApi.setWebinarRole for the current room and reports failures by toast.
 */
package com.ys7.ezm.ui.adapter.room

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.AccountDto
import com.pellalio.vcs.ImageLoader
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.Models
import com.pellalio.vcs.TerminalInviteDialogBinding
import com.ys7.ezm.R
import com.ys7.ezm.event.MtHandupHostCtrlEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus

/**
 * MtWebinarAudienceHandupHolder -- 观众举手 待处理观众 vd
 *
 */
class MtWebinarAudienceHandupHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<AccountDto>(itemView, adapter) {

    //绑定viewBind
    private val binding = TerminalInviteDialogBinding.bind(itemView!!)

    //设置vd数据
    public override fun setData(data0: BaseDto<*>) {

        // The adapter must bind only AccountDto items to this holder; any other BaseDto makes this
        // cast throw ClassCastException.
        val data = data0 as AccountDto
        binding.ivAvatar.setImageDrawable(null)
        binding.ivAvatar.setText(data.data.nickname)
        binding.tvName.setText(data.data.nickname)
        val portrait = MeetingCopyUtil.getAccountPortraitUrl(data.data)
        if (!TextUtils.isEmpty(portrait)) {
            // Uses the holder view's context; the load is skipped for an empty URL, which leaves
            // the nickname text on a cleared avatar.
            ImageLoader.loadImage(holderView.context, portrait, binding.ivAvatar)
        }
        // Android and iOS share the mobile icon; any unlisted terminal type hides it.
        when (data.data.terminalType) {
            Models.TerminalType.Terminal_Android, Models.TerminalType.Terminal_Ios -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_mobile)
            }
            Models.TerminalType.Terminal_PC -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_pc)
            }
            Models.TerminalType.Terminal_WebRTC -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_web)
            }
            Models.TerminalType.Terminal_WX_Xcx -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_wechat)
            }
            Models.TerminalType.Terminal_Rooms -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_rooms)
            }
            else -> {
                binding.iconTerminal.visibility = View.GONE
            }
        }

        binding.btnRefuse.setOnClickListener {
            EventBus.getDefault().post(MtHandupHostCtrlEvent(data.data, false))
        }

        binding.btnAgree.setOnClickListener {
            // The room is read when the button is tapped, not at bind time; with no current room
            // the tap posts no event and sends no request.
            val room = RoomLiveData.room.value
            if (room != null){
                //同意观众上麦
                EventBus.getDefault().post(MtHandupHostCtrlEvent(data.data, true))
                // The event is posted before this request and is not undone if the request fails;
                // the request passes the room id, the account id and the role value 5.
                MeetingApi.setWebinarRole(
                    room.id,
                    data.data.id, 5,
                    object : YsCallback<BaseResponse<*>>() {
                        // Errors from the call go to the base callback first and are then shown
                        // through LoginErrorToaster.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            LoginErrorToaster.showLoginError(e)
                        }

                        override fun onNext(t: BaseResponse<*>) {
                            // A response that arrives but reports failure shows its msg; a
                            // successful one shows nothing.
                            if (!t.succeed()) {
                                ToastUtils2.showMessage(t.msg)
                            }
                        }

                    })
            }
        }
    }

}
