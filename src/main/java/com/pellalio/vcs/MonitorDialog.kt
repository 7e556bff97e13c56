/*
 * A bottom-sheet dialog that shows live conference monitoring figures: local send stats, a
 * per-stream receive table, volume levels, average loss, recording state and screen-share stats.
 * Callers push values in through the public set and update methods. The send and receive updates
 * do nothing while the dialog is hidden. Receive rows are built on first sight of a linkid by a
 * posted runnable and cached in rows, and later updates rewrite the same cells by child index.
 * initViews attaches three LiveData observers to the hosting activity and onDismissed detaches
 * them, while sharingType limits fps and bitrate updates to ST_Desktop.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.entity.MtRecvInfo
import com.ys7.ezm.entity.MtUploadInfo
import com.ys7.ezm.entity.SharePicInfo
import com.ys7.ezm.ui.RoomActivity
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.util.ToastUtils2
import kotlinx.android.synthetic.main.ys_mt_dialog_monitor.*
import kotlin.math.abs
import kotlin.math.min

/**
 * 监控信息
 */
class MonitorDialog(private val ctx: Context, private val presenter: ConferencePresenter) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimFalse) {
    /**
     * Written by setDownLevel without touching any view; only updateDownLevel also renders it.
     */
    private var downLevel = 0// 下行音量
    /**
     * Written by setAvgLost without touching any view; only updateAvgLost renders it, with two
     * decimals.
     */
    private var avgLost = 0f
    /**
     * Null until updateSharingType runs, and refreshFps and updateShareStats do nothing unless it
     * is ST_Desktop.
     */
    private var sharingType: Models.SharingType? = null // 共享类型
    private val inflater = LayoutInflater.from(ctx)
    /**
     * One instance shared by every receive row: full width, content height.
     */
    private val tableParams = TableLayout.LayoutParams().apply { // 布局参数
        width = TableLayout.LayoutParams.MATCH_PARENT
        height = TableLayout.LayoutParams.WRAP_CONTENT
    }
    /**
     * All receive cells are given this one object, and addRecvRow overwrites its width and height
     * from tvNicknameRow before building each row.
     */
    private val cellParams = TableRow.LayoutParams() // 单元格布局参数
    /**
     * Receive rows keyed by linkid, so updateRecvInfo finds a row without scanning the table and
     * addRecvRow can skip a linkid it already has.
     */
    private val rows = SparseArray<TableRow>()

    fun setDownLevel(level: Int) {
        downLevel = level
    }

    fun setAvgLost(value: Float) {
        avgLost = value
    }

    // 根据观察者模式绑定录制状态UI
    private val recordStateObserver = Observer<CertStatusViewModel.ShareState> {
        updateRecordState(it)
    }

    /**
     * A null state is shown the same way as OFF, and only ON makes the stop button visible.
     */
    private fun updateRecordState(state: CertStatusViewModel.ShareState?) {
        if (state == null) {
            tvRecordState.setText(R.string.ys_mt_room_more_record_disable)
            tvRecordStop.visibility = View.GONE
        } else {
            when (state) {
                CertStatusViewModel.ShareState.OFF -> {
                    tvRecordState.setText(R.string.ys_mt_room_more_record_disable)
                    tvRecordStop.visibility = View.GONE
                }
                CertStatusViewModel.ShareState.ON -> {
                    tvRecordState.setText(R.string.ys_mt_room_more_record_enable)
                    tvRecordStop.visibility = View.VISIBLE
                    // Set again on each ON update; the new listener replaces the previous one.
                    tvRecordStop.setOnClickListener {  onRecordStopClick(it) }
                }
                CertStatusViewModel.ShareState.LOADING -> {
                    tvRecordState.setText(R.string.ys_mt_room_more_record_opening)
                    tvRecordStop.visibility = View.GONE
                }
            }
        }
    }

    private fun onRecordStopClick(view: View) {
        // Non-hosts only get a toast.
        if (!presenter.isHostOrUnionHost) {
            ToastUtils2.showMessageRes(R.string.ys_mt_room_more_record_unauth)
            return
        }
        // Re-reads the state from the RoomActivity's roomViewModel before opening the confirm
        // dialog, so nothing opens unless recording is still ON; ctx must be a RoomActivity or the
        // cast throws.
        if ((ctx as RoomActivity).roomViewModel.state.value == CertStatusViewModel.ShareState.ON) {
            RoomRecordUi.showRecordStopConfirm(ctx, presenter)
        }
    }

