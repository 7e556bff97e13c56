/*
 * A "more" menu for the meeting room, shown as a popup window over a five-column grid of option
 * rows. On construction it inflates the layout and builds either the audience list or the host
 * list of ShareOptionsDto rows, whose order sets the grid order. Each row's callback calls the
 * presenter or opens a dialog or activity, and most of them then dismiss the popup. The chat,
 * record, pip and headphone rows are kept in fields so that later PopupController calls can change
 * their icon, title or flags and rebind them. setAnchor defers doShowAt, which sizes the window
 * from the decor view and the row count, syncs row state, and shows the popup at the bottom end.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.ChatListActivity
import com.ys7.ezm.ui.GroupChatActivity
import com.ys7.ezm.ui.RoomActivity
import com.ys7.ezm.ui.WebinarChatActivity
import com.ys7.ezm.ui.adapter.room.PopItemHolder
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import com.ys7.ezm.util.EzmPermissionItem
import com.ys7.ezm.util.ToastUtils2
import kotlin.math.min

class MtMorePopupWindow(
    private val context: Context,
    internal val presenter: ConferencePresenter,
    /**
     * 是否为观众，true则只展示观众可用的选项
     */
    private val audience: Boolean,
    private val pipCloseListener: PipCloseListener
) : PopupWindow(), PopupController {
    /**
     * Set only in the host list, so it stays null for audiences and the selected-state copy in
     * doShowAt does nothing for them.
     */
    private var chatItem: ShareOptionsDto? = null

    /**
     * Non-null only for hosts when video_record_enable is 1; otherwise show2, reset and hide
     * change nothing.
     */
    private var recordItem: ShareOptionsDto? = null
    /**
     * Always set for audiences; for hosts, only in view mode or in a webinar. refreshItems reads
     * it on every call.
     */
    private var pipItem: ShareOptionsDto? = null
    /**
     * Set in both lists; doShowAt swaps its icon and title from the mic state each time the popup
     * is shown.
     */
    private var headphoneItem: ShareOptionsDto? = null
    private lateinit var binding: RecyclerDialogBinding
    /**
     * Only ShareOptionsDto is registered, bound to the item layout through PopItemHolder, so every
     * row added in this class is of that type.
     */
    private val adapter =
        BaseAdapter(
            context, listOf(
                DtoStyle(
                    ShareOptionsDto::class,
                    R.layout.ys_mt_popup_more_item,
                    PopItemHolder::class
                )
            )
        )
    /**
     * Written by setFocusable2 and copied onto the chat row only when the next doShowAt runs, not
     * at once.
     */
    private var selected = false
    /**
     * Stays null until setOrientation is called, and is passed on as it is to the security
     * dialogs' setFullHeightFlag.
     */
    private var orientation: Int? = null

    /**
     * 最近一次显示时的锚点 View
     */
    var anchorView: View? = null
        /**
         * Assigned only inside the delayed doShowAt, so it is still null right after setAnchor
         * returns.
         */
        private set

    /**
     * The adapter gets its rows here, before any show, because calculateHeight reads adapter.data
     * when doShowAt runs.
     */
    init {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.ys_mt_popup_more, null)
        binding = RecyclerDialogBinding.bind(contentView)
        // A tap on the container dismisses after a 100 ms delay, while the cancel button dismisses
        // at once.
        binding.container.setOnClickListener { view: View -> dismissDelayed(view) }
        binding.recyclerView.adapter = adapter
        // The order in which rows are added here is the order of the grid, read left to right and
        // top to bottom.
        val dtos: MutableList<BaseDto<*>> = ArrayList()

        if (audience) {
            addAudienceItems(dtos)
        } else {
            addHostItems(dtos)
        }

        // The 5 columns must match the divisor in `calculateHeight`, or the computed window
        // height will not fit the rows.
        binding.recyclerView.layoutManager = GridLayoutManager(context, 5)
        adapter.update(dtos)
        setContentView(contentView)
        isOutsideTouchable = true
        isFocusable = true
        binding.cancelButton.setOnClickListener { view: View -> dismissOnClick(view) }
    }


    /**
     * Posts to the container's handler, so the dismiss runs on the UI thread 100 ms later.
     */
    private fun dismissDelayed(view: View) {
        binding.container.postDelayed({ dismissSelf() }, 100)
    }

    private fun dismissSelf() {
        dismiss()
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    /**
     * Host order: invite, view mode (non-webinar), security, chat, transcript and minutes
     * (ai_enable 1), pip (view mode or webinar), record (video_record_enable 1), beauty (SDK
     * flag), headphone, settings. A non-webinar room in view mode with every flag on gets 11 rows,
     * which fill three grid rows.
     */
    private fun addHostItems(dtos: MutableList<BaseDto<*>>) {
        /**
         * start 邀请入会
         */
        var dto =
            ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_mem_manage_invite))
                setIndex(R.drawable.ys_mt_svg_more_invite)
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        // A webinar in the Moa family app gets HikLinkShareDialog2, and a
                        // non-webinar in that app gets HikLinkShareDialog. Outside that app, both
                        // room kinds use ShareDialog2.
                        if (presenter.isWebinar()) {
                            if (MeetingCopyUtil.isMoaFamilyApp()) {
                                HikLinkShareDialog2(context, presenter).show()
                            } else {
                                ShareDialog2(context, presenter).show()
                            }
                        } else {
                            if (MeetingCopyUtil.isMoaFamilyApp()) {
                                HikLinkShareDialog(context, presenter).show()
                            } else {
                                ShareDialog2(context, presenter).show()
                            }
                        }
                        dismiss()
                    }
                })
            }
        dtos.add(ShareOptionsDto(dto))
        // 切换视图入口
        if (!presenter.isWebinar()) {
            dto = ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_more_switch_viewmode))
                setIndex(R.drawable.ys_mt_svg_more_viewmode)
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        ViewModeDialog(context, presenter).show()
                        dismiss()
                    }
                })
            }
            dtos.add(ShareOptionsDto(dto))
        }
        // end 邀请入会

        // start 安全設置
        dto = ShareOptionsDto.ShareOptions().apply {
            setTitle(context.resources.getString(R.string.ys_mt_room_more_safe_btn))
            setIndex(R.drawable.ys_mt_svg_more_safe)
            setCallback(object : ShareOptionsDto.OnActionListener {
                override fun onAction() {
                    // Here webinar is read from the conference type, not from
                    // presenter.isWebinar(). A null enterRoomData or conf counts as not a webinar
                    // and opens RoomSecurityDialog.
                    val isWebinar =
                        presenter.enterRoomData?.conf?.type == MtConference.TYPE_WEBINAR
                    if (isWebinar) {
                        val dialog = WebinarSecurityDialog(context, presenter)
                        dialog.setFullHeightFlag(orientation)
                        dialog.show()
                    } else {
                        val dialog = RoomSecurityDialog(context, presenter)
                        dialog.setFullHeightFlag(orientation)
                        dialog.show()
                    }
                    dismiss()
                }
            })
        }
        dtos.add(ShareOptionsDto(dto))
        // end 安全設置

        // start 聊天入口
        dto = ShareOptionsDto.ShareOptions().apply {
            setTitle(context.resources.getString(R.string.ys_mt_room_more_chat))
            setIndex(R.drawable.ys_mt_svg_more_chat)
            setCallback(object : ShareOptionsDto.OnActionListener {
                override fun onAction() {
                    // A webinar opens the webinar chat. Otherwise a host or union host with the
                    // waiting room open gets the chat list, and everyone else the group chat.
                    val isWebinar =
                        presenter.enterRoomData?.conf?.type == MtConference.TYPE_WEBINAR
                    if (isWebinar) {
                        WebinarChatActivity.start(context)
                    } else if (presenter.isHostOrUnionHost() && presenter.isWaitingRoomOpen()) {
                        ChatListActivity.start(context)
                    } else {
                        GroupChatActivity.start(context)
                    }
                    dismiss()
                }
            })
        }
        chatItem = ShareOptionsDto(dto)
        dtos.add(chatItem!!)
        // end 聊天入口

        // start 转写相关
        val enableTranscribe = presenter.enterRoomData!!.ai_enable
        // Only the value 1 adds the transcript and minutes rows; any other value, 0 included,
        // leaves both out.
        if (enableTranscribe == 1) {
            // 转写入口
            dto = ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_more_transmit))
                setIndex(getTransmitIcon())
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        presenter.openTranscript()
                        dismiss()
                    }
                })
                // Hidden whenever the MT app package is detected, the same check that picks the
                // 32dp icons.
                isHidden = useLargeIcons()
            }
            dtos.add(ShareOptionsDto(dto))
            // 会议纪要入口
            dto = ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_more_minutes))
                setIndex(getMinutesIcon())
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        presenter.openSummary()
                        dismiss()
                    }
                })
                isHidden = useLargeIcons()
            }
            dtos.add(ShareOptionsDto(dto))
        }
        // 查看画中画按钮
        if (AppSettings.isViewMode() || presenter.isWebinar()) {
            dto = ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_more_pic_in_pic_close))
                setIndex(R.drawable.ys_mt_svg_more_pip)
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        // Unlike most rows, this callback does not call dismiss, so the popup
                        // stays open after the tap.
                        pipCloseListener.onClick()
                    }
                })
            }
            pipItem = ShareOptionsDto(dto)
            dtos.add(pipItem!!)
        }
        // end 转写相关

        // start 录制相关
        if (presenter.enterRoomData?.video_record_enable == 1) {
            // start 录制入口
            dto = ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_more_record_off))
                setIndex(R.drawable.ys_mt_svg_record_off)
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        // A non-host gets a toast and the early return skips dismiss, so the popup
                        // stays open.
                        if (!presenter.isHostOrUnionHost()) {
                            ToastUtils2.showMessageRes(R.string.ys_mt_room_more_record_unauth)
                            return
                        }
                        // this@apply is the ShareOptions being built, so the lock flag read here
                        // is the row's own flag and not one on the listener.
                        val isLocked = this@apply.isLocked
                        if (isLocked) {
                            this@apply.isLocked = false
                            MmkvStore.putBoolean("KEY_SHOW_MCU_NEW", false)
                            recordItem?.let { adapter.notifyItemChanged(adapter.data.indexOf(it)) }
                        }
                        // The context must be a RoomActivity or this cast throws
                        // ClassCastException; the share state comes from its roomViewModel.
                        val shareState =
                            (context as RoomActivity).roomViewModel.state.value
                        // Null and OFF open the record prompt, ON the stop confirmation. Any other
                        // state skips both, but the popup is still dismissed.
                        if (shareState == null || shareState == CertStatusViewModel.ShareState.OFF) {
                            RoomRecordUi.showRoomDialog(context, presenter)
                        } else if (shareState == CertStatusViewModel.ShareState.ON) {
                            RoomRecordUi.showRecordStopConfirm(context, presenter)
                        }
                        dismiss()
                    }
                })
                // Set on the record row only; the other rows leave the checked flag unset.
                isChecked = true
                isHidden = useLargeIcons()
                // 是否展示开启录制新图标，为true展示新图标
                isLocked = if (MeetingCopyUtil.isMtAppPackage()) {
                    MmkvStore.getBoolean("KEY_SHOW_MCU_NEW", true)
                } else {
                    false
                }
            }
            recordItem = ShareOptionsDto(dto)
            dtos.add(recordItem!!)
            // end 录制入口
        }
        // end 录制相关

        // start 美颜入口
        if (EzmSDK.isBeautyEnable()) {
            dto = ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_more_beauty))
                setIndex(R.drawable.ys_mt_svg_more_beauty)
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        // The context must be an Activity. The popup is dismissed right after the
                        // request, so a grant later opens beauty settings through presenter while
                        // the popup is already gone.
                        PermissionRequester.requestPermission(context as Activity, EzmPermissionItem.CameraBeauty, CameraBeautyPermissionCallback(this@MtMorePopupWindow))
                        dismiss()
                    }
                })
            }
            dtos.add(ShareOptionsDto(dto))
        }
        // end 美颜入口

        // start 耳机入口
        dto = ShareOptionsDto.ShareOptions().apply {
            setTitle(context.resources.getString(R.string.ys_mt_room_more_headphone))
            setIndex(R.drawable.ys_mt_svg_headphone_on)
            setCallback(object : ShareOptionsDto.OnActionListener {
                override fun onAction() {
                    // Dismissed first, so the confirm dialog opens on the room screen without the
                    // popup over it.
                    dismiss()
                    // In channel state 1000 the user must confirm before `reconnectAudio`. Cancel
                    // does nothing.
                    if (presenter.videoCallView.micStateLevel == 1000) {
                        CommonDialog.CommonDialogBuilder(context)
                            .setTitle(R.string.ys_mt_room_mem_manage_audio_choose_title)
                            .setMessage(R.string.ys_mt_room_mem_manage_audio_choose_msg)
                            .setNegativeButton(R.string.ezm_cancel, null)
                            .setPositiveButton(R.string.ys_mt_room_mem_manage_audio_choose_pos
                            ) { dialog, id ->
                                presenter.reconnectAudio()
                            }
                            .create().show()
                    } else {
                        // Any other mic state disconnects audio right away, with no confirmation.
                        presenter.disconnectAudio()
                    }
                }
            })
        }
        headphoneItem = ShareOptionsDto(dto)
        dtos.add(headphoneItem!!)
        // end 耳机入口
        // 更多设置入口
        dto = ShareOptionsDto.ShareOptions().apply {
            setTitle(context.resources.getString(R.string.ys_mt_room_more_sets_btn))
            setIndex(R.drawable.ys_mt_svg_more_sets)
            setCallback(object : ShareOptionsDto.OnActionListener {
                override fun onAction() {
                    presenter.openSettings()
                    dismiss()
                }
            })
        }
        dtos.add(ShareOptionsDto(dto))
    }


    /**
     * Audience order: invite, transcript and minutes (ai_enable 1), pip, security, headphone,
     * settings. This gives 4 rows, or 6 with ai_enable 1, so one or two grid rows.
     */
    private fun addAudienceItems(dtos: MutableList<BaseDto<*>>) {

        /**
         * start 邀请入会
         */
        var dto: ShareOptionsDto.ShareOptions =
            ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_mem_manage_invite))
                setIndex(R.drawable.ys_mt_svg_more_invite)
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        if (presenter.isWebinar()) {
                            if (MeetingCopyUtil.isMoaFamilyApp()) {
                                HikLinkShareDialog2(context, presenter).show()
                            } else {
                                ShareDialog2(context, presenter).show()
                            }
                        } else {
                            if (MeetingCopyUtil.isMoaFamilyApp()) {
                                HikLinkShareDialog(context, presenter).show()
                            } else {
                                ShareDialog2(context, presenter).show()
                            }
                        }
                        dismiss()
                    }
                })
            }
        dtos.add(ShareOptionsDto(dto))
        // end 邀请入会

        // start 会议纪要入口
        val enableTranscribe = presenter.enterRoomData!!.ai_enable
        if (enableTranscribe == 1) {
            // 转写入口
            dto = ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_more_transmit))
                setIndex(getTransmitIcon())
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        presenter.openTranscript()
                        dismiss()
                    }
                })
                isHidden = useLargeIcons()
            }
            dtos.add(ShareOptionsDto(dto))
            // 会议纪要入口
            dto = ShareOptionsDto.ShareOptions().apply {
                setTitle(context.resources.getString(R.string.ys_mt_room_more_minutes))
                setIndex(getMinutesIcon())
                setCallback(object : ShareOptionsDto.OnActionListener {
                    override fun onAction() {
                        presenter.openSummary()
                        dismiss()
                    }
                })
                isHidden = useLargeIcons()
            }
            dtos.add(ShareOptionsDto(dto))
        }
        // end 会议纪要入口
        // 关闭画中画按钮
        dto = ShareOptionsDto.ShareOptions().apply {
            setTitle(context.resources.getString(R.string.ys_mt_room_more_pic_in_pic_close))
            setIndex(R.drawable.ys_mt_svg_more_pip)
            setCallback(object : ShareOptionsDto.OnActionListener {
                override fun onAction() {
                    // Audiences always have the pip row, and as in the host list its tap leaves
                    // the popup open.
                    pipCloseListener.onClick()
                }
            })
        }
        pipItem = ShareOptionsDto(dto)
        dtos.add(pipItem!!)
        // end 关闭画中画

        // start 安全設置
        dto = ShareOptionsDto.ShareOptions().apply {
            setTitle(context.resources.getString(R.string.ys_mt_room_more_safe_btn))
            setIndex(R.drawable.ys_mt_svg_more_safe)
            setCallback(object : ShareOptionsDto.OnActionListener {
                override fun onAction() {
                    val isWebinar =
                        presenter.enterRoomData?.conf?.type == MtConference.TYPE_WEBINAR
                    if (isWebinar) {
                        val dialog = WebinarSecurityDialog(context, presenter)
                        dialog.setFullHeightFlag(orientation)
                        dialog.show()
                    } else {
                        val dialog = RoomSecurityDialog(context, presenter)
                        dialog.setFullHeightFlag(orientation)
                        dialog.show()
                    }
                    dismiss()
                }
            })
        }
        dtos.add(ShareOptionsDto(dto))
        // end 安全設置

        // start 耳机入口
        dto = ShareOptionsDto.ShareOptions().apply {
            setTitle(context.resources.getString(R.string.ys_mt_room_more_headphone))
            setIndex(R.drawable.ys_mt_svg_headphone_on)
            setCallback(object : ShareOptionsDto.OnActionListener {
                override fun onAction() {
                    dismiss()
                    // The same rule as the host headphone row: state 1000 asks before
                    // reconnectAudio, and any other state disconnects at once.
                    if (presenter.videoCallView.micStateLevel == 1000) {
                        CommonDialog.CommonDialogBuilder(context)
                            .setTitle(R.string.ys_mt_room_mem_manage_audio_choose_title)
                            .setMessage(R.string.ys_mt_room_mem_manage_audio_choose_msg)
                            .setNegativeButton(R.string.ezm_cancel, null)
                            .setPositiveButton(R.string.ys_mt_room_mem_manage_audio_choose_pos
                            ) { dialog, id ->
                                presenter.reconnectAudio()
                            }
                            .create().show()
                    } else {
                        presenter.disconnectAudio()
                    }
                }
            })
        }
        headphoneItem = ShareOptionsDto(dto)
        dtos.add(headphoneItem!!)
        // end 耳机入口
        // 更多设置入口
        dto = ShareOptionsDto.ShareOptions().apply {
            setTitle(context.resources.getString(R.string.ys_mt_room_more_sets_btn))
            setIndex(R.drawable.ys_mt_svg_more_sets)
            setCallback(object : ShareOptionsDto.OnActionListener {
                override fun onAction() {
                    presenter.openSettings()
                    dismiss()
                }
            })
        }
        dtos.add(ShareOptionsDto(dto))
    }

    /**
     * 获取指定的转写图标
     */
    private fun getTransmitIcon(): Int {
        // The 32dp variant in the MT app package, otherwise the default icon; getMinutesIcon below
        // uses the same rule.
        return if (MeetingCopyUtil.isMtAppPackage()) R.drawable.ys_mt_svg_more_transmit_32dp else R.drawable.ys_mt_svg_more_transmit
    }

    /**
     * 获取指定的会议纪要图标
     */
    private fun getMinutesIcon(): Int {
        return if (MeetingCopyUtil.isMtAppPackage()) R.drawable.ys_mt_svg_more_minutes_32dp else R.drawable.ys_mt_svg_more_minutes
    }

    /**
     * 是否使用大图标
     */
    private fun useLargeIcons(): Boolean {
        // Returns true in the MT app package. The transcript, minutes and record rows copy this
        // into their hidden flag.
        return MeetingCopyUtil.isMtAppPackage()
    }

    /**
     * Showing is deferred 100 ms through `videoCallView`. Size and row state are computed when
     * the post runs, not at call time.
     */
    override fun setAnchor(view: View) {
        presenter.videoCallView.postDelayed({ doShowAt(view) }, 100)
    }

    /**
     * Runs only from the post in setAnchor, so every size and state read here is taken at that
     * time.
     */
    private fun doShowAt(view: View) {
        // The smaller decor side, so a 2400x1080 px decor gives a width of 1080 px in either
        // orientation.
        width = min(
            presenter.videoCallView.activity.window.decorView.width, presenter.videoCallView.activity.window.decorView.height
        )
        // The 66dp is added to the grid height. For example, 11 rows give 146 + 66 = 212dp before
        // conversion to pixels.
        height = UiUtils.dpToPx(context, calculateHeight() + 66f)

        Logger.d(
            "MtMorePopupWindow===show:width:${width} height:${height} calculateHeight():${calculateHeight() + 66f}"
        )
        anchorView = view

        // Copies the last setFocusable2 value onto the chat row; this does nothing for audiences,
        // whose chatItem is null.
        chatItem?.data?.isSelected = selected

        // The same state 1000 test as the headphone callbacks, so the icon and title shown match
        // what a tap will do.
        if (presenter.videoCallView.micStateLevel == 1000) {
            headphoneItem?.data?.index = R.drawable.ys_mt_svg_headphone_off
            headphoneItem?.data?.title = context.resources.getString(R.string.ys_mt_room_mem_manage_audio_disable)
        } else {
            headphoneItem?.data?.index = R.drawable.ys_mt_svg_headphone_on
            headphoneItem?.data?.title = context.resources.getString(R.string.ys_mt_room_more_headphone)
        }

        // Rows are rebound before showAtLocation, so the pip, chat and headphone changes made
        // above are visible on the first frame.
        refreshItems()
        // The view is used for its window token; the popup is placed at the bottom end of that
        // window with no offset.
        showAtLocation(view, Gravity.BOTTOM or Gravity.END, 0, 0)

        // Only hosts clear the room screen's remind dot (kept off in MMKV) once the popup was shown.
        if(!audience){
            presenter.videoCallView.hidePointFromManage()
        }
    }




    /**
     * Forwards to PopupWindow.setOnDismissListener, so the listener fires on every dismiss path,
     * row taps included.
     */
    override fun setOnDismissListener2(onDismissListener: OnDismissListener) {
        setOnDismissListener(onDismissListener)
    }


    /**
     * 每行 5 个、行高 70dp，不满一行时再补一行的高度
     */
    private fun calculateHeight(): Float {
        // Counts every entry in adapter.data and ignores the hidden flag. For example, 11 rows
        // give 2 full rows (140) plus a partial row (76), so 216; 10 rows give 140 + 6 = 146.
        val dataSize = adapter.data.size
        val rowCount = dataSize / 5
        val remainder = dataSize % 5
        val totalHeight =
            rowCount * 70
        val paddingHeight =
            if (remainder == 0) 6 else 76
        return (totalHeight + paddingHeight).toFloat()
    }


    /**
     * Enables or disables only the pip row; this needs a refresh (as in refreshItems) before the
     * grid shows it.
     */
    private fun enablePipItem() {
        pipItem?.data?.isEnabled = true
    }

    private fun disablePipItem() {
        pipItem?.data?.isEnabled = false
    }

    /**
     * Shows the "open" icon and title; this is called when presenter.isVideoOn() is false.
     */
    private fun setPipOpenState() {
        pipItem?.data?.index = R.drawable.ezm_bg_selector_pip_on
        pipItem?.data?.title = context.resources.getString(R.string.ys_mt_room_more_pic_in_pic_open)
    }

    /**
     * Shows the "close" icon and title, the same title the row starts with, though with a
     * different icon from the one it was built with.
     */
    private fun setPipCloseState() {
        pipItem?.data?.index = R.drawable.ezm_bg_selector_pip_off
        pipItem?.data?.title = context.resources.getString(R.string.ys_mt_room_more_pic_in_pic_close)
    }

    /**
     * The pip title and icon follow `isVideoOn`, while enabled follows `isSharing`. All rows
     * are rebound, and this is a no-op on pip when `pipItem` is null.
     */
    override fun refreshItems() {
        if (presenter.isVideoOn()) {
            setPipCloseState()
        } else {
            setPipOpenState()
        }

        if (presenter.isSharing()) {
            disablePipItem()
        } else {
            enablePipItem()
        }
        // Rebinds the whole grid, so it also shows changes made to other rows since their last
        // bind.
        adapter.notifyDataSetChanged()
    }

    /**
     * Stores the flag only: it does not change the PopupWindow's own focusable state, and it
     * reaches the chat row at the next doShowAt.
     */
    override fun setFocusable2(focusable: Boolean) {
        this.selected = focusable
    }


    /**
     * Read when a security dialog is opened, so a value set after the popup is shown still applies
     * to that dialog.
     */
    override fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    /**
     * Shows the record row as "on" with its layout not expanded; show2, reset and hide differ only
     * in icon, title and the expanded flag.
     */
    override fun show2() {
        recordItem?.data?.index = R.drawable.ys_mt_svg_record_on
        recordItem?.data?.title = context.resources.getString(R.string.ys_mt_room_more_record_on)
        // 取消正在录制中布局
        recordItem?.data?.isExpanded = false
        // 刷新 item 展示
        recordItem?.let { adapter.notifyItemChanged(adapter.data.indexOf(it)) }
    }

    /**
     * Puts the record row back to its built state: the "off" icon and title, not expanded.
     */
    override fun reset() {
        recordItem?.data?.index = R.drawable.ys_mt_svg_record_off
        recordItem?.data?.title = context.resources.getString(R.string.ys_mt_room_more_record_off)
        // 取消正在录制中布局
        recordItem?.data?.isExpanded = false
        // 刷新 item 展示
        recordItem?.let { adapter.notifyItemChanged(adapter.data.indexOf(it)) }
    }

    /**
     * The one record state that expands the row's layout, with the loading icon and "opening"
     * title.
     */
    override fun hide() {
        recordItem?.data?.index = R.drawable.ezm_record_loading
        recordItem?.data?.title =
            context.resources.getString(R.string.ys_mt_room_more_record_opening)
        // 展示正在录制中布局
        recordItem?.data?.isExpanded = true
        // 刷新 item 展示
        recordItem?.let { adapter.notifyItemChanged(adapter.data.indexOf(it)) }
    }

    /**
     * Row callbacks call dismiss() from inside anonymous listeners, and the calls resolve to this
     * override, which goes straight to PopupWindow.
     */
    override fun dismiss() {
        super.dismiss()
    }

    /**
     * Invoked only by the pip rows; unlike most rows, they leave dismissing to this listener.
     */
    fun interface PipCloseListener {
        fun onClick()
    }

}

// ShareOptions keeps plain Kotlin properties; these give the rows built above their setter and
// is-prefixed names.
private fun ShareOptionsDto.ShareOptions.setTitle(title: String?) { this.title = title }
private fun ShareOptionsDto.ShareOptions.setIndex(index: Int) { this.index = index }
private fun ShareOptionsDto.ShareOptions.setCallback(callback: ShareOptionsDto.OnActionListener?) { this.callback = callback }
/**
 * These is-prefixed views read and write the ShareOptions fields directly, so a change is seen by
 * the adapter only after a notify call.
 */
private var ShareOptionsDto.ShareOptions.isHidden: Boolean get() = hidden; set(value) { hidden = value }
private var ShareOptionsDto.ShareOptions.isLocked: Boolean get() = locked; set(value) { locked = value }
private var ShareOptionsDto.ShareOptions.isChecked: Boolean get() = checked; set(value) { checked = value }
private var ShareOptionsDto.ShareOptions.isSelected: Boolean get() = selected; set(value) { selected = value }
private var ShareOptionsDto.ShareOptions.isEnabled: Boolean get() = enabled; set(value) { enabled = value }
private var ShareOptionsDto.ShareOptions.isExpanded: Boolean get() = expanded; set(value) { expanded = value }
