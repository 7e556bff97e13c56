/*
 * Shows a bottom sheet for one meeting participant. Its header holds the participant's name,
 * avatar, terminal, role badges, network and device states. Below it is a list of actions that
 * depends on who is looking. Builder collects the target account, the ownerAccount whose role
 * grants host powers, and a set of flags; showDialog then constructs and shows the sheet. initData
 * creates the adapter that initViews and refreshOperations later fill, so it has to run first.
 * Each OpHolder labels its row by OpType and, on tap, posts an EventBus event, calls MeetingApi,
 * opens a confirmation dialog or calls the OpCallback, then dismisses the sheet.
 */
package com.ys7.ezm.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.AppSettings
import com.pellalio.vcs.EzmItemDailogMtBinding
import com.pellalio.vcs.MeetingApiHelper
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.Models
import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.Models.ConferenceRole
import com.pellalio.vcs.Models.DeviceState
import com.pellalio.vcs.Models.HandUpStatus
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.VcsEventLogger
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.Logger
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.event.MtChangeHostEvent
import com.ys7.ezm.event.MtChangeNicknameEvent
import com.ys7.ezm.event.MtChatSetsEvent
import com.ys7.ezm.event.MtHandDownEvent
import com.ys7.ezm.event.MtHandupHostCtrlEvent
import com.ys7.ezm.event.MtRecycleHostEvent
import com.ys7.ezm.event.MtSetUnionHostEvent
import com.ys7.ezm.event.MtToggleAudioEvent
import com.ys7.ezm.event.MtToggleSelfAudioEvent
import com.ys7.ezm.event.MtToggleVideoEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtSensitiveCheckResponseData
import com.ys7.ezm.strategy.SetsController
import com.ys7.ezm.ui.HybridActivity
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus

/**
 * Takes all of its inputs from the Builder. The builder's account and ownerAccount are
 * dereferenced with !! during setup and on taps, so both have to be set before the dialog is
 * shown.
 */
