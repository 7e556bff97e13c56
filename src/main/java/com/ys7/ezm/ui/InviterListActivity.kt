/*
 * Shows the invitees of a conference and optionally lets the user add members and filter the list
 * by invite type. Data starts in RoomLiveData.members: each emission calls loadInviters, which
 * passes the conference from the intent, the member list and the editable flag to
 * InviterViewModel.updateConference. The view model's LiveData then drives the adapter rows, the
 * title count, the filter label and the waiting dialog. The adapter renders MemberItem3 rows and
 * EmptyItem placeholders. Adding goes through a type choice dialog whose chosen type is passed to
 * addMember, and loaded members are cleared when the window detaches.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.pellalio.vcs.EmptyItem
import com.pellalio.vcs.MemberItem3
import com.pellalio.vcs.InviterViewModel
import com.pellalio.vcs.RoomLiveData
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.adapter.list.InviterEmptyHolder
import com.ys7.ezm.ui.adapter.list.InviterHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseChoiceDialog
import com.ys7.ezm.ui.widget.InviteType.FilterType
import com.ys7.ezm.ui.widget.InviteTypeChoiceDialog
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import kotlinx.android.synthetic.main.ys_mt_activity_inviter_list.*

class InviterListActivity : YsBaseActivity() {

    private lateinit var viewModel: InviterViewModel
    private lateinit var mAdapter: BaseAdapter

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_inviter_list
    }

    override fun initView() {
        // Personal accounts never see the type filter row, so onTypeClicked is reachable only for
        // other accounts.
        if (EzmHelper.getInstance().accountData.isPersonalAccount) {
            flListType.visibility = View.GONE
        } else {
            flListType.visibility = View.VISIBLE
        }

        viewModel = ViewModelProvider(this).get(InviterViewModel::class.java)
        // Each DtoStyle maps a data class to a row layout and holder. A list item of any other
        // class has no style registered here.
        mAdapter = BaseAdapter(
            this, listOf(
                DtoStyle(
                    MemberItem3::class,
                    R.layout.ys_mt_item_inviter,
                    InviterHolder::class
                ),
                DtoStyle(
                    EmptyItem::class,
                    R.layout.ys_mt_item_inviter_empty,
                    InviterEmptyHolder::class
                )
            )
        )
        recyclerView.adapter = mAdapter

        // The default is true, so an intent from start(), which omits this extra, shows the add
        // button.
        if (intent.getBooleanExtra(KEY_EDITABLE, true)) {
            titleBar.setNavRight(R.string.ezm_icon_com_op_add)
            titleBar.setRightClickListener { view -> onAddClicked(view) }
        }
        tvListType.setOnClickListener { view -> onTypeClicked(view) }
    }

    private fun onAddClicked(view: View) {
        InviteTypeChoiceDialog(this, object : InviteTypeChoiceDialog.InviteTypeListener {
            override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                // The non-null assertion throws if the chosen bean carries no type.
                viewModel.addMember(this@InviterListActivity, bean.type!!)
            }
        }).show()
    }

    private fun onTypeClicked(view: View) {
        viewModel.showTypeSelector(this)
    }

    override fun initData() {
        viewModel.displayItems.observe(this) { list -> updateList(list) }
        // An emission here deletes that member's row from the adapter instead of refreshing it.
        viewModel.selectedItem.observe(this) { inviterItem -> removeItem(inviterItem) }
        viewModel.memberCount.observe(this) { count -> showTitle(count) }
        viewModel.typeFilterData.observe(this) { filterType -> showListType(filterType) }
        viewModel.loadingState.observe(this) { waiting -> toggleWaiting(waiting) }

        // Every change to the shared member list rebuilds the view model state through
        // updateConference, so additions made elsewhere show up here.
        RoomLiveData.members.observe(this) { list -> loadInviters(list) }
    }

    private fun updateList(list: List<com.ys7.ezm.ui.widget.rvbase.BaseDto<*>>?) {
        mAdapter.update(list)
    }

    private fun removeItem(item: MemberItem3) {
        mAdapter.onItemDelete(item)
    }

    private fun showTitle(count: Int?) {
        // History conferences use the join title format and others the invite format; the extra
        // defaults to false, so start() always gets the invite title.
        if (intent.getBooleanExtra(KEY_HISTORY, false)) {
            titleBar.setTitle(
                getString(
                    R.string.ys_mt_reserve_item_join_title_format, count.toString()
                )
            )
        } else {
            titleBar.setTitle(
                getString(
                    R.string.ys_mt_reserve_item_invite_title_format, count.toString()
                )
            )
        }
    }

    private fun showListType(type: FilterType?) {
        // A null or unlisted filter type leaves the current label unchanged.
        when (type) {
            FilterType.ALL -> tvListType.setText(R.string.ys_mt_reserve_item_invite_type_all)
            FilterType.INTERNAL -> tvListType.setText(R.string.ys_mt_reserve_item_invite_type_internal)
            FilterType.CORP_EXTERNAL -> tvListType.setText(R.string.ys_mt_reserve_item_invite_type_corp_external)
            FilterType.EXTERNAL -> tvListType.setText(R.string.ys_mt_reserve_item_invite_type_external)
            else -> {}
        }
    }

    private fun toggleWaiting(waiting: Boolean) {
        if (waiting) {
            showWaitingDialog()
        } else {
            dismissWaitingDialog()
        }
    }

    private fun loadInviters(list: List<com.ys7.ezm.http.response.bean.MtGetMemberBean>?) {
        // Both the conference and the editable flag are read from the intent again on every
        // emission, so they stay fixed for the activity's lifetime.
        viewModel.updateConference(
            intent.getParcelableExtra(KEY_CONF),
            list,
            intent.getBooleanExtra(KEY_EDITABLE, true)
        )
    }

    override fun onDetachedFromWindow() {
        // The view model's loaded members are cleared before the base class handles the detach.
        viewModel.clearLoadedMembers()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val KEY_CONF = "KEY_CONF"
        private const val KEY_EDITABLE = "KEY_EDITABLE"
        private const val KEY_HISTORY = "KEY_HISTORY"

        @JvmStatic
        fun start(context: Context, conf: MtConference) {
            context.startActivity(
                Intent(context, InviterListActivity::class.java)
                    .putExtra(KEY_CONF, conf)
            )
        }

        @JvmStatic
        fun startEditable(
            context: Context, conf: MtConference, editable: Boolean, isHistory: Boolean
        ) {
            context.startActivity(
                Intent(context, InviterListActivity::class.java)
                    .putExtra(KEY_CONF, conf)
                    .putExtra(KEY_EDITABLE, editable)
                    .putExtra(KEY_HISTORY, isHistory)
            )
        }
    }
}
