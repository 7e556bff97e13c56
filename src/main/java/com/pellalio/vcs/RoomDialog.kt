/*
 * Shows a bottom sheet before cloud recording starts and, on confirm, sends the request to start
 * manual recording. initViews lists the warnings, keeping at most three, or two plus a network
 * notice when filterWarnings finds an account with net_type 1 that is in use. The host
 * RoomActivity's roomViewModel.state holds the recording switch. Confirming sets it to LOADING and
 * sends the request; a failure sets it back to OFF if it is still LOADING. Closing the sheet
 * without confirming sets it to OFF.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ys7.ezm.R
import com.ys7.ezm.entity.McuParams
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.ui.RoomActivity
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.util.ToastUtils2
import org.json.JSONObject

/**
 * 开启云录制前的提示弹窗
 */
class RoomDialog(
    private val ctx: Context,
    private val presenter: ConferencePresenter
) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimFalse) {

    private var warnings: MutableList<String>? = null
    private var confirmed = false //是否点击了确定, 如果点击了确认则云录制开关在录制请求回来之前保持 Loading 状态

    /**
     * Passed unchanged to startManualRecording; nothing in this class changes it.
     */
    private var recordType = 1

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_record_pre
    }

    override fun initData() {
        findViewById<ImageView>(R.id.btnClose).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btnNegative).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btnPositive).setOnClickListener {
            // Must be set before dismiss(), because the dismiss listener set up in initViews sets
            // the state to OFF unless confirmed is true.
            confirmed = true
            dismiss()

            // If recording is already ON, no request is sent; because confirmed is already true,
            // the dismiss listener leaves that state alone.
            if ((hostContext as RoomActivity).roomViewModel.state.getValue() === CertStatusViewModel.ShareState.ON) {
                //还是录制中不做操作
                return@setOnClickListener
            }

            // Only a host or union host may start recording; anyone else gets a toast and the
            // state is not touched here.
            if (!presenter.isHostOrUnionHost) {
                ToastUtils2.showMessageRes(R.string.ys_mt_room_more_record_unauth)
                return@setOnClickListener
            }

            (hostContext as RoomActivity).roomViewModel.state
                .setValue(CertStatusViewModel.ShareState.LOADING)

            val title = presenter.meetingView.getMcuLayout()
            // A null room falls back to resolution 0 before the matching video parameter is turned
            // into a JSON string.
            val resolution = JsonUtils.toJson(McuParams.McuVideoParam.getByRes(presenter.room?.res ?: 0))
            val params_extend = presenter.meetingView.getMcuStreamTracks()

            MeetingApi.startManualRecording(
                presenter.enterRoomData.room.id,
                presenter.enterRoomData.conf.id,
                presenter.enterRoomData.conf.log_id,
                recordType,
                title,
                resolution,
                params_extend,
                object : YsCallback<BaseResponse<*>>() {
                    // The state goes back to OFF only if it is still LOADING, so a state set
                    // elsewhere in the meantime is kept.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                        if ((hostContext as RoomActivity).roomViewModel.state
                                .getValue() === CertStatusViewModel.ShareState.LOADING
                        ) {
                            //失败恢复初始状态
                            (hostContext as RoomActivity).roomViewModel.state
                                .setValue(CertStatusViewModel.ShareState.OFF)
                        }
                    }

                    // A succeeded response changes nothing here; only a failed one shows its
                    // message and may reset the state.
                    override fun onNext(t: BaseResponse<*>) {
                        if (!t.succeed()) {
                            ToastUtils2.showMessage(t.msg)
                            if ((hostContext as RoomActivity).roomViewModel.state
                                    .getValue() === CertStatusViewModel.ShareState.LOADING
                            ) {
                                //失败恢复初始状态
                                (hostContext as RoomActivity).roomViewModel.state
                                    .setValue(CertStatusViewModel.ShareState.OFF)
                            }
                        }
                    }

                })
        }
    }

    override fun initViews() {
        // A null or empty warnings list becomes a new empty list, so filtering and display still
        // run.
        val warnList = if (warnings != null && warnings!!.isNotEmpty()) warnings!! else ArrayList()
        val filteredWarnList = filterWarnings(warnList)
        // The card stays in its layout state when no warnings remain; with an active
        // network-type-1 account there is always at least one entry.
        if (filteredWarnList.size > 0) {
            findViewById<CardView>(R.id.cvContainer).visibility = View.VISIBLE
            for ((index, warn) in filteredWarnList.withIndex()) {
                val itemView = View.inflate(ctx, R.layout.ezm_ezviz_dialog_record_pre_item, null)
                itemView.findViewById<TextView>(R.id.tvMessage).text = warn
                // The last item hides its divider so no line appears below the final warning.
                if (index == filteredWarnList.size - 1) {
                    itemView.findViewById<View>(R.id.viewDivider).visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.llContainer).addView(itemView)
            }
        }

        setOnDismissListener {
            if (!confirmed) {
                (hostContext as RoomActivity).roomViewModel.state
                    .setValue(CertStatusViewModel.ShareState.OFF)
            }
        }
    }

    override fun onDismissed() {

    }

    /**
     * Example: with five warnings and no active network-type-1 account, the first three are kept.
     * With such an account, the first two are kept and the network notice is added, which also
     * makes three.
     */
    private fun filterWarnings(warnList: MutableList<String>): MutableList<String> {
        var mutableWarnList = warnList
        if (!isAnyAccountActive(getRedNetAccounts())) {
            /**
             * 最多保留前 3 条提示
             */
            return if (mutableWarnList.size > 3) mutableWarnList.subList(0, 3) else mutableWarnList
        }
        /**
         * 最多保留前 2 条提示
         */
        if (mutableWarnList.size > 2) {
            mutableWarnList = mutableWarnList.subList(0, 2)
        }

        /**
         * 存在 net_type 为 1 且正在使用的账号时, 追加对应的网络提示.
         */
        mutableWarnList.add(ctx.getString(R.string.ys_record_red_net_warn))
        return mutableWarnList
    }

    /**
     * An account counts only if extendInfo parses as JSON whose net_type is 1; optInt gives 0 when
     * net_type is missing, and an account that fails to parse is skipped.
     */
    private fun getRedNetAccounts(): MutableList<Models.Account> {
        if (presenter.accountList == null || presenter.accountList.isEmpty()) {
            return ArrayList()
        }
        val redNetAccounts = ArrayList<Models.Account>()
        for ((_, account) in presenter.accountList!!.withIndex()) {
            val extendInfo = account.extendInfo
            if (extendInfo == null || extendInfo.isEmpty()) {
                continue
            }
            try {
                val type = JSONObject(extendInfo).optInt("net_type")
                if (1 == type) {
                    redNetAccounts.add(account)
                }
            } catch (e: Exception) {
                //解析失败时忽略该账号
            }

        }
        return redNetAccounts
    }

    /**
     * An account is in use if its id equals a non-empty sharerId or its videoState is DS_Active;
     * an empty list gives false.
     */
    private fun isAnyAccountActive(accounts: List<Models.Account>): Boolean {
        if (accounts.isEmpty()) {
            return false
        }
        for ((_, account) in accounts.withIndex()) {
            //当前入会使用的账号视为可用
            if (!TextUtils.isEmpty(presenter.sharerId) && presenter.sharerId == account.id) {
                return true
            }
            if (account.videoState === Models.DeviceState.DS_Active) {
                return true
            }
        }
        return false
    }

    /**
     * Returning false keeps the sheet from being shown at full height.
     */
    override fun isFullHeight(): Boolean {
        return false
    }
}