class MemberOpDialog(private val builder: Builder) :
    BaseBottomSheetDialog(builder.context, R.style.ezmBottomDialogDimTrue) {

    /**
     * Assigned in initData and used by initViews and refreshOperations, which throw if it is still
     * unset when they run.
     */
    private lateinit var mAdapter: BaseAdapter

    /**
     * Parsed once from the target account when the dialog is constructed. Only the waiting-room
     * decision in refreshOperations reads it, and a null result leaves that action out.
     */
    private val memberInfo = RoomPresenterUtil.parseExtendInfo(builder.account)
    /**
     * Shared list handed to the adapter. refreshOperations clears and refills it on each call, so
     * calling it again does not stack duplicate rows.
     */
    private val opItems = mutableListOf<BaseDto<*>>()

    override fun getLayoutId() = R.layout.ezm_ezviz_dialog_member_op

    /**
     * Exposed to Java callers under the name opBuilder instead of getBuilder.
     */
    @JvmName("opBuilder")
    fun getBuilder(): Builder = builder

    override fun initData() {
        // A single style maps every OpItem to the row layout and OpHolder, so the list may hold
        // nothing but OpItem entries.
        mAdapter = BaseAdapter(builder.context, listOf(DtoStyle(OpItem::class, R.layout.ezm_item_dailog_mt, OpHolder::class)))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // The close button only dismisses the sheet; no action is sent.
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { dismiss() }
    }

    override fun initViews() {
        // The target account must be set. isSelf compares its id with the signed-in account held
        // by EzmHelper.
        val account = builder.account!!
        val isSelf =
            TextUtils.equals(account.id, EzmHelper.getInstance().accountData.account.id)
        // Host powers come from ownerAccount's role: host is CR_Host and imHost is CR_UnionHost.
        // Any other role leaves both false, which gives the plain-member view.
        val host = builder.ownerAccount!!.role == Models.ConferenceRole.CR_Host
        val imHost = builder.ownerAccount!!.role == Models.ConferenceRole.CR_UnionHost

        val nickName = AccountBrief.getNickname(account.streamId)
        findViewById<TextView>(R.id.tvName).text = nickName
        // The avatar is cleared and given the nickname first, so a missing or empty portrait URL
        // still shows something. Glide replaces the image only when a URL exists.
        findViewById<TextCircleImageView>(R.id.ivAvatar).setImageDrawable(null)
        findViewById<TextCircleImageView>(R.id.ivAvatar).setText(nickName)
        val url = MeetingCopyUtil.getAccountPortraitUrl(account)
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(findViewById<TextCircleImageView>(R.id.ivAvatar))
        }
        // Mobile, PC, web, WeChat and room terminals each get their own icon; any other terminal
        // type hides the icon entirely.
        when (account.terminalType) {
            Models.TerminalType.Terminal_Android, Models.TerminalType.Terminal_Ios -> {
                findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_mobile)
            }

            Models.TerminalType.Terminal_PC -> {
                findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_pc)
            }

            Models.TerminalType.Terminal_WebRTC -> {
                findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_web)
            }

            Models.TerminalType.Terminal_WX_Xcx -> {
                findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_wechat)
            }

            Models.TerminalType.Terminal_Rooms -> {
                findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_rooms)
            }

            else -> findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.GONE
        }

        // The self badge appears only when the sheet was opened on the signed-in user's own
        // account.
        if (isSelf) {
            findViewById<TextView>(R.id.tvRoleSelf).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvRoleSelf).visibility = View.GONE
        }

        // The role badge follows the target's role, not the viewer's: host, union host, or hidden
        // for anyone else.
        if (account.role == Models.ConferenceRole.CR_Host) {
            findViewById<TextView>(R.id.tvRole).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRole).setText(R.string.ys_mt_room_mem_manage_role_host)
        } else if (account.role == Models.ConferenceRole.CR_UnionHost) {
            findViewById<TextView>(R.id.tvRole).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRole).setText(R.string.ys_mt_room_mem_manage_role_unionhost)
        } else {
            findViewById<TextView>(R.id.tvRole).visibility = View.GONE
        }

        // The external badge shows only when external is true and internal is false; both flags
        // true hides it.
        if (builder.external && !builder.internal) {
            findViewById<TextView>(R.id.tvRoleExternal).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvRoleExternal).visibility = View.GONE
        }

        // The phone number is shown only to a host or union host looking at an external member.
        // Every other case, including an empty number, writes an empty string.
        if ((imHost || host) && builder.external) {
            // 主持人视角 展示成员绑定的手机号
            val phoneNumber = builder.phoneNumber
            if (!phoneNumber.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvPhoneNumber).text = phoneNumber
            } else {
                findViewById<TextView>(R.id.tvPhoneNumber).text = ""
            }
        } else {
            findViewById<TextView>(R.id.tvPhoneNumber).text = ""
        }

        // The raised-hand icon shows only for HUS_LiftTheBan. That same status adds the HUS action
        // and changes what unmuting does.
        if (account.hus == Models.HandUpStatus.HUS_LiftTheBan) {
            findViewById<AppCompatImageView>(R.id.ivHandup).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ivHandup).visibility = View.GONE
        }

        // Levels 4 and up hide the signal icon. Below that, the icon's drawable level is set to
        // the value, so netLevel 2 selects drawable level 2.
        if (account.netLevel >= 4) {
            findViewById<AppCompatImageView>(R.id.ivLevel).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.ivLevel).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivLevel).drawable.level = account.netLevel
        }

        // The video and audio icons only tell DS_Active apart from every other state.
        if (account.videoState == Models.DeviceState.DS_Active) {
            findViewById<AppCompatImageView>(R.id.ivVideoState).setImageResource(R.drawable.ys_mt_svg_mem_video_on22_14dp)
        } else {
            findViewById<AppCompatImageView>(R.id.ivVideoState).setImageResource(R.drawable.ys_mt_svg_mem_video_off_22_17dp)
        }
        if (account.audioState == Models.DeviceState.DS_Active) {
            findViewById<AppCompatImageView>(R.id.ivAudioState).setImageResource(R.drawable.ys_mt_svg_mem_audio_on_14_18dp)
        } else {
            findViewById<AppCompatImageView>(R.id.ivAudioState).setImageResource(R.drawable.ys_mt_svg_mem_audio_off_16_18dp)
        }
        // The share icon reflects the builder's shareState flag, not any field of the account.
        findViewById<AppCompatImageView>(R.id.ivShareState).visibility =
            if (builder.shareState) View.VISIBLE else View.GONE

        // The title differs for hosts and union hosts versus everyone else.
        if (imHost || host) {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.ys_mt_room_mem_dialog_title)
        } else {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.ys_mt_room_mem_dialog_normal_title)
        }

        // 非主非主持
        if (!imHost && !host && !isSelf) {
            // 不可交互操作
            if (!builder.interactive) {
                // 举报
                if (!isSelf) {
                    // A non-host viewing someone else in a non-interactive sheet gets at most the
                    // report action. It is added only when SetsController.action exists and
                    // isHiXun() is false; otherwise the list stays empty and the adapter is never
                    // updated.
                    val action = SetsController.action
                    if (action != null && !action.isHiXun()) {
                        opItems.clear()
                        opItems.add(OpItem(OpType.REPORT, builder, this@MemberOpDialog))
                        mAdapter.update(opItems)
                    }
                }
            } else {
                // Interactive sheets use the same full calculation as hosts and one's own row.
                refreshOperations()
            }
        } else {
            // Hosts, union hosts and one's own row always get the full calculation.
            refreshOperations()
        }

        // Only certStatus 1 keeps the certification layout as the layout file declared it; any
        // other value hides it.
        val isCertification = (builder.account?.certStatus == 1)
        // 已认证时保持布局原有的可见性
        if (isCertification) {
            findViewById<View>(R.id.layout_cert).visibility
        } else {
            findViewById<View>(R.id.layout_cert).visibility = View.GONE
        }

        val ipArea = findViewById<TextView>(R.id.tv_ip_area)
        // A missing IP area shows as empty text.
        ipArea.setText(builder.account?.ipArea ?: "")
    }

    /**
     * Rebuilds the action list from the builder's current account and ownerAccount, so it can be
     * called again after either changes. Example: a host views a plain member with no raised hand,
     * video allowed, dismissible and audience enabled, and no waiting room is open. The result is
     * CHANGENAME, HOST, UNIONHOST, AUDIO, VIDEO, SETAUDIENCE, CHAT, REPORT, KICKOUT, with REPORT
     * present only if the SetsController check passes.
     */
    fun refreshOperations() {
        val account = builder.account!!
        val isSelf =
            TextUtils.equals(account.id, EzmHelper.getInstance().accountData.account.id)
        val host = builder.ownerAccount!!.role == Models.ConferenceRole.CR_Host
        val isUnionHost = builder.ownerAccount!!.role == Models.ConferenceRole.CR_UnionHost
        // 成员
        val isMember = account.role == Models.ConferenceRole.CR_Member

        val accountIsUnionHost = account.role == Models.ConferenceRole.CR_UnionHost

        opItems.clear()
        // Lowering a raised hand is offered to the participant themself and to hosts and union
        // hosts.
        if (account.hus == Models.HandUpStatus.HUS_LiftTheBan && (isSelf || host || isUnionHost)) {
            opItems.add(OpItem(OpType.HUS, builder, this@MemberOpDialog))
        }

        // 主持人操作
        // 改名
        if (isSelf || host || isUnionHost) {
            opItems.add(OpItem(OpType.CHANGENAME, builder, this@MemberOpDialog))
        }
        // 设置主持人
        if (!isSelf && (host || (account.role == Models.ConferenceRole.CR_Host && builder.interactive))) {
            if (builder.dismissible) {
                opItems.add(OpItem(OpType.HOST, builder, this@MemberOpDialog))
            }
        }
        // Only a CR_Host viewer can grant or revoke union host, and again only when dismissible is
        // true.
        if (host && !isSelf && builder.dismissible) {
            opItems.add(OpItem(OpType.UNIONHOST, builder, this@MemberOpDialog))
        }
        // 成员开关音频
        if (isSelf || host || (isUnionHost && isMember)) {
            opItems.add(OpItem(OpType.AUDIO, builder, this@MemberOpDialog))
        }
        Logger.log("builder.isAudioMode====" + builder.audioMode)

        // Video toggling is offered to the same viewers as audio, but is left out in audio mode or
        // when hidden is set.
        if (!builder.audioMode && (isSelf || host || (isUnionHost && isMember)) && !builder.hidden) {
            // 成员开关视频
            opItems.add(OpItem(OpType.VIDEO, builder, this@MemberOpDialog))
        }
        // 可以操作的，可以踢出，可以移动至等候区
        var personOps = false
        // personOps marks lists that end in KICKOUT. The report step below relies on it to insert
        // its row before that last entry.
        if (!isSelf && (host || isUnionHost) && isMember) {
            personOps = true
            // 移动至等候区
            val room = RoomLiveData.room.value
            // Waiting-room state is read from RoomLiveData; with no room value the move option is
            // skipped.
            if (room != null) {
                // member_type 0 is checked against the inside waiting-room state, and any other
                // member_type against the external one. For example, member_type 2 with
                // External_Open adds the row even when the inside room is closed.
                val in_open = (memberInfo?.member_type == 0) && RoomLiveData
                    .room.value!!.getInsideWaitingRoomState() == Models.InsideWaitingRoomState.Inside_Open
                val out_open = (memberInfo != null && memberInfo.member_type != 0) && RoomLiveData
                    .room.value!!.getExternalWaitingRoomState() == Models.ExternalWaitingRoomState.External_Open
                if (in_open || out_open) {
                    opItems.add(OpItem(OpType.WAITINGROOM, builder, this@MemberOpDialog))
                }
            }
            // 踢出成员
            opItems.add(OpItem(OpType.KICKOUT, builder, this@MemberOpDialog))
        } else if (!isSelf && host && accountIsUnionHost) {
            // 踢出成员 只允许管理员 踢出联席主持
            personOps = true
            opItems.add(OpItem(OpType.KICKOUT, builder, this@MemberOpDialog))
        }

        // 设置听众
        if (builder.audienceEnabled && (host || isUnionHost) && isMember) {
            // When KICKOUT is last, each insert at size - 1 lands just before it. So [.., KICKOUT]
            // becomes [.., SETAUDIENCE, KICKOUT] and then [.., SETAUDIENCE, CHAT, KICKOUT].
            if ((opItems[opItems.size - 1] as OpItem).data == OpType.KICKOUT) {
                opItems.add(opItems.size - 1, OpItem(OpType.SETAUDIENCE, builder, this@MemberOpDialog))
                opItems.add(opItems.size - 1, OpItem(OpType.CHAT, builder, this@MemberOpDialog))
            } else {
                opItems.add(OpItem(OpType.SETAUDIENCE, builder, this@MemberOpDialog))
                opItems.add(OpItem(OpType.CHAT, builder, this@MemberOpDialog))
            }
        }

        // 举报
        if (!isSelf) {
            val action = SetsController.action
            if (action != null && !action.isHiXun()) {
                if (personOps && opItems.size > 0) {
                    opItems.add(opItems.size - 1, OpItem(OpType.REPORT, builder, this@MemberOpDialog))
                } else {
                    opItems.add(OpItem(OpType.REPORT, builder, this@MemberOpDialog))
                }
            }
        }
        // Hands the adapter the shared list after every rebuild.
        mAdapter.update(opItems)
    }

    /**
     * Nothing is released here on dismissal; the builder's dismiss listener is attached in
     * showDialog instead.
     */
    override fun onDismissed() {
    }

    override fun isFullHeight(): Boolean {
        return false
    }

    /**
     * Each value is one row type, and OpHolder picks both the label and the tap action from it.
     */
    enum class OpType() {
        AUDIO,
        VIDEO,
        HUS,
        UNIONHOST,
        HOST,
        KICKOUT,
        CHANGENAME,
        WAITINGROOM,
        SETAUDIENCE,
        CHAT, //  设置聊天
        REPORT, // 举报
    }

    /**
     * Row model carrying the OpType as its data. It also copies the target's audio, video, hand-up
     * status and role at the moment refreshOperations built it, so later account changes reach a
     * row only after the list is rebuilt.
     */
    class OpItem(type: OpType, val builder: Builder, val dialog: MemberOpDialog) :
        BaseDto<OpType>(type) {
        /**
         * Mutable so a tap can record the new state on this row; the other copies stay fixed.
         */
        var audioState: DeviceState? = builder.account!!.audioState
        var videoState: DeviceState? = builder.account!!.videoState
        private val hus: HandUpStatus? = builder.account!!.hus
        val role: ConferenceRole? = builder.account!!.role
        /**
         * True when the row belongs to the signed-in account; it routes audio and hand-down taps
         * to the self events.
         */
        val self =
            TextUtils.equals(builder.account!!.id, EzmHelper.getInstance().accountData.account.id)
    }

    /**
     * Binds one action row. setData installs the tap handler first and then sets the label and
     * color for the item's OpType.
     */
    class OpHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
        BaseHolder<OpItem>(itemView, adapter) {
        /**
         * Reset to true on every kick-out click, and it follows the checkbox only after the box is
         * toggled. Its value when the user confirms is what MeetingApi.kickoutMember receives.
         */
        var canJoin = true
        private val binding = EzmItemDailogMtBinding.bind(itemView)

        /**
         * The click listener works on the item captured at bind time and runs the branch for its
         * OpType. It then always dismisses the member sheet, even when the branch only opened a
         * confirmation dialog built on the holder's or builder's context.
         */
        override fun setData(data: BaseDto<*>) {
            val t = data as OpItem
            binding.tvOperation.setOnClickListener {
                when (t.data) {
                    OpType.AUDIO -> {
                        // Own audio goes through MtToggleSelfAudioEvent with no check of the
                        // current state.
                        if (t.self) {
                            EventBus.getDefault().post(MtToggleSelfAudioEvent())
                        } else {
                            // Muting someone else stores DS_Disabled on the row. When a callback
                            // is set, it logs the silencing and calls onAudioStateChanged. It then
                            // posts MtToggleAudioEvent with DS_Disabled.
                            if (t.audioState == DeviceState.DS_Active) {
                                t.audioState = DeviceState.DS_Disabled
                                if (t.builder.callback != null) {
                                    VcsEventLogger.logMemberSilenced(
                                        RoomPresenterUtil.getDisplayNickname(
                                            t.builder.account
                                        )
                                    )
                                    t.builder.callback!!.onAudioStateChanged()
                                }
                                val ac = t.builder.account!!
                                EventBus.getDefault()
                                    .post(MtToggleAudioEvent(t.audioState, ac.id))
                            } else {
                                VcsEventLogger.logMemberUnsilenced(
                                    RoomPresenterUtil.getDisplayNickname(
                                        t.builder.account
                                    )
                                )
                                val ac = t.builder.account!!
                                // Unmuting a participant whose hand is raised posts
                                // MtHandupHostCtrlEvent with true instead of a plain toggle.
                                // Otherwise MtToggleAudioEvent asks for DS_Active.
                                if (ac.hus == HandUpStatus.HUS_LiftTheBan) {
                                    EventBus.getDefault().post(MtHandupHostCtrlEvent(ac, true))

                                } else {
                                    EventBus.getDefault()
                                        .post(
                                            MtToggleAudioEvent(
                                                DeviceState.DS_Active,
                                                ac.id
                                            )
                                        )
                                }
                            }
                        }
                    }

                    OpType.HUS -> {
                        // A participant lowers their own hand with MtHandDownEvent; for anyone
                        // else the host control event is posted with false.
                        if (t.self) {
                            EventBus.getDefault().post(MtHandDownEvent())
                        } else {
                            EventBus.getDefault()
                                .post(MtHandupHostCtrlEvent(t.builder.account, false))

                        }
                    }

                    OpType.VIDEO -> {
                        // Video has no self branch, so the same events are sent for one's own row.
                        // Turning video off also calls onAudioStateChanged when a callback is set.
                        if (t.videoState == DeviceState.DS_Active) {
                            t.videoState = DeviceState.DS_Disabled
                            if (t.builder.callback != null) {
                                t.builder.callback!!.onAudioStateChanged()
                            }
                            val ac = t.builder.account!!
                            EventBus.getDefault().post(MtToggleVideoEvent(false, ac.id))
                        } else {
                            val ac = t.builder.account!!
                            EventBus.getDefault().post(MtToggleVideoEvent(true, ac.id))
                        }
                    }

                    OpType.UNIONHOST -> {
                        // An existing union host is demoted at once; promotion goes through
                        // showSetUnionHostDialog for its version check.
                        if (t.role == ConferenceRole.CR_UnionHost) {
                            EventBus.getDefault().post(MtSetUnionHostEvent(t.builder.account, false))
                        } else {
                            showSetUnionHostDialog(t)
                        }
                    }

                    OpType.HOST -> {
                        // On the host's own row the tap recycles the host role; on anyone else it
                        // opens the transfer confirmation.
                        if (t.role == ConferenceRole.CR_Host) {
                            EventBus.getDefault().post(MtRecycleHostEvent())
                        } else {
                            showSetHostDialog(t)
                        }
                    }

                    OpType.KICKOUT -> {
                        canJoin = true
                        // The message is the kick-out format string filled with the target's
                        // nickname.
                        val str = holderView.context.resources.getString(
                            R.string.ys_mt_room_mem_manage_kick_out_format
                        )
                        val nickName = AccountBrief.getNickname(t.builder.account!!.streamId)
                        val message = String.format(str, nickName)
                        val view =
                            View.inflate(holderView.context, R.layout.ezm_layout_kickout, null)
                        view.findViewById<TextView>(R.id.tvContent).text = message
                        view.findViewById<AppCompatCheckBox>(R.id.checkBox)
                            .setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                                canJoin = isChecked
                            }
                        // Confirming casts the holder's context to YsBaseActivity for the waiting
                        // dialog and toasts, so this list must be shown inside such an activity.
                        CommonDialog.CommonDialogBuilder(holderView.context)
                            .setCustomView(view)
                            .setNegativeButton(R.string.ezm_cancel, null)
                            .setPositiveButton(
                                R.string.ezm_confirm
                            ) { dialog, which ->
                                (holderView.context as YsBaseActivity).showWaitingDialog()
                                // Sends the current canJoin value with the kick request. The
                                // waiting dialog closes on both error and response, and a response
                                // that did not succeed shows its msg.
                                MeetingApi.kickoutMember(
                                    t.builder.meetingId, t.builder.account!!.id, canJoin,
                                    object :
                                        YsCallback<BaseResponse<*>>() {
                                        override fun onError(e: Throwable) {
                                            super.onError(e)
                                            LoginErrorToaster.showLoginError(e)
                                            (holderView.context as YsBaseActivity).dismissWaitingDialog()
                                        }

                                        // Inside onNext the name t refers to the response, not to
                                        // the OpItem.
                                        override fun onNext(t: BaseResponse<*>) {
                                            (holderView.context as YsBaseActivity).dismissWaitingDialog()
                                            if (!t.succeed()) {
                                                (holderView.context as YsBaseActivity).showToast(t.msg)
                                            }
                                        }
                                    })
                            }.show()
                    }

                    OpType.CHANGENAME -> {
                        val view =
                            View.inflate(holderView.context, R.layout.ezm_layout_dialog_input, null)
                        // The delete icon tracks whether the field has text, and tapping it clears
                        // the field.
                        val editText = view.findViewById<EditText>(R.id.etInput)
                        val ivDelete = view.findViewById<AppCompatImageView>(R.id.ivDelete)
                        editText.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence,
                                start: Int,
                                count: Int,
                                after: Int,
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence,
                                start: Int,
                                before: Int,
                                count: Int,
                            ) {
                            }

                            override fun afterTextChanged(s: Editable) {
                                ivDelete.visibility =
                                    if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
                            }
                        })
                        ivDelete.setOnClickListener { editText.setText("") }
                        val nickName = AccountBrief.getNickname(t.builder.account!!.streamId)
                        // The field starts with the current nickname and the cursor at its end.
                        editText.setText(nickName)
                        editText.setSelection(editText.length())
                        editText.requestFocus()
                        val dialog: Dialog =
                            CommonDialog.CommonDialogBuilder(holderView.context).setCustomView(view)
                                .setTitle(R.string.ys_mt_room_mem_dialog_changename)
                                .setNegativeButton(R.string.ezm_cancel, null)
                                .setPositiveButton(
                                    R.string.ezm_confirm
                                ) { dialog, which ->
                                    val input = editText.text.toString().trim()
                                    // Trimmed input that is empty is ignored. Otherwise the name
                                    // goes through the sensitive-word check before
                                    // MtChangeNicknameEvent is posted. A sensitive result or a
                                    // failed check only shows a toast.
                                    if (input.isNotEmpty()) {
                                        MeetingApiHelper.checkSensitiveContent(
                                            input,
                                            object :
                                                YsCallback<BaseResponse<MtSensitiveCheckResponseData>>() {
                                                override fun onNext(response: BaseResponse<MtSensitiveCheckResponseData>) {
                                                    if (response.succeed()) {
                                                        if (response.data.IsSensitive) {
                                                            ToastUtils2.showMessage(holderView.context.getString(R.string.ys_change_name_sensitive_words_tips))
                                                        } else {
                                                            EventBus.getDefault()
                                                                .post(
                                                                    MtChangeNicknameEvent(
                                                                        t.builder.account!!.id,
                                                                        input
                                                                    )
                                                                )
                                                        }
                                                    } else {
                                                        ToastUtils2.showMessage(response.msg)
                                                    }
                                                }

                                                override fun onError(e: Throwable) {
                                                    super.onError(e)
                                                    LoginErrorToaster.showLoginError(e)
                                                }
                                            })
                                    }
                                }
                                .create()
                        val window = dialog.window

                        // Keeps the keyboard visible when the rename dialog opens. The window is
                        // read from the created dialog before show, so the mode applies from the
                        // first frame.
                        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                        dialog.show()
                    }

                    OpType.WAITINGROOM -> {
                        // 版本3以下先提示 《版本过低是否 移动至等候区》
                        val info = RoomPresenterUtil.parseExtendInfo(t.builder.account)
                        // A participant whose extend info reports a version below 3 gets a warning
                        // first. Null info, or version 3 and above, moves them straight away.
                        if (info != null && info.version < 3) {
                            CommonDialog.CommonDialogBuilder(t.builder.context)
                                .setTitle(R.string.ys_mt_room_mem_dialog_alert_version_title)
                                .setMessage(R.string.ys_mt_room_mem_dialog_alert_version_msg)
                                .setPositiveButton(R.string.ezm_confirm) { dialog, which ->
                                    MeetingApi.moveMembersToWaitingRoom(
                                        t.builder.meetingId, t.builder.account!!.id,
                                        object :
                                            YsCallback<BaseResponse<*>>() {
                                            // Failure responses show their msg; this path shows no
                                            // waiting dialog.
                                            override fun onNext(t: BaseResponse<*>) {
                                                if (!t.succeed()) {
                                                    (holderView.context as YsBaseActivity).showToast(
                                                        t.msg
                                                    )
                                                }
                                            }
                                        })
                                }.setNegativeButton(R.string.ezm_cancel, null).create().show()
                        } else {
                            MeetingApi.moveMembersToWaitingRoom(
                                t.builder.meetingId, t.builder.account!!.id,
                                object :
                                    YsCallback<BaseResponse<*>>() {
                                    override fun onNext(t: BaseResponse<*>) {
                                        if (!t.succeed()) {
                                            (holderView.context as YsBaseActivity).showToast(t.msg)
                                        }
                                    }
                                })
                        }
                    }

                    OpType.SETAUDIENCE -> {
                        // Audience conversion is left entirely to the callback; without one the
                        // tap only closes the sheet.
                        if (null != t.builder.callback) t.builder.callback!!.onAudienceSet(t.builder.account!!)
                    }

                    OpType.CHAT -> {
                        // Posts the opposite of the current chat state: active sends false, and
                        // anything else sends true.
                        val set = t.builder.account?.chatState == DeviceState.DS_Active
                        val streamId = t.builder.account?.id
                        EventBus.getDefault().post(MtChatSetsEvent(streamId, !set))
                    }

                    OpType.REPORT -> {
                        // Opens the report page in HybridActivity with a URL built from the
                        // meeting id and the target's id.
                        HybridActivity.start(
                            holderView.context,
                            AppSettings.buildReportUrl(
                                t.builder.meetingId,
                                t.builder.account!!.id,
                                ""
                            )
                        )
                    }
                }
                // Runs after every branch, so the sheet closes on each tap.
                t.dialog.dismiss()
            }
            // Label and color are set on each bind; only KICKOUT and WAITINGROOM use the red
            // color.
            when (t.data) {
                OpType.AUDIO -> {
                    // The audio label shows the close text while active and the open text
                    // otherwise, matching what a tap will do.
                    if (t.audioState == DeviceState.DS_Active) {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_manage_audio_close)
                    } else {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_manage_audio_open)
                    }
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_c2)
                    )
                }

                OpType.VIDEO -> {
                    // Like audio, the video label is chosen from the row's copied state, so it
                    // shows the action a tap will take.
                    if (t.videoState == DeviceState.DS_Active) {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_manage_camera_close)
                    } else {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_manage_camera_open)
                    }
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_c2)
                    )
                }

                OpType.HUS -> {
                    binding.tvOperation.setText(R.string.ys_mt_room_mem_manage_hand_down)
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_c2)
                    )
                }

                OpType.UNIONHOST -> {
                    if (t.role == ConferenceRole.CR_UnionHost) {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_unionhost_cancel)
                    } else {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_unionhost_set)
                    }
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_c2)
                    )
                }

                OpType.HOST -> {
                    if (t.role == ConferenceRole.CR_Host) {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_host_cancel)
                    } else {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_host_set)
                    }
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_c2)
                    )
                }

                OpType.KICKOUT -> {
                    binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_kick_out)
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_red)
                    )
                }

                OpType.CHANGENAME -> {
                    binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_changename)
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_c2)
                    )
                }

                OpType.WAITINGROOM -> {
                    binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_move_waiting)
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_red)
                    )
                }

                OpType.SETAUDIENCE -> {
                    binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_audience_set)
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_c2)
                    )
                }

                OpType.CHAT -> {
                    // The chat label follows the account's current chatState rather than a copy,
                    // as the tap handler does.
                    val chatState = t.builder.account?.chatState
                    if (chatState == DeviceState.DS_Active) {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_chat_set)
                    } else {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_chat_set_allow)
                    }
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_c2)
                    )
                }

                OpType.REPORT -> {
                    binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_report)
                    binding.tvOperation.setTextColor(
                        holderView.context.getResources().getColor(R.color.ezm_c2)
                    )
                }
            }
        }

        /**
         * Promotion to union host skips confirmation only when the target's extend info reports
         * version 3 or above. Missing info is treated like an older version and gets the alert.
         */
        private fun showSetUnionHostDialog(t: OpItem) {
            val info = RoomPresenterUtil.parseExtendInfo(t.builder.account)
            if (info != null && info.version >= 3) {
                EventBus.getDefault().post(MtSetUnionHostEvent(t.builder.account, true))
            } else {
                CommonDialog.CommonDialogBuilder(
                    t.builder.context
                ).setTitle(R.string.ys_mt_room_mem_manage_change_host_alert_title)
                    .setMessage(R.string.ys_mt_room_mem_manage_change_host_alert_msg2)
                    .setPositiveButton(R.string.ezm_confirm) { dialog, which ->
                        EventBus.getDefault().post(MtSetUnionHostEvent(t.builder.account, true))
                    }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .create()
                    .show()
            }
        }

        /**
         * Host transfer always asks for confirmation. Version 3 and above sees a message naming
         * the target; other or missing versions see a separate alert with its own confirm label.
         * Both paths post MtChangeHostEvent.
         */
        private fun showSetHostDialog(t: OpItem) {

            val info = RoomPresenterUtil.parseExtendInfo(t.builder.account)
            if (info != null && info.version >= 3) {
                val nickName = AccountBrief.getNickname(t.builder.account!!.streamId)
                val messageStr = String.format(
                    t.builder.context.resources.getString(
                        R.string.ys_mt_room_mem_manage_change_host_confirm_format
                    ), nickName
                )
                CommonDialog.CommonDialogBuilder(t.builder.context).setMessage(messageStr)
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setPositiveButton(
                        R.string.ezm_confirm
                    ) { dialog, which ->
                        EventBus.getDefault().post(MtChangeHostEvent(t.builder.account))
                    }.show()
            } else {
                CommonDialog.CommonDialogBuilder(t.builder.context)
                    .setTitle(R.string.ys_mt_room_mem_manage_change_host_alert_title)
                    .setMessage(R.string.ys_mt_room_mem_manage_change_host_alert_msg)
                    .setPositiveButton(R.string.ys_mt_room_mem_manage_change_host_alert_pos) { dialog, which ->
                        EventBus.getDefault().post(MtChangeHostEvent(t.builder.account))
                    }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .create()
                    .show()
            }
        }
    }

    /**
     * Lets the opener react to row actions. onAudioStateChanged fires after muting a participant
     * or turning their video off; onAudienceSet fires when the audience row is tapped.
     */
    interface OpCallback {
        fun onAudioStateChanged()
        fun onAudienceSet(account: Models.Account)
    }

    /**
     * Collects the sheet's inputs. Fields are public to Java, and each setter returns the builder
     * for chaining.
     */
    class Builder(val context: Context) {
        @JvmField var account: Account? = null
        @JvmField var ownerAccount: Account? = null
        /**
         * Shown only to hosts and union hosts, and only when external is set.
         */
        @JvmField var phoneNumber: String? = null
        /**
         * Gives non-host viewers the full action list on someone else's row and lets the host's
         * own row offer HOST.
         */
        @JvmField var interactive: Boolean = false
        /**
         * audioMode and hidden each remove the video row.
         */
        @JvmField var audioMode: Boolean = false
        @JvmField var shareState: Boolean = false
        @JvmField var hidden: Boolean = false
        /**
         * False removes the HOST and UNIONHOST rows.
         */
        @JvmField var dismissible: Boolean = true
        @JvmField var external: Boolean = false
        @JvmField var internal: Boolean = false
        /**
         * Adds the SETAUDIENCE and CHAT rows for hosts and union hosts viewing plain members.
         */
        @JvmField var audienceEnabled: Boolean = false
        /**
         * Used by the kick-out, waiting-room and report requests.
         */
        @JvmField var meetingId: String? = null
        @JvmField var onDismissListener: DialogInterface.OnDismissListener? = null
        @JvmField var callback: OpCallback? = null

        fun setAccount(account: Account?) = apply { this.account = account }
        fun setOwnerAccount(ownerAccount: Account?) = apply { this.ownerAccount = ownerAccount }
        fun setPhoneNumber(phoneNumber: String?) = apply { this.phoneNumber = phoneNumber }
        fun setInteractive(interactive: Boolean) = apply { this.interactive = interactive }
        fun setAudioMode(audioMode: Boolean) = apply { this.audioMode = audioMode }
        fun setShareState(shareState: Boolean) = apply { this.shareState = shareState }
        fun setHidden(hidden: Boolean) = apply { this.hidden = hidden }
        fun setDismissible(dismissible: Boolean) = apply { this.dismissible = dismissible }
        fun setExternal(external: Boolean) = apply { this.external = external }
        fun setInternal(internal: Boolean) = apply { this.internal = internal }
        fun setAudienceEnabled(audienceEnabled: Boolean) = apply { this.audienceEnabled = audienceEnabled }
        fun setMeetingId(meetingId: String?) = apply { this.meetingId = meetingId }
        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?) = apply { this.onDismissListener = onDismissListener }
        fun setCallback(callback: OpCallback?) = apply { this.callback = callback }
        fun getAccount() = account

        /**
         * Builds the sheet, attaches the stored dismiss listener and shows it. The returned
         * instance can be kept to call refreshOperations later.
         */
        fun showDialog(): MemberOpDialog {
            return MemberOpDialog(this).apply {
                setOnDismissListener(this@Builder.onDismissListener)
                show()
            }
        }
    }
}
