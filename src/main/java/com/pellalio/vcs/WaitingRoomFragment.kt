/*
 * Shows the members waiting to enter a room as a list with bulk refuse and agree actions. initView
 * builds the adapter and wires the two buttons, then initData fills dtoList from
 * WaitingRoomPresenter, wrapping each entry with the room id and personal flag read from the
 * arguments. After that, EventBus events delivered on the main thread keep dtoList and the adapter
 * in step. Entering the room or leaving the waiting room removes a row, entering the waiting room
 * appends one, and a state event updates a row in place. The bottom action bar is visible only
 * while dtoList holds at least one row.
 */
package com.pellalio.vcs

import android.os.Bundle
import android.view.View
import com.ys7.ezm.R
import com.ys7.ezm.event.MtMemberEnterEvent
import com.ys7.ezm.event.MtWaitingRoomEnterEvent
import com.ys7.ezm.event.MtWaitingRoomEnterStateEvent
import com.ys7.ezm.event.MtWaitingRoomExitEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.ui.adapter.manage.WaitingItemHolder
import com.ys7.ezm.ui.base.YsBaseAdapter
import com.ys7.ezm.ui.base.YsBaseDto
import com.ys7.ezm.ui.base.YsBaseFragment
import com.ys7.ezm.ui.base.YsDtoStyle
import com.ys7.ezm.ui.presenter.WaitingRoomPresenter
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.util.ToastUtils2
import kotlinx.android.synthetic.main.ys_mt_room_tab_waiting_room.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaitingRoomFragment : YsBaseFragment() {

    /**
     * Read from the arguments in initData, so they stay null and false until it has run.
     */
    private var roomId: String? = null
    private var isPersonal: Boolean = false

    companion object {
        /**
         * Stores the room id and personal flag under the keys initData reads back.
         */
        fun newInstance(roomId: String, isPersonalConf: Boolean): WaitingRoomFragment {
            return WaitingRoomFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_ROOM_ID", roomId)
                    putBoolean("EXTRA_IS_PERSONAL", isPersonalConf)
                }
            }
        }
    }

    /**
     * Assigned only in initView; any use before that, including from initData or an event handler,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: YsBaseAdapter
    /**
     * Every entry is a ConferenceInviteDto whose data is an AccountSlot; the handlers below cast
     * on that basis and match rows by account id.
     */
    private val dtoList = mutableListOf<YsBaseDto<*>>()

    override fun provideLayoutId(): Int = R.layout.ys_mt_room_tab_waiting_room

    override fun initView() {
        adapter = YsBaseAdapter(
            requireActivity(),
            listOf(YsDtoStyle(
                ConferenceInviteDto::class.java,
                R.layout.ys_mt_item_room_manage_waiting,
                WaitingItemHolder::class.java
            ))
        )
        recyclerView.adapter = adapter

        tvOpRefuseAll.setOnClickListener { onRefuseAllClick() }
        tvOpAgreeAll.setOnClickListener { onAgreeAllClick() }
    }

    override fun initData() {
        roomId = arguments?.getString("EXTRA_ROOM_ID")
        // getBoolean already defaults to false; the elvis covers a null arguments bundle.
        isPersonal = arguments?.getBoolean("EXTRA_IS_PERSONAL", false) ?: false
        val list = WaitingRoomPresenter.getWaitingMembers()
        list.forEach { acc -> dtoList.add(ConferenceInviteDto(acc, roomId, isPersonal)) }
        adapter.update(dtoList)
        // Hides the bar at once when nobody is waiting.
        updateBottomVisibility()
    }

    private fun updateWaitingState(account: Models.Account, waitingRoomState: Int) {
        // Unlike removal, this does not stop at the first match: every row with the account id
        // gets the new state written into its slot's position field and is redrawn.
        dtoList.forEachIndexed { index, dto ->
            val conferenceInviteDto = dto as ConferenceInviteDto
            val waitingAccount = conferenceInviteDto.data as AccountSlot
            if (waitingAccount.account.id == account.id) {
                waitingAccount.position = waitingRoomState
                adapter.notifyItemChanged(index)
            }
        }
    }

    private fun removeMemberById(id: String) {
        // -1 means no match, so an id not in the list is ignored; only the first matching row is
        // removed, and the list shrinks before the adapter is told the index.
        var removeIndex = -1
        for ((index, dto) in dtoList.withIndex()) {
            val member = (dto as ConferenceInviteDto).data as AccountSlot
            if (member.account.id == id) {
                removeIndex = index
                break
            }
        }
        if (removeIndex != -1) {
            dtoList.removeAt(removeIndex)
            adapter.onItemDelete(removeIndex)
            updateBottomVisibility()
        }
    }

    /**
     * 添加等待中成员
     */
    private fun addWaitingMember(account: Models.Account) {
        // An account already listed is ignored, so a repeated enter event does not add a second
        // row.
        dtoList.forEach { item ->
            val dto = item as ConferenceInviteDto
            if ((dto.data as AccountSlot).account.id == account.id)
                return
        }
        // New rows go at the end; e.g. with three rows the adapter is told of an insert at index
        // 3.
        val dto = ConferenceInviteDto(AccountSlot(account), roomId, isPersonal)
        dtoList.add(dto)
        adapter.onItemAdd(dtoList.size - 1)
        updateBottomVisibility()
    }

    private fun updateBottomVisibility() {
        llBottom.visibility = if (dtoList.size > 0) View.VISIBLE else View.GONE
    }

    /**
     * Entering the meeting and leaving the waiting room both end in the same removal by account
     * id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberEnterEvent) {
        val account = event.account
        removeMemberById(account.id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomExitEvent) {
        val account = event.account
        removeMemberById(account.id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomEnterEvent) {
        val account = event.account
        addWaitingMember(account)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomEnterStateEvent) {
        val account = event.account
        updateWaitingState(account, event.waitingRoomState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun registerEventBus(): Boolean =
        true

    /**
     * 全部拒绝
     */
    private fun onRefuseAllClick() {
        // Only the positive button leads to onRefuseAllConfirm; the request is not sent before the
        // user confirms.
        CommonDialog.CommonDialogBuilder(requireContext())
            .setTitle(R.string.ys_mt_room_mem_waiting_op_refuse_all)
            .setMessage(R.string.ys_mt_room_mem_waiting_op_refuse_all_tip)
            .setPositiveButton(R.string.ys_mt_room_mem_waiting_op_refuse_all_btn) { _, _ ->
                onRefuseAllConfirm()
            }
            .setNegativeButton(R.string.ezm_cancel, null)
            .setKeepShowingOnButtonClick(false)
            .create().show()
    }

    private fun onRefuseAllConfirm() {
        // The progress dialog is dismissed on both error and response. dtoList is not edited here,
        // so rows change only through the event handlers; a failed response shows the server's
        // message and a success shows a generic success toast.
        showWaitingDialogCompat()
        MeetingApi.refuseWaiting(roomId, "", object : YsCallback<BaseResponse<*>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                dismissWaitingDialog()
                LoginErrorToaster.showLoginError(e)
            }

            override fun onNext(t: BaseResponse<*>) {
                dismissWaitingDialog()
                if (!t.succeed()) {
                    ToastUtils2.showMessage(t.msg)
                } else {
                    ToastUtils2.showMessageRes(R.string.ezm_success)
                }
            }

        })
    }

    /**
     * 全部同意
     */
    private fun onAgreeAllClick() {
        // Same confirm flow as refuse-all, ending in onAgreeAllConfirm.
        CommonDialog.CommonDialogBuilder(requireContext())
            .setTitle(R.string.ys_mt_room_mem_waiting_op_agree_all)
            .setMessage(R.string.ys_mt_room_mem_waiting_op_agree_all_tip)
            .setPositiveButton(R.string.ys_mt_room_mem_waiting_op_agree_all_btn) { _, _ ->
                onAgreeAllConfirm()
            }
            .setNegativeButton(R.string.ezm_cancel, null)
            .setKeepShowingOnButtonClick(false)
            .create().show()
    }

    private fun onAgreeAllConfirm() {
        // Mirrors onRefuseAllConfirm but calls MeetingApi.agreeWaiting, and likewise leaves the
        // list to the event handlers.
        showWaitingDialogCompat()
        MeetingApi.agreeWaiting(roomId, "", object : YsCallback<BaseResponse<*>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                dismissWaitingDialog()
                LoginErrorToaster.showLoginError(e)
            }

            override fun onNext(t: BaseResponse<*>) {
                dismissWaitingDialog()
                if (!t.succeed()) {
                    ToastUtils2.showMessage(t.msg)
                } else {
                    ToastUtils2.showMessageRes(R.string.ezm_success)
                }
            }

        })
    }
}
