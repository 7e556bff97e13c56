/*
 * Shows a bottom sheet for one meeting audience member, with a header (name, avatar, terminal
 * icon) and a list of four operations: rename, set as guest, toggle chat, and kick out. A single
 * Builder holds the meeting id, the member, the listener and the list position, and both the
 * dialog and every list row read from it. initData creates the adapter and close button, then
 * initViews fills the header and calls refreshItems, which needs that adapter to exist. Clicking a
 * row runs its operation and then dismisses the sheet; kick and rename open their own confirm
 * dialogs and call the server, guest goes to the listener, and chat goes out as an EventBus event.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pellalio.vcs.EzmItemDailogMtBinding
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.MeetingApiHelper
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.Models
import com.ys7.ezm.R
import com.ys7.ezm.event.MtChangeNicknameEvent
import com.ys7.ezm.event.MtChatSetsEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtSensitiveCheckResponseData
import com.ys7.ezm.http.response.bean.MtAudience
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import com.ys7.ezm.util.ToastUtils2

import org.greenrobot.eventbus.EventBus

/**
 * All state comes from the Builder, whose context is also the dialog's context; the kick-out path
 * casts the row's context to YsBaseActivity, so it must be such an activity.
 */
class MemberOpDialogAudience(private val builder: Builder) :
    BaseBottomSheetDialog(builder.context, R.style.ezmBottomDialogDimTrue) {

    /**
     * Each value becomes one list row and picks both that row's label and what its click does.
     */
    enum class OpType {
        KICKOUT,
        CHANGENAME,
        CHAT,
        SETGUEST
    }

    /**
     * Row data for one operation: the operation is the dto's data, and the Builder and dialog ride
     * along so a click can reach the member, the listener and dismiss.
     */
    class OpDto(type: OpType, val builder: Builder, val dialog: MemberOpDialogAudience) :
        BaseDto<OpType>(type)

    /**
     * Binds one operation row and wires its click; the same holder type serves all four
     * operations.
     */
    class OpHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
        BaseHolder<OpDto>(itemView, adapter) {

        private val binding = EzmItemDailogMtBinding.bind(itemView)
        /**
         * Rejoin flag sent with the kick request; only a change of the checkbox alters it, so a
         * box the user never touches sends true.
         */
        var canJoin = true

        /**
         * Sets the click action first and the label and colour second, both chosen by the same
         * OpType.
         */
        override fun setData(data: BaseDto<*>) {
            with(data as OpDto) {
                binding.tvOperation.setOnClickListener {
                    when(data.data) {
                        OpType.KICKOUT -> {
                            // Reset each time the kick dialog opens so a choice from an earlier
                            // opening does not carry over.
                            canJoin = true
                            // The nickname fills the format's placeholder; a null nickname is
                            // formatted by String.format as the text "null".
                            val message = String.format(
                                holderView.context.resources.getString(R.string.ys_mt_room_mem_manage_kick_out_format),
                                data.builder.audience?.account_nickname
                            )
                            val view = View.inflate(holderView.context, R.layout.ezm_layout_kickout, null)
                            view.findViewById<TextView>(R.id.tvContent).text = message
                            // The checkbox decides whether the kicked member may join again
                            view.findViewById<AppCompatCheckBox>(R.id.checkBox)
                                .setOnCheckedChangeListener { buttonView, isChecked ->
                                    canJoin = isChecked
                                }
                            // Cancel does nothing, and only confirm sends the kick request.
                            CommonDialog.CommonDialogBuilder(holderView.context)
                                .setCustomView(view)
                                .setNegativeButton(R.string.ezm_cancel, null)
                                .setPositiveButton(R.string.ezm_confirm,
                                    DialogInterface.OnClickListener { dialog, which ->
                                        (holderView.context as YsBaseActivity).showWaitingDialog()
                                        // The waiting dialog shown just before is dismissed on
                                        // both the error and the response path, so it never stays
                                        // up after a reply.
                                        MeetingApi.kickoutMember(
                                            data.builder.meetingId,
                                            data.builder.audience?.id,
                                            canJoin,
                                            object : YsCallback<BaseResponse<*>>() {
                                                override fun onError(e: Throwable) {
                                                    super.onError(e)
                                                    LoginErrorToaster.showLoginError(e);
                                                    (holderView.context as YsBaseActivity).dismissWaitingDialog()
                                                }

                                                override fun onNext(response: BaseResponse<*>) {
                                                    (holderView.context as YsBaseActivity).dismissWaitingDialog()
                                                    // On success the caller learns which list position
                                                    // was kicked; on failure the server's message is
                                                    // shown and nothing is reported to the listener.
                                                    if (response.succeed()) {
                                                        data.builder.listener?.onKicked(data.builder.position)
                                                    } else {
                                                        (holderView.context as YsBaseActivity).showToast(response.msg)
                                                    }

                                                }

                                            })
                                    }).show()
                        }
                        // Rename: an input dialog is prefilled with the current nickname, and the
                        // new name is checked by the server before it is applied.
                        OpType.CHANGENAME -> {
                            val view = View.inflate(
                                holderView.context,
                                R.layout.ezm_layout_dialog_input, null
                            )
                            val editText: EditText = view.findViewById(R.id.etInput)
                            val ivDelete: AppCompatImageView = view.findViewById(R.id.ivDelete)
                            // Only afterTextChanged does work: it keeps the clear icon visible
                            // exactly while there is text.
                            editText.addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(s: Editable) {
                                    ivDelete.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                                }

                                override fun beforeTextChanged(
                                    s: CharSequence,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }

                            })
                            ivDelete.setOnClickListener {
                                editText.setText("")
                            }
                            // Prefill, move the cursor to the end and focus the field so the user
                            // can edit at once.
                            editText.setText(data.builder.audience?.account_nickname)
                            editText.setSelection(editText.length())
                            editText.requestFocus()
                            val dialog = CommonDialog.CommonDialogBuilder(holderView.context)
                                .setCustomView(view)
                                .setTitle(R.string.ys_mt_room_mem_dialog_changename)
                                .setNegativeButton(R.string.ezm_cancel, null)
                                .setPositiveButton(R.string.ezm_confirm,
                                    DialogInterface.OnClickListener { dialog, which ->
                                        val newName = editText.text.toString().trim()
                                        // A name that is empty after trimming sends no request and
                                        // changes nothing.
                                        if (newName.isNotEmpty()) {
                                            // The name is applied only if this check succeeds and
                                            // reports it as not sensitive.
                                            MeetingApiHelper.checkSensitiveContent(
                                                newName,
                                                object:
                                                    YsCallback<BaseResponse<MtSensitiveCheckResponseData>>() {
                                                    override fun onNext(response: BaseResponse<MtSensitiveCheckResponseData>) {
                                                        if (response.succeed()) {
                                                            // Sensitive names only produce a tip; the member's
                                                            // nickname stays as it was.
                                                            if (response.data.IsSensitive) {
                                                                ToastUtils2.showMessage(
                                                                    holderView.context.getString(R.string.ys_change_name_sensitive_words_tips)
                                                                )
                                                            } else {
                                                                // The local model is updated first, then the event
                                                                // carries the member id and new name, then the
                                                                // listener gets the position so the caller can
                                                                // redraw that row.
                                                                data.builder.audience?.account_nickname = newName
                                                                EventBus.getDefault().post(
                                                                    MtChangeNicknameEvent(
                                                                        data.builder.audience?.id,
                                                                        newName
                                                                    )
                                                                )
                                                                data.builder.listener?.onNameChanged(data.builder.position)
                                                            }
                                                        } else {
                                                            ToastUtils2.showMessage(response.msg)
                                                        }
                                                    }

                                                    // Errors are shown through the login error toaster,
                                                    // and the nickname is left unchanged.
                                                    override fun onError(e: Throwable) {
                                                        super.onError(e)
                                                        LoginErrorToaster.showLoginError(e);
                                                    }

                                                })
                                        }
                                    })
                                .create()
                            // Forces the soft keyboard to open with the dialog; the window exists
                            // once create() has returned.
                            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                            dialog.show()
                        }
                        // Setting a guest is left entirely to the listener, which gets the member
                        // itself; the audience must be non-null here.
                        OpType.SETGUEST -> {
                            data.builder.listener?.onGuestChanged(
                                data.builder.audience!!,
                                data.builder.position
                            )
                        }
                        // Example: chat 0 becomes 1 and the event's flag is false; chat 1 (or any
                        // non-zero) becomes 0 and the flag is true. Only the local field and the
                        // event change here; no server call is made. With a null audience, allow
                        // is 0 and the assignment is skipped.
                        OpType.CHAT -> {
                            // Toggle the member's chat permission
                            val allow = if (data.builder.audience?.chat == 0) 1 else 0
                            data.builder.audience?.chat = allow
                            EventBus.getDefault().post(
                                MtChatSetsEvent(
                                    data.builder.audience?.id,
                                    allow == 0
                                )
                            )
                        }
                        else -> {
                        }
                    }
                    // Runs after every branch, including before the kick or rename results arrive.
                    data.dialog.dismiss()
                }
                // Kick out is shown in red, and the other three in the regular colour.
                when(data.data) {
                    OpType.KICKOUT -> {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_kick_out)
                        binding.tvOperation.setTextColor(holderView.context.resources.getColor(R.color.ezm_red))
                    }
                    OpType.CHANGENAME -> {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_changename)
                        binding.tvOperation.setTextColor(holderView.context.resources.getColor(R.color.ezm_c2))
                    }
                    OpType.SETGUEST -> {
                        binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_guest_set)
                        binding.tvOperation.setTextColor(holderView.context.resources.getColor(R.color.ezm_c2))
                    }
                    OpType.CHAT -> {
                        // The label follows the current chat value, so it reflects a toggle only
                        // when the rows are bound again.
                        if (data.builder.audience?.chat == 0) {
                            binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_chat_set)
                        } else {
                            binding.tvOperation.setText(R.string.ys_mt_room_mem_dialog_chat_set_allow)
                        }
                        binding.tvOperation.setTextColor(holderView.context.resources.getColor(R.color.ezm_c2))
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Created in initData; refreshItems needs it, so it must not run before initData.
     */
    private lateinit var mAdapter: BaseAdapter
    /**
     * Reused list of rows; it is cleared and refilled on each refresh rather than replaced.
     */
    private val items = mutableListOf<BaseDto<*>>()

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_member_op_audience
    }

    /**
     * Registers the single row style that maps OpDto to the item layout and OpHolder.
     */
    override fun initData() {
        mAdapter = BaseAdapter(
            builder.context, listOf(
                DtoStyle(OpDto::class, R.layout.ezm_item_dailog_mt, OpHolder::class)
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // The close button only dismisses the sheet, so the dismiss listener set in Builder.show
        // still fires.
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Requires a non-null audience; the header is built from it and the rows are filled last.
     */
    override fun initViews() {
        val nickname = builder.audience!!.account_nickname
        findViewById<TextView>(R.id.tvName).text = nickname
        // Clear any old image and show the nickname text as the fallback; Glide replaces it only
        // when the portrait URL is non-empty.
        findViewById<TextCircleImageView>(R.id.ivAvatar).setImageDrawable(null)
        findViewById<TextCircleImageView>(R.id.ivAvatar).setText(nickname)
        MeetingCopyUtil.getAudiencePortraitUrl(builder.audience).takeIf { !TextUtils.isEmpty(it) }
            ?.let {
                Glide.with(context)
                    .load(it)
                    .into(findViewById<TextCircleImageView>(R.id.ivAvatar))
            }
        // Android and iOS share the mobile icon, and PC, WebRTC, mini-program and Rooms each get
        // their own; any other or null type hides the icon.
        val type = builder.audience?.device_type
        if (type == Models.TerminalType.Terminal_Android.number || type == Models.TerminalType.Terminal_Ios.number) {
            findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_mobile)
        } else if (type == Models.TerminalType.Terminal_PC.number) {
            findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_pc)
        } else if (type == Models.TerminalType.Terminal_WebRTC.number) {
            findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_web)
        } else if (type == Models.TerminalType.Terminal_WX_Xcx.number) {
            findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_wechat)
        } else if (type == Models.TerminalType.Terminal_Rooms.number) {
            findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iconTerminal).setImageResource(R.drawable.ys_mt_svg_terminal_rooms)
        } else {
            findViewById<AppCompatImageView>(R.id.iconTerminal).visibility = View.GONE
        }

        refreshItems()
    }

    /**
     * Rebuilds the rows in a fixed order: rename, guest, chat, kick. Every row shares this
     * dialog's Builder, so labels read its current member state.
     */
    fun refreshItems() {
        items.clear()
        items.add(OpDto(OpType.CHANGENAME, builder, this))
        items.add(OpDto(OpType.SETGUEST, builder, this))
        items.add(OpDto(OpType.CHAT, builder, this))
        items.add(OpDto(OpType.KICKOUT, builder, this))
        mAdapter.update(items)
    }

    /**
     * The sheet takes only the height its content needs.
     */
    override fun isFullHeight(): Boolean {
        return false
    }

    /**
     * Left empty, so dismissing does no extra cleanup here.
     */
    override fun onDismissed() {

    }

    class Builder(val context: Context) {
        @JvmField var meetingId: String? = null
        @JvmField var audience: MtAudience? = null
        @JvmField var listener: OpListener? = null
        @JvmField var dismissListener: DialogInterface.OnDismissListener? = null
        /**
         * List position passed back to the listener; it stays -1 unless the caller sets it.
         */
        @JvmField var position = -1

        fun setMeetingId(meetingId: String?) = apply { this.meetingId = meetingId }
        fun setAudience(audience: MtAudience?) = apply { this.audience = audience }
        fun setListener(listener: OpListener?) = apply { this.listener = listener }
        fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?) = apply { this.dismissListener = dismissListener }
        fun setPosition(position: Int) = apply { this.position = position }

        /**
         * The dismiss listener is attached before show(), so it is in place for any dismissal,
         * including the one after each operation.
         */
        fun show(): MemberOpDialogAudience {
            val dialog = MemberOpDialogAudience(this)
            dialog.setOnDismissListener(dismissListener)
            dialog.show()
            return dialog
        }
    }

    /**
     * Callbacks to the screen that owns the member list; each one gets the Builder's position to
     * find the affected row.
     */
    interface OpListener {
        fun onNameChanged(position: Int)
        fun onKicked(position: Int)
        fun onGuestChanged(audience: MtAudience, position: Int)
    }
}
