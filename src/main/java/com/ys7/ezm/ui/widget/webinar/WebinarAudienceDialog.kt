/*
 * Full-height bottom sheet that lists the webinar audience under a header for the signed-in
 * account (name, avatar, terminal icon) and keeps that list current. initData creates the adapter
 * and wires the buttons, and initViews then fills the header and the shared items list through
 * that adapter, so the adapter must exist first or the safe calls drop the update. initViews also
 * starts RoomLiveData observers, which onDismissed removes. Main-thread EventBus handlers change
 * items in place and report the changed positions to the adapter. Each MemberItem row carries one
 * shared click handler that opens MemberOpDialog; its audience action calls
 * MeetingApi.setWebinarRole.
 */
package com.ys7.ezm.ui.widget.webinar

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.AccountItemDto2
import com.pellalio.vcs.ImageLoader
import com.pellalio.vcs.ItemClickListener
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MeetingApiHelper
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.MemberItem
import com.pellalio.vcs.Models
import com.pellalio.vcs.PlaceholderDto
import com.pellalio.vcs.ConferencePresenter
import com.pellalio.vcs.RoomLiveData
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.event.MtAccountNotifyEvent
import com.ys7.ezm.event.MtChangeNicknameEvent
import com.ys7.ezm.event.MtMemberEnterEvent
import com.ys7.ezm.event.MtMemberExitEvent
import com.ys7.ezm.event.MtSensitiveChangeEvent
import com.ys7.ezm.event.MtShareEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtSensitiveCheckResponseData
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.base.YsBaseAdapter
import com.ys7.ezm.ui.base.YsBaseDto
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.MemberOpDialog
import com.ys7.ezm.ui.widget.MemberSearchDialog
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.TextCircleImageView
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebinarAudienceDialog(val ctx: Context, val presenter: ConferencePresenter) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimFalse) {

    /**
     * Created in initData; every use goes through ?. so calls made before then do nothing.
     */
    private var adapter: YsBaseAdapter? = null
    /**
     * Backing list for the adapter: the handlers below change it and then report positions to the
     * adapter, so an index here is used directly as an adapter position.
     */
    private val items: MutableList<YsBaseDto<*>> = ArrayList()

    // Id of the account currently sharing, null when nobody shares
    private var sharingAccountId: String? = null

    /**
     * One handler instance is shared by every MemberItem row, including rows added later by
     * MtMemberEnterEvent.
     */
    private val memberClickHandler = MemberClickHandler()

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_member_manage_layout_webinar_audience
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    override fun isFullHeight(): Boolean {
        return true
    }

    override fun initData() {
        findViewById<View>(R.id.llSearch).setOnClickListener { v: View? ->
            val dlg = MemberSearchDialog(ctx, presenter)
            dlg.scope = MemberSearchDialog.SearchScope.GUEST_FOR_AUDIENCE
            dlg.show()
        }

        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { v: View? -> dismiss() }

        adapter = YsBaseAdapter(ctx, AudienceDtoStyles())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        (findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as DefaultItemAnimator).supportsChangeAnimations =
            false

        findViewById<AppCompatImageView>(R.id.ivEdit).setOnClickListener { v: View? -> showChangeNameDialog() }
    }

    /**
     * Fills the self header from presenter.selfAccount, builds the rows, then subscribes to the
     * room counters.
     */
    override fun initViews() {
        (findViewById<View>(R.id.tvNameSelf) as TextView).text =
            AccountBrief.getNickname(presenter.selfAccount.streamId)
        (findViewById<View>(R.id.ivAvatar) as TextCircleImageView).setText(
            AccountBrief.getNickname(
                presenter.selfAccount.streamId
            )
        )

        // The portrait is loaded only for a non-empty URL; otherwise the avatar keeps the nickname
        // text set just above.
        if (MeetingCopyUtil.getAccountPortraitUrl(presenter.selfAccount).length > 0) {
            ImageLoader.loadImage(
                ctx,
                MeetingCopyUtil.getAccountPortraitUrl(presenter.selfAccount),
                findViewById<View>(R.id.ivAvatar) as TextCircleImageView
            )
        }

        // Android and iOS share the mobile icon, and any terminal type not listed hides the icon.
        when (presenter.selfAccount.terminalType) {
            Models.TerminalType.Terminal_Android, Models.TerminalType.Terminal_Ios -> {
                findViewById<View>(R.id.iconTerminal).visibility = View.VISIBLE
                (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_mobile)
            }

            Models.TerminalType.Terminal_PC -> {
                findViewById<View>(R.id.iconTerminal).visibility = View.VISIBLE
                (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_pc)
            }

            Models.TerminalType.Terminal_WebRTC -> {
                findViewById<View>(R.id.iconTerminal).visibility = View.VISIBLE
                (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_web)
            }

            Models.TerminalType.Terminal_WX_Xcx -> {
                findViewById<View>(R.id.iconTerminal).visibility = View.VISIBLE
                (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_wechat)
            }

            Models.TerminalType.Terminal_Rooms -> {
                findViewById<View>(R.id.iconTerminal).visibility = View.VISIBLE
                (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_rooms)
            }

            else -> {
                findViewById<View>(R.id.iconTerminal).visibility = View.GONE
            }
        }

        // The sharing id starts from presenter.sharerId, and a row is selected when its
        // account id equals that value.
        sharingAccountId = presenter.sharerId
        // Rows keep presenter.accountList order here; the host-first placement applies only to
        // members added later in the MtMemberEnterEvent handler.
        if (presenter.accountList.isNotEmpty()) {
            for (account in presenter.accountList) {
                val member = MemberItem(account, memberClickHandler)
                member.isSelected = presenter.sharerId == account.id
                items.add(member)
            }
        }

        // An empty list gets a single placeholder row so the empty layout is drawn, and
        // updateSearchVisibility then hides the search bar.
        if (items.isEmpty()) {
            items.add(PlaceholderDto())
        }
        adapter?.update(items)

        updateSearchVisibility()
        val liveData = RoomLiveData
        // The observers are bound to the hosting activity's lifecycle, so ctx must be a
        // YsBaseActivity (and a LifecycleOwner), or these casts throw.
        liveData.memberCount.observe((ctx as YsBaseActivity), titleObserver)
        liveData.handUpCount.observe((ctx as LifecycleOwner), remainCountObserver)
        liveData.nickname.observe((ctx as LifecycleOwner), selfNameObserver)
    }

    /**
     * The observers live on the activity's lifecycle, not the sheet's, so without these removals
     * they would keep updating this sheet's views after it is dismissed.
     */
    override fun onDismissed() {
        val liveData = RoomLiveData
        liveData.memberCount.removeObserver(titleObserver)
        liveData.handUpCount.removeObserver(remainCountObserver)
        liveData.nickname.removeObserver(selfNameObserver)
    }

    /**
     * The search bar shows only when the first item is a real row: [PlaceholderDto] gives GONE,
     * [MemberItem, ...] gives VISIBLE, and an empty list gives GONE.
     */
    private fun updateSearchVisibility() {
        if (items.isNotEmpty() && items[0] is PlaceholderDto) {
            findViewById<View>(R.id.llSearch).visibility = View.GONE
        } else if (items.isNotEmpty()) {
            findViewById<View>(R.id.llSearch).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.llSearch).visibility = View.GONE
        }
    }

    /**
     * Opens a rename dialog for the signed-in account. It checks the new name on the server before
     * posting it.
     */
    private fun showChangeNameDialog() {
        val root = View.inflate(ctx, R.layout.ezm_layout_dialog_input, null)
        val etInput = root.findViewById<EditText>(R.id.etInput)
        val ivClear = root.findViewById<AppCompatImageView>(R.id.ivDelete)
        // The watcher is added before setText below, so the clear icon already shows when the
        // current nickname is non-empty.
        etInput.addTextChangedListener(ClearIconWatcher(ivClear))
        ivClear.setOnClickListener { v: View? -> etInput.setText("") }
        etInput.setText(AccountBrief.getNickname(presenter.selfAccount.streamId))
        // Puts the cursor after the prefilled name so typing appends to it.
        etInput.setSelection(etInput.length())
        etInput.requestFocus()

        val dlg: Dialog = CommonDialog.CommonDialogBuilder(ctx)
            .setCustomView(root)
            .setTitle(R.string.ys_mt_room_mem_dialog_changename)
            .setNegativeButton(R.string.ezm_cancel, null as DialogInterface.OnClickListener?)
            .setPositiveButton(
                R.string.ezm_confirm,
                DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                    val nickname = etInput.text.toString().trim()
                    // A name that is blank after trimming is ignored without a request or message.
                    if (nickname.isNotEmpty()) {
                        // The rename event is posted and the header text changed only when the
                        // check succeeds and reports the name as not sensitive; a failed response
                        // shows its msg instead.
                        MeetingApiHelper.checkSensitiveContent(
                            nickname,
                            object : YsCallback<BaseResponse<MtSensitiveCheckResponseData?>>() {
                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    LoginErrorToaster.showLoginError(e)
                                }

                                override fun onNext(response: BaseResponse<MtSensitiveCheckResponseData?>) {
                                    if (response.succeed()) {
                                        if (response.data!!.IsSensitive) {
                                            ToastUtils2.showMessage(ctx.getString(R.string.ys_change_name_sensitive_words_tips))
                                        } else {
                                            // The header is set directly here, and
                                            // selfNameObserver also overwrites it with any later
                                            // non-empty nickname from RoomLiveData.
                                            EventBus.getDefault().post(
                                                MtChangeNicknameEvent(
                                                    presenter.selfAccount.id,
                                                    nickname
                                                )
                                            )
                                            (findViewById<View>(R.id.tvNameSelf) as TextView).text =
                                                nickname
                                        }
                                    } else {
                                        ToastUtils2.showMessage(response.msg)
                                    }
                                }

                            })
                    }
                }).create()
        val window = dlg.getWindow()
        // Forces the keyboard open together with the dialog, matching the requestFocus on the
        // input above.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dlg.show()
    }

    /**
     * Builds a fresh MemberOpDialog for each click from the clicked MemberItem and the presenter's
     * current room, share and audio state.
     */
    private inner class MemberClickHandler : ItemClickListener {
        override fun onItemClick(member: MemberItem, position: Int) {
            var dialog: MemberOpDialog? = null

            val builder = MemberOpDialog.Builder(ctx)
            builder.setAccount(member.data)
            builder.setDismissible(member.isInnerMember)
            builder.setExternal(member.isOuterMember)
            builder.setPhoneNumber(member.mobile)
            builder.setOwnerAccount(presenter.selfAccount)
            builder.setMeetingId(presenter.enterRoomData.room.id)
            builder.setInteractive(false)
            builder.setAudioMode(presenter.isAudioModeEnabled)
            // Share state is true when this member's id equals presenter.sharerId. Hidden is
            // true whenever any value is set there.
            builder.setShareState(TextUtils.equals(presenter.sharerId, member.data.id))
            builder.setHidden(!TextUtils.isEmpty(presenter.sharerId))
            builder.setAudienceEnabled(true)
            // The callback finds the clicked row again by identity, as rows may move meanwhile.
            builder.setCallback(MemberOpCallback(member))
            builder.setOnDismissListener(DialogInterface.OnDismissListener { dialog1: DialogInterface? -> dialog = null })
            dialog = builder.showDialog()
        }

        private inner class MemberOpCallback(private val item: MemberItem) :
            MemberOpDialog.OpCallback {

            /**
             * Looks the row up by identity at call time; if the member has left and the row is
             * gone, the index is -1 and nothing is refreshed.
             */
            override fun onAudioStateChanged() {
                val current = items.indexOfFirst { it === item }
                if (current >= 0) {
                    adapter?.notifyItemChanged(current)
                }
            }

            /**
             * Only the waiting dialog and, on failure, a toast react to the result; items is not
             * changed here.
             */
            override fun onAudienceSet(account: Models.Account) {
                (ctx as YsBaseActivity).showWaitingDialog()
                MeetingApi.setWebinarRole(
                    presenter.enterRoomData.room.id,
                    account.id,
                    6,
                    OperationCallback()
                )
            }

            /**
             * Every outcome closes the waiting dialog opened in onAudienceSet, and a
             * non-successful response also shows its msg as a toast.
             */
            private inner class OperationCallback :
                YsCallback<BaseResponse<*>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    (ctx as YsBaseActivity).dismissWaitingDialog()
                }

                override fun onNext(responseBodyResponse: BaseResponse<*>) {
                    (ctx as YsBaseActivity).dismissWaitingDialog()
                    if (!responseBodyResponse.succeed()) {
                        (ctx as YsBaseActivity).showToast(responseBodyResponse.msg)
                    }
                }
            }
        }
    }

    /**
     * The emitted member count is ignored: the title always uses presenter.accountList.size, so if
     * memberCount emits 10 while accountList holds 4, the title shows 4.
     */
    private val titleObserver = Observer { integer: Int? -> updateAudienceTitle(integer) }

    private fun updateAudienceTitle(integer: Int?) {
        (findViewById<View>(R.id.tvTitle) as TextView).text =
            ctx.getString(R.string.ys_mt_room_mem_manage_title_webinar_audience2, presenter.accountList.size)
    }

    private val remainCountObserver = Observer { integer: Int -> updateRemainCount(integer) }

    /**
     * A handUpCount of 0 or 1 clears the text. A larger count is shown minus one, so 5 displays 4.
     */
    private fun updateRemainCount(integer: Int) {
        if (integer <= 1) {
            (findViewById<View>(R.id.tvAudienceRemain) as TextView).text = ""
        } else {
            (findViewById<View>(R.id.tvAudienceRemain) as TextView).text =
                ctx.getString(
                    R.string.ys_mt_room_mem_manage_webinar_audience_num_format,
                    integer - 1
                )
        }
    }

    private val selfNameObserver = Observer { s: String? -> updateSelfName(s) }

    /**
     * A null or empty nickname leaves the current header text as it is.
     */
    private fun updateSelfName(s: String?) {
        if (!s.isNullOrEmpty()) {
            (findViewById<View>(R.id.tvNameSelf) as TextView).text = s
        }
    }

    /**
     * Updates the first row whose streamId matches the event's account. The nickname comes from
     * AccountBrief rather than from the event, and a row whose tracked fields all match is left
     * untouched to avoid a needless rebind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        Logger.d("onMessageEvent===MtAccountNotifyEvent[" + event.account.nickname + "]")
        for (i in items.indices) {
            if (items[i] is MemberItem) {
                val member = items[i] as MemberItem
                if (event.account.streamId == member.data.streamId) {
                    val nickname = AccountBrief.getNickname(event.account.streamId)
                    // For example, if only audioState differs, the check fails, the fields are
                    // copied and row i is refreshed. If all six fields match, the loop stops
                    // without a refresh.
                    if (event.account.audioState == member.audioState
                            && event.account.videoState == member.videoState
                            && event.account.netLevel == member.netLevel
                            && event.account.hus == member.handUpStatus
                            && event.account.role == member.role
                            && TextUtils.equals(nickname, member.nickname)
                    ) {
                        break
                    }

                    member.setData(event.account)
                    member.audioState = event.account.audioState
                    member.videoState = event.account.videoState
                    member.netLevel = event.account.netLevel
                    member.handUpStatus = event.account.hus
                    member.nickname = nickname
                    member.role = event.account.role

                    adapter?.notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * Handles only two changes: a set sharer becoming empty clears the selected row, and an empty
     * sharer becoming set selects the row whose id matches. sharingAccountId is updated only when
     * such a row is found, so a sharer not in the list leaves it null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtShareEvent) {
        if (TextUtils.isEmpty(event.sharingAccountId) && !TextUtils.isEmpty(sharingAccountId)) {
            for (i in items.indices) {
                if (items[i] is MemberItem) {
                    val member = items[i] as MemberItem
                    if (member.isSelected) {
                        this.sharingAccountId = null
                        member.isSelected = false
                        adapter?.notifyItemChanged(i)
                        break
                    }
                }
            }
        } else if (!TextUtils.isEmpty(event.sharingAccountId) && TextUtils.isEmpty(this.sharingAccountId)) {
            for (i in items.indices) {
                if (items[i] is MemberItem) {
                    val member = items[i] as MemberItem
                    if (TextUtils.equals(member.data.id, event.sharingAccountId)) {
                        this.sharingAccountId = event.sharingAccountId
                        member.isSelected = true
                        adapter?.notifyItemChanged(i)
                        break
                    }
                }
            }
        }
    }

    /**
     * Removes the first row whose streamId matches. When that leaves the list empty, a placeholder
     * is added and the whole list is pushed; the search bar is rechecked in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberExitEvent) {
        var pos = -1
        for (i in items.indices) {
            if (items[i] is MemberItem) {
                val member = items[i] as MemberItem
                if (member.data.streamId == event.streamId) {
                    pos = i
                    break
                }
            }
        }

        if (pos > -1) {
            items.removeAt(pos)
            adapter?.notifyItemRemoved(pos)
            if (items.isEmpty()) {
                items.add(PlaceholderDto())
                adapter?.update(items)
            }
        }

        updateSearchVisibility()
    }

    /**
     * Adds a joining account as a row, or treats an already listed streamId as an account update,
     * so the same member is never listed twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberEnterEvent) {
        Logger.d("onMessageEvent===MtMemberEnterEvent[" + event.account.nickname + "]")
        for (dto in items) {
            if (dto is MemberItem) {
                val member = dto
                if (member.streamId == event.account.streamId) {
                    onMessageEvent(MtAccountNotifyEvent(event.account))
                    return
                }
            }
        }

        // A lone placeholder is removed first so the new member does not sit beside the
        // empty-state row.
        if (items.size == 1 && items[0] is PlaceholderDto) {
            items.clear()
            adapter?.notifyItemRemoved(0)
        }

        // True when the list was empty before the add. For example, [PlaceholderDto] is cleared,
        // so update is true and the add uses notifyDataSetChanged instead of an insert at a
        // position.
        val update = items.isEmpty()
        // Hosts and union hosts are inserted at the top, and every other role is appended at the
        // end.
        if (event.account.role == Models.ConferenceRole.CR_Host || event.account.role == Models.ConferenceRole.CR_UnionHost) {
            val member = MemberItem(event.account, memberClickHandler)
            member.isSelected = presenter.sharerId == event.account.id
            items.add(0, member)
            if (update) {
                adapter?.notifyDataSetChanged()
            } else {
                adapter?.notifyItemInserted(0)
            }
        } else {
            val member = MemberItem(event.account, memberClickHandler)
            member.isSelected = presenter.sharerId == event.account.id
            items.add(member)
            if (update) {
                adapter?.notifyDataSetChanged()
            } else {
                adapter?.notifyItemInserted(items.size - 1)
            }
        }

        updateSearchVisibility()
    }

    /**
     * Only items that are AccountItemDto2 refetch their nickname, and then the whole list is
     * pushed again, so every visible name is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtSensitiveChangeEvent?) {
        for (member in items) {
            if (member is AccountItemDto2) {
                member.fetchNickname()
            }
        }

        adapter?.update(items)
    }
}
