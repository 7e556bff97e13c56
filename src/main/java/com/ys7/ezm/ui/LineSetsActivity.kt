/*
 * Lists the server line groups returned by MeetingApi and switches to the one the user picks
 * through EzmHelper when the title bar's right button is tapped. initView builds the adapter,
 * which renders each LineGroupDto with MtLineHolder, and sets up the confirm handler. initData
 * fetches the groups, marks the current one with is_default and fills dtos. lineListener is handed
 * to every LineGroupDto; on a tap it stores the group in selectedGroup, moves is_default = 1 to
 * that group and refreshes the list. So is_default on the shared MtLineGroup objects is the
 * per-row selection flag that taps rewrite.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.AppSettings
import com.pellalio.vcs.LineGroupDto
import com.pellalio.vcs.LoginErrorToaster
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.SwitchLineListener
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtBaseListData
import com.ys7.ezm.http.response.bean.MtLineGroup
import com.ys7.ezm.ui.adapter.room.MtLineHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.base.YsBaseAdapter
import com.ys7.ezm.ui.base.YsBaseDto
import com.ys7.ezm.ui.base.YsDtoStyle
import com.ys7.ezm.ui.widget.MtTitleBar
import com.ys7.ezm.util.ToastUtils2

class LineSetsActivity : YsBaseActivity() {

    /**
     * These accessors expose the adapter, the dto list and the listener; lineListener itself goes
     * through getAdapter and setSelectedGroup.
     */
    fun getAdapter() = adapter

    fun setSelectedGroup(selectedGroup: MtLineGroup?) {
        this.selectedGroup = selectedGroup
    }

    fun getDtos() = dtos

    fun getLineListener() = lineListener

    private var adapter: YsBaseAdapter? = null

    /**
     * Stays null until a row is tapped; the confirm handler treats null as no change and just
     * closes the screen.
     */
    private var selectedGroup: MtLineGroup? = null

    /**
     * initData appends to this list after a successful fetch and never clears it; lineListener
     * walks it to update every row's flag.
     */
    private val dtos: MutableList<YsBaseDto<*>> = mutableListOf()

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LineSetsActivity::class.java))
        }
    }

    override fun provideLayoutId(): Int = R.layout.ys_mt_activity_line_sets

    override fun initView() {
        findViewById<MtTitleBar>(R.id.titleBar).setRightClickListener {
            // The current line is read from AppSettings here, while initData marks the initial row
            // using EzmHelper.getLineGroupId().
            val lineGroupId: String? = AppSettings.getLineGroup()?.id
            if (selectedGroup == null) {
                finish()
                return@setRightClickListener
            }
            // Example: stored "A" and selected "A" closes without switching. With no stored group
            // the id is null, so any selection goes on to a switch.
            if (lineGroupId != null && TextUtils.equals(lineGroupId, selectedGroup!!.id)) {
                finish()
                return@setRightClickListener
            }
            showWaitingDialog(getString(R.string.ys_mt_my_line_switch), false)
            // The switch reports back asynchronously. Success closes the screen, but failure only
            // dismisses the dialog and shows a toast, leaving the list open for another choice.
            EzmHelper.getInstance().setServerLine(selectedGroup, object : SwitchLineListener {

                override fun onSuccess() {
                    dismissWaitingDialog()
                    showToast(R.string.ys_mt_my_line_switch_success)
                    finish()
                }

                override fun onFailure(msg: String?) {
                    dismissWaitingDialog()
                    ToastUtils2.showNormalRes(R.string.ys_mt_my_line_switch_fail)
                }

            })
        }
        // A single style maps LineGroupDto items to the ys_mt_item_server_line layout and the
        // MtLineHolder view holder.
        adapter = YsBaseAdapter(this, mutableListOf(
            YsDtoStyle(
                LineGroupDto::class.java,
                R.layout.ys_mt_item_server_line,
                MtLineHolder::class.java
            )
        ))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        // Both onError and onNext dismiss this dialog, so it never outlives the request.
        showWaitingDialog()
        MeetingApi.getLineGroups(object : YsCallback<BaseResponse<MtBaseListData<MtLineGroup>>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                dismissWaitingDialog()
                LoginErrorToaster.showLoginError(e)
            }

            override fun onNext(t: BaseResponse<MtBaseListData<MtLineGroup>>) {
                dismissWaitingDialog()
                if (t.succeed()) {
                    // A null or empty item list leaves the adapter empty and shows no message.
                    if (t.data.items != null && t.data.items.size > 0) {
                        val lineGroupId: String? = EzmHelper.getInstance().getLineGroupId()
                        t.data.items.forEach {
                            // Without a known current id, each group keeps the is_default value
                            // the server returned. Example: current "B" and items A, B, C give
                            // flags 0, 1, 0.
                            if (lineGroupId != null) {
                                if (TextUtils.equals(lineGroupId, it.id)) {
                                    it.is_default = 1
                                } else {
                                    it.is_default = 0
                                }
                            }
                            dtos.add(LineGroupDto(it, lineListener))
                        }
                        adapter?.update(dtos)
                    }
                } else {
                    // A response that is not a success shows the server's message as a toast and
                    // leaves the list empty.
                    showToast(t.msg)
                }
            }
        })
    }

    private val lineListener = object : OnLineSelectedListener {
        override fun onLineSelected(line: MtLineGroup) {
            setSelectedGroup(line)
            // Example: tapping C when B was flagged sets C to 1 and A and B to 0, so exactly one
            // row among the dtos is flagged.
            dtos.forEach {
                if (it is LineGroupDto) {
                    if (TextUtils.equals(it.data.id, line.id)) {
                        it.data.is_default = 1
                    } else {
                        it.data.is_default = 0
                    }
                }
            }
            // A full refresh is used because the flags of up to every row may have changed.
            getAdapter()?.notifyDataSetChanged()
        }
    }

    interface OnLineSelectedListener {
        fun onLineSelected(line: MtLineGroup)
    }
}
