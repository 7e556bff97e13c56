/*
 * Shows and edits the guest or audience list of one webinar conference. The caller's member list
 * comes in as an in-process Binder and is handed to WebinarMembersViewModel, and the edited list
 * goes back the same way when Back is pressed. The companion holds static handlers that take the
 * activity as a parameter. The LiveData observers registered in initData call these handlers to
 * redraw the list, title, filter label and waiting dialog. initView must run before initData,
 * because it assigns the lateinit viewModel and mAdapter that initData uses.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.pellalio.vcs.EmptyItem
import com.pellalio.vcs.MemberDto
import com.pellalio.vcs.WebinarMembersViewModel
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.adapter.list.InviterEmptyHolder
import com.ys7.ezm.ui.adapter.list.WebinarInviterHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseChoiceDialog
import com.ys7.ezm.ui.widget.InviteType.FilterType
import com.ys7.ezm.ui.widget.InviteTypeChoiceDialog
import com.ys7.ezm.ui.widget.MtTitleBar
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

class WebinarInviterListActivity : YsBaseActivity() {
    /**
     * The helpers here take the activity explicitly, so each one reaches private members such as
     * viewModel, mAdapter and memberType through that parameter.
     */
    companion object starter {
        @JvmStatic
        fun createIntent(context: Context,
                         conf: MtConference,
                         memberType: Int,
                         memberList: List<MtGetMemberBean>?): Intent {
            return Intent(context, WebinarInviterListActivity::class.java).apply {
                val bundle = Bundle().apply {
                    putParcelable("KEY_CONF", conf)
                    // This variant always opens the list as editable, so the add button is shown.
                    putBoolean("KEY_EDITABLE", true)
                    putInt("KEY_TYPE_MEMBER", memberType)
                    // The list is not serialized; the receiving side's `is MemberListBinder` check
                    // only succeeds when it gets back this same local Binder object.
                    putBinder("KEY_SELECTED_MEMBER", MemberListBinder(memberList))
                }
                putExtras(bundle)
            }
        }

        /**
         * Builds the same extras under the same keys as createIntent, but lets the caller turn
         * editing off.
         */
        @JvmStatic
        fun createIntentEditable(context: Context,
                         conf: MtConference,
                         editable: Boolean,
                         memberType: Int,
                         memberList: List<MtGetMemberBean>?): Intent {
            return Intent(context, WebinarInviterListActivity::class.java).apply {
                val bundle = Bundle().apply {
                    putParcelable("KEY_CONF", conf)
                    putBoolean("KEY_EDITABLE", editable)
                    putInt("KEY_TYPE_MEMBER", memberType)
                    putBinder("KEY_SELECTED_MEMBER", MemberListBinder(memberList))
                }
                putExtras(bundle)
            }
        }

        private fun onTypeClicked(activity: WebinarInviterListActivity, view: View?) {
            activity.viewModel.showFilterDialog(activity)
        }

        private fun onAddClicked(activity: WebinarInviterListActivity, view: View?) {
            // The chosen invite type is passed to the view model, which starts the matching picker
            // with the launcher it received in initialize.
            InviteTypeChoiceDialog(activity, object : InviteTypeChoiceDialog.InviteTypeListener {
                override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                    activity.viewModel.addMember(activity,  bean.type!!)
                }
            }).show()
        }

        /**
         * A result is applied only if it is RESULT_OK, carries data and holds a MemberListBinder.
         * Anything else, such as a cancelled picker, leaves the current members as they are.
         */
        private fun handleMembersResult(activity: WebinarInviterListActivity, rst: ActivityResult) {
            if (rst.resultCode == Activity.RESULT_OK && null != rst.data) {
                val newIntent = rst.data
                val binder = newIntent?.extras?.getBinder("KEY_SELECTED_MEMBER")
                if (binder is MemberListBinder) {
                    // The list is copied into a mutable list before the view model gets it; a null
                    // member list stays null.
                    activity.viewModel.updateMembers(binder.members?.toMutableList())
                }
            }
        }

        private fun renderMembers(activity: WebinarInviterListActivity, items: List<com.ys7.ezm.ui.widget.rvbase.BaseDto<*>>?)  {
            activity.mAdapter.update(items)
        }

        /**
         * Null emissions from removedItem are ignored, so the adapter is only asked to delete a
         * real item.
         */
        private fun removeMember(activity: WebinarInviterListActivity, dto: com.pellalio.vcs.MemberDto2?) {
            if (dto != null) {
                activity.mAdapter.onItemDelete(dto)
            }
        }

        /**
         * A memberType of 1 or 2 picks a webinar-specific title. Any other value, including the
         * default 0, falls back to the generic invite title. For example, type 2 with a count of 5
         * formats the audience title with "5".
         */
        private fun updateTitle(activity: WebinarInviterListActivity, cnt: Int?) {
            // member type 1: guest, 2: audience
            val titleResId: Int = when (activity.memberType) {
                1 -> R.string.ys_mt_webinar_invite_title_guest_format
                2 -> R.string.ys_mt_webinar_invite_title_audience_format
                else -> {
                    R.string.ys_mt_reserve_item_invite_title_format
                }
            }
            activity.findViewById<MtTitleBar>(R.id.titleBar).setTitle(
                activity.getString(titleResId, cnt.toString()))
        }

        /**
         * A null filter reaches the else branch, so the label keeps its previous text.
         */
        private fun updateTypeLabel(activity: WebinarInviterListActivity, type: FilterType?)  {
            val tvType = activity.findViewById<AppCompatTextView>(R.id.tvListType)
            when (type) {
                FilterType.ALL -> {
                    tvType.setText(R.string.ys_mt_reserve_item_invite_type_all)
                }
                FilterType.INTERNAL -> {
                    tvType.setText(R.string.ys_mt_reserve_item_invite_type_internal)
                }
                FilterType.CORP_EXTERNAL -> {
                    tvType.setText(R.string.ys_mt_reserve_item_invite_type_corp_external)
                }
                FilterType.EXTERNAL -> {
                    tvType.setText(R.string.ys_mt_reserve_item_invite_type_external)
                }
                else -> {
                    // no label change for a missing filter
                }
            }
        }

        /**
         * The waiting dialog follows the view model's loading flag: true shows it and false
         * dismisses it.
         */
        private fun toggleLoading(activity: WebinarInviterListActivity, loading: Boolean) {
            if (loading) {
                activity.showWaitingDialog(false)
            } else {
                activity.dismissWaitingDialog()
            }
        }
    }

    /**
     * A plain Binder subclass used only to carry a member list by reference inside one process.
     */
    class MemberListBinder(memberList: List<MtGetMemberBean>?) : Binder() {
        val members: List<MtGetMemberBean>?

        init {
            this.members = memberList
        }
    }

    /**
     * These lateinit fields are assigned in initView; using them before that throws.
     */
    private lateinit var viewModel: WebinarMembersViewModel
    private lateinit var mAdapter: BaseAdapter
    private var memberType: Int = 0
    private var selectedMembers: List<MtGetMemberBean>? = null
    private var conference: MtConference? = null
    private var editable: Boolean = true
    /**
     * The launcher is registered while the activity is being constructed, which must happen before
     * it starts. It is passed to the view model in initialize, and its results come back through
     * handleMembersResult.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { rst ->
        handleMembersResult(this, rst)
    }

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_inviter_list
    }

    override fun initView() {
        viewModel = ViewModelProvider(this)[WebinarMembersViewModel::class.java]
        // 说明: 参数初始化
        intent.extras?.let {
            // If there are no extras, memberType stays 0 and updateTitle uses the generic title.
            memberType = it.getInt("KEY_TYPE_MEMBER", 0)
        }
        conference = intent.extras?.getParcelable<MtConference>("KEY_CONF")
        // The true fallback applies only when the extras are missing. If extras exist without
        // KEY_EDITABLE, getBoolean returns false and editing is off.
        editable = intent.extras?.getBoolean("KEY_EDITABLE") ?: true
        val binder = intent.extras?.getBinder("KEY_SELECTED_MEMBER")
        if (binder is MemberListBinder) {
            selectedMembers = binder.members
        }
        // The adapter picks a layout and holder by item class: MemberDto2 rows become inviter
        // entries, and EmptyItem becomes the empty-list placeholder.
        mAdapter = BaseAdapter(this, listOf(
            DtoStyle(com.pellalio.vcs.MemberDto2::class, R.layout.ys_mt_item_inviter, WebinarInviterHolder::class),
            DtoStyle(EmptyItem::class, R.layout.ys_mt_item_inviter_empty, InviterEmptyHolder::class),
        ))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // In read-only mode no add button or click listener is set, so members can only be viewed
        // and filtered.
        if (editable) {
            findViewById<MtTitleBar>(R.id.titleBar).setNavRight(R.string.ezm_icon_com_op_add)
            findViewById<MtTitleBar>(R.id.titleBar).setRightClickListener {
                onAddClicked(this, it)
            }
        }
        findViewById<AppCompatTextView>(R.id.tvListType).setOnClickListener {
            onTypeClicked(this, it)
        }
    }

    override fun initData() {
        // The observers are bound to this activity's lifecycle and are registered before
        // initialize, so the state that initialize sets reaches the screen.
        viewModel.items.observe(this) {
            renderMembers(this, it)
        }
        viewModel.removedItem.observe(this) {
            removeMember(this, it)
        }
        viewModel.itemCount.observe(this) {
            updateTitle(this, it)
        }
        viewModel.filterLiveData.observe(this) {
            updateTypeLabel(this, it)
        }
        viewModel.loadingLiveData.observe(this) {
            toggleLoading(this, it)
        }
        // A mutable copy of the incoming list is passed, so the view model edits its own list and
        // not the caller's.
        viewModel.initialize(conference, selectedMembers?.toMutableList(), editable, memberType, resultLauncher)
    }

    /**
     * Back always returns RESULT_OK with the view model's current members and the member type.
     * setResult is called before super, so the result is in place before the activity finishes.
     */
    override fun onBackPressed() {
        val newIntent = Intent()
        val bundle = Bundle()
        bundle.putInt("KEY_TYPE_MEMBER", memberType)
        val binder = MemberListBinder(viewModel.members)
        bundle.putBinder("KEY_SELECTED_MEMBER", binder)
        newIntent.putExtras(bundle)
        setResult(RESULT_OK, newIntent)
        super.onBackPressed()
    }
}