    private val sharePicObserver = Observer<SharePicInfo> {
        // Share cost is shown only while chatEnabled is true, and a null value counts as false.
        if (RoomLiveData.chatEnabled.value != null && RoomLiveData.chatEnabled.value!!) {
            updateShareCost(it.cost, it.width, it.height)
        }
    }
    /**
     * true selects picture mode, which clears cost for sharePicObserver to fill and shows fps as
     * "--". false selects video mode, which restores fps from the tag saved by refreshFps or
     * updateShareStats, or "" if none was saved yet.
     */
    private val monitorModeObserver = Observer<Boolean> {
        if (it) {
            tvMode.setText(R.string.ys_mt_room_dialog_monitor_mode_picture)
            tvCost.text = ""
            tvFps.text = "--"
        } else {
            tvMode.setText(R.string.ys_mt_room_dialog_monitor_mode_video)
            tvCost.text = "--"
            tvFps.text = tvFps.getTag()?.toString() ?: ""
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ys_mt_dialog_monitor
    }

    override fun initData() {
        btnClose.setOnClickListener {
            onCloseClick(it)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * The observers are tied to the activity lifecycle, not to the dialog, so onDismissed has to
     * remove them. LiveData delivers any current value right away, which fills these views on
     * open. ctx must be a YsBaseActivity for the casts.
     */
    override fun initViews() {
        tvMtId.text = presenter.roomNo

        presenter.viewModel.state.observe(ctx as YsBaseActivity, recordStateObserver)
        presenter.viewModel.sharePicInfo.observe(ctx as YsBaseActivity, sharePicObserver)
        RoomLiveData.chatEnabled.observe(ctx as YsBaseActivity, monitorModeObserver)
    }

    override fun onDismissed() {
        // 删除监听
        presenter.viewModel.state.removeObserver(recordStateObserver)
        presenter.viewModel.sharePicInfo.removeObserver(sharePicObserver)
        RoomLiveData.chatEnabled.removeObserver(monitorModeObserver)
    }

    fun setElapsedTime(time: String) {
        tvDuration.text = time
        // The fps cell is refreshed only when the elapsed time is set.
        refreshFps()
    }

    private fun refreshFps() {
        if (sharingType != Models.SharingType.ST_Desktop) {
            return
        }
        // Rounded to the nearest whole number, e.g. 14.5 shows 15.
        tvFps.setText(Math.round(presenter.recvSharingFps).toString())
        // The tag keeps the last fps shown, so monitorModeObserver can restore it when leaving
        // picture mode.
        tvFps.setTag(tvFps.getText())
    }

    fun updateSendInfo(list: List<MtUploadInfo?>?) {
        if (!isShowing) {
            return
        }
        try {
            // Only the first entry is shown. An empty or null list leaves the fields as they are,
            // and a null first item throws inside the try and is only logged.
            if (list != null && list.size > 0) {
                val item = list[0]
                tvSelfKbps.setText(item!!.speed)
                tvSelfDelay.setText(item.delay)
                tvSelfLostBefore.setText(item.lossR)
                tvSelfLostAfter.setText(item.lossC)
            }
        } catch (e: Exception) {
            Logger.d("MonitorDialog===onSendInfo===Exception:" + e.message)
        }
    }

    fun updateRecvInfo(infoSparseArray: SparseArray<MtRecvInfo?>) {
        if (!isShowing) {
            return
        }
        try {
            val length = infoSparseArray.size()
            for (i in 0 until length) {
                // A null entry throws, and the catch ends the whole pass, so entries after it are
                // not applied in this update.
                val info = infoSparseArray.valueAt(i)!!
                // 更新表格数据
                val row = rows[info.linkid]
                // Cells are addressed by position: 0 is the nickname, 1 to 7 follow the order
                // addRecvRow adds them, and 8 is the volume.
                if (row != null) {
                    ((row.getChildAt(1) as FrameLayout).getChildAt(0) as TextView).text = info.lrl.toString()
                    ((row.getChildAt(2) as FrameLayout).getChildAt(0) as TextView).text = info.lrd.toString()
                    ((row.getChildAt(3) as FrameLayout).getChildAt(0) as TextView).text = info.recv.toString()
                    ((row.getChildAt(4) as FrameLayout).getChildAt(0) as TextView).text = info.comp.toString()
                    ((row.getChildAt(5) as FrameLayout).getChildAt(0) as TextView).text =
                        (info.recv - info.audio).toString()
                    ((row.getChildAt(6) as FrameLayout).getChildAt(0) as TextView).text = info.audio.toString()
                    ((row.getChildAt(7) as FrameLayout).getChildAt(0) as TextView).text = info.losf.toString()
                } else {
                    // A new linkid gets its row on a later UI pass. The row is not cached until
                    // then, so several updates may post several adds, and addRecvRow's check drops
                    // the extras.
                    tlReceive.post(object : Runnable {
                        override fun run() {
                            addRecvRow(info)
                        }
                    })
                }
            }
        } catch (e: Exception) {
            Logger.d("MonitorDialog===onRecvInfo===Exception:" + e.message)
        }
    }

    /**
     * 添加表格数据
     */
    private fun addRecvRow(info: MtRecvInfo) {
        // Guards against the duplicate posts that updateRecvInfo can queue for one linkid.
        if (rows[info.linkid] != null) {
            return
        }
        val row = TableRow(ctx)
        row.showDividers = TableRow.SHOW_DIVIDER_MIDDLE // 行样式
        row.setDividerDrawable(
            AppCompatResources.getDrawable(
                ctx,
                R.drawable.ezm_monitor_hor_divider
            )
        ) // 列分割样式
        row.layoutParams = tableParams
        row.tag = info.linkid // 用linkid更新表格
        // 设置单元格风格
        cellParams.width = tvNicknameRow.width
        cellParams.height = tvNicknameRow.height
        val nicknameCell = inflater.inflate(R.layout.ys_mt_dialog_monitor_item_receive2, null, true) as FrameLayout

        // 昵称
        val nickname = AccountBrief.getNickname(info.linkid)
        val hasNickname = !TextUtils.isEmpty(nickname)
        if (hasNickname) {
            (nicknameCell.getChildAt(0) as TextView).text = nickname
        }

        // Without a nickname no row is built or cached, so each later updateRecvInfo for this
        // linkid posts another try until AccountBrief returns a name.
        if (hasNickname) {
            nicknameCell.layoutParams = cellParams
            row.addView(nicknameCell)

            (inflater.inflate(R.layout.ys_mt_dialog_monitor_item_receive2, null, true) as FrameLayout).apply {
                (getChildAt(0) as TextView).text = info.lrl.toString()
                layoutParams = cellParams
                row.addView(this)
            }

            (inflater.inflate(R.layout.ys_mt_dialog_monitor_item_receive2, null, true) as FrameLayout).apply {
                (getChildAt(0) as TextView).text = info.lrd.toString()
                layoutParams = cellParams
                row.addView(this)
            }

            // 接收包数
            (inflater.inflate(R.layout.ys_mt_dialog_monitor_item_receive2, null, true) as FrameLayout).apply {
                (getChildAt(0) as TextView).text = info.recv.toString()
                layoutParams = cellParams
                row.addView(this)
            }

            (inflater.inflate(R.layout.ys_mt_dialog_monitor_item_receive2, null, true) as FrameLayout).apply {
                (getChildAt(0) as TextView).text = info.comp.toString()
                layoutParams = cellParams
                row.addView(this)
            }

            (inflater.inflate(R.layout.ys_mt_dialog_monitor_item_receive2, null, true) as FrameLayout).apply {
                (getChildAt(0) as TextView).text = (info.recv - info.audio).toString()
                layoutParams = cellParams
                row.addView(this)
            }

            // 音频包数
            (inflater.inflate(R.layout.ys_mt_dialog_monitor_item_receive2, null, true) as FrameLayout).apply {
                (getChildAt(0) as TextView).text = info.audio.toString()
                layoutParams = cellParams
                row.addView(this)
            }

            (inflater.inflate(R.layout.ys_mt_dialog_monitor_item_receive2, null, true) as FrameLayout).apply {
                (getChildAt(0) as TextView).text = info.losf.toString()
                layoutParams = cellParams
                row.addView(this)
            }

            // 音量
            var volume = presenter.speakerMap[info.linkid]?.let {
                Math.abs(it).toString()
            }?:  "0"

            (inflater.inflate(R.layout.ys_mt_dialog_monitor_item_receive2, null, true) as FrameLayout).apply {
                (getChildAt(0) as TextView).text = volume
                layoutParams = cellParams
                row.addView(this)
            }
            // Cached at the same time as it is attached, so the next updateRecvInfo updates it in
            // place.
            rows.put(info.linkid, row)
            tlReceive.addView(row)
        }
    }

    /**
     * 删除对应行
     */
    fun removeRecvRow(streamId: Int) {
        // Matches rows by their Int tag, the linkid set in addRecvRow, and skips children with a
        // null or non-Int tag.
        val childCount = tlReceive.childCount
        for (i in 0 until childCount) {
            val row = tlReceive.getChildAt(i) as TableRow
            if (row?.tag == null) {
                continue
            }

            val tag = row.tag
            if (tag is Int) {
                val tagId = tag.toInt()
                if (streamId == tagId) {
                    // Drops the cache entry too, so a later updateRecvInfo for this id builds a
                    // fresh row.
                    if (rows.indexOfKey(streamId) >= 0) {
                        rows.remove(streamId)
                    }
                    // The loop breaks right after removal, so the shifted child indexes are never
                    // read.
                    tlReceive.removeView(row)
                    break
                }
            }
        }
    }

    fun setSendLevel(level: Int) {
        // Clamped to at most 0, then negated, so -42 shows 42 and any positive level shows 0.
        tvSendLevel.text = abs(min(level, 0)).toString()
    }

    /**
     * 更新表格中对应的行，音量
     */
    fun updateRecvLevel(status: Int, streamId: Int) {
        // Uses the same clamping as setSendLevel and writes into cell 8, the volume cell; a stream
        // without a row is ignored.
        Logger.d("updateRecvLevel===status:$status")
        val childCount = tlReceive.childCount
        for (i in 0 until childCount) {
            val row = tlReceive.getChildAt(i) as TableRow
            if (row?.tag == null) {
                continue
            }
            val tag = row.tag
            if (tag is Int) {
                val tagId: Int = tag.toInt()
                if (streamId == tagId) {
                    Logger.d("updateRecvLevel===update[tag:" + row.tag + "]:" + abs(min(status, 0)))
                    ((row.getChildAt(8) as FrameLayout).getChildAt(0) as TextView).text =
                        abs(min(status, 0)).toString()
                    break
                }
            }
        }
    }

    fun updateDownLevel(level: Int) {
        downLevel = level
        // Stores the level and formats it into the string resource.
        tvDownLevel.text = ctx.getString(R.string.ys_mt_room_dialog_monitor_down_level_format, downLevel.toString())
    }

    fun updateAvgLost(avgLost: Float) {
        Logger.d("onAverageLrd===$avgLost")
        this.avgLost = avgLost
        // The value is stored even when the view is null; in that case it is only logged.
        if (tvAvgLost != null) {
            // Two decimals in the default locale, e.g. 0.456 becomes "0.46".
            val lrdString = String.format("%.2f", this.avgLost)
            tvAvgLost.text = ctx.getString(R.string.ys_mt_room_dialog_monitor_receive_avg_lost_format, lrdString)
        } else {
            Logger.d("onAverageLrd===null")
        }
    }

    /**
     * 设置共享类型
     */
    fun updateSharingType(sharingType: Models.SharingType, isCreator: Boolean) {
        this.sharingType = sharingType
        // All four share cells are reset to "--" on every type change, so figures from an earlier
        // share do not stay on screen.
        tvCost.text = "--"
        tvFps.text = "--"
        tvBitrate.text = "--"
        tvResolution.text = "--"
        // Both desktop types show the share block, with tvTarget reading send for the creator and
        // receive otherwise. Only ST_Desktop gets fps and bitrate from updateShareStats.
        if (sharingType == Models.SharingType.ST_Desktop || sharingType == Models.SharingType.ST_Desktop_Picture) {
            tvTarget.setText(if (isCreator) R.string.ys_mt_room_dialog_monitor_target_send else R.string.ys_mt_room_dialog_monitor_target_receive)
            llShare.visibility = View.VISIBLE
        } else {
            llShare.visibility = View.GONE
        }
    }

    private fun updateShareCost(cost: Long, width: Int, height: Int) {
        // Cost and resolution are dropped while the share block is hidden, which is the case for
        // any type other than the two desktop ones.
        if (llShare.visibility == View.VISIBLE) {
            tvCost.text = "" + cost
            tvResolution.text = ctx.getResources().getString(
                R.string.ys_mt_room_dialog_monitor_share_format,
                width,
                height
            )
        }
    }

    fun updateShareStats(fps: Double, kbps: Int, width: Int, height: Int) {
        // Same ST_Desktop check as refreshFps.
        if (sharingType != Models.SharingType.ST_Desktop) {
            return
        }
        tvFps.setText("" + Math.round(fps))
        // Saved for monitorModeObserver, as in refreshFps.
        tvFps.setTag(tvFps.getText())
        tvResolution.text = ctx.getResources().getString(
            R.string.ys_mt_room_dialog_monitor_share_format,
            width,
            height
        )
        try {
            tvBitrate.text = "" + kbps
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun isFullHeight(): Boolean {
        return true
    }
}
