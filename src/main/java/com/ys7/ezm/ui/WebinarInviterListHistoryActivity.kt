/*
 * An activity that shows one webinar member list, guests or audience, and lets the user add
 * members to it or filter it, while WebinarMemberViewModel holds the list and does the work.
 * initView reads the conference, member type, editable and history flags and the starting members
 * from the intent extras. The members arrive inside a MemberListBinder rather than as parcelled
 * data. initData needs the fields that initView sets; it registers the LiveData observers and then
 * calls viewModel.init. Members picked on a selection screen opened through resultLauncher replace
 * the view model's list, and pressing back returns the current list with RESULT_OK.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.EmptyItem
import com.pellalio.vcs.MemberDto2
import com.pellalio.vcs.WebinarMemberViewModel
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.adapter.list.InviterEmptyHolder
import com.ys7.ezm.ui.adapter.list.WebinarInviterHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseChoiceDialog
import com.ys7.ezm.ui.widget.InviteType
import com.ys7.ezm.ui.widget.InviteTypeChoiceDialog
import com.ys7.ezm.ui.widget.MtTitleBar
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import kotlin.jvm.JvmStatic

class WebinarInviterListHistoryActivity : YsBaseActivity() {
    private lateinit var viewModel: WebinarMemberViewModel
    private lateinit var mAdapter: BaseAdapter
    private var memberType = 0
    private var members: List<MtGetMemberBean>? = null
    private var conference: MtConference? = null
    private var editable = true
    /**
     * Stays null only when the intent has no extras, because the safe call then skips getBoolean.
     */
    private var history: Boolean? = false // 标记是否是历史的成员
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; the launcher is passed to the view model, which starts the
     * selection screen.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleSelectionResult(result)
    }

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_inviter_list
    }

    override fun initView() {
        viewModel = ViewModelProvider(this)[WebinarMemberViewModel::class.java]
        // Throws NullPointerException when the intent has no extras; a missing key yields 0.
        memberType = intent.extras?.getInt("KEY_TYPE_MEMBER")!!
        conference = intent.extras?.getParcelable("KEY_CONF")
        history = intent.extras?.getBoolean("KEY_HISTORY", false)
        intent.extras?.let {
            // A missing key reads as false, which overrides the field's default of true.
            editable = it.getBoolean("KEY_EDITABLE")
        }
        val binder = intent.extras?.getBinder("KEY_SELECTED_MEMBER")
        // The type check passes only when the same binder instance comes back, as within one
        // process; otherwise members stays null and the view model gets null.
        if (binder is WebinarInviterListActivity.MemberListBinder) {
            members = binder.members
        }

        // Maps each dto class to its row layout and holder, so MemberDto2 entries render as member
        // rows and EmptyItem as the empty-state row.
        mAdapter = BaseAdapter(
            this, listOf(
                DtoStyle(MemberDto2::class, R.layout.ys_mt_item_inviter, WebinarInviterHolder::class),
                DtoStyle(EmptyItem::class, R.layout.ys_mt_item_inviter_empty, InviterEmptyHolder::class)
            )
        )
        val rv: RecyclerView = findViewById(R.id.recyclerView)
        rv.adapter = mAdapter

        // The add button in the title bar exists only in editable mode, so read-only lists cannot
        // start adding members.
        if (editable) {
            findViewById<MtTitleBar>(R.id.titleBar).setNavRight(R.string.ezm_icon_com_op_add)
            findViewById<MtTitleBar>(R.id.titleBar).setRightClickListener {
                showInviterTypeDialog(it)
            }
        }

        findViewById<AppCompatTextView>(R.id.tvListType).setOnClickListener {
            startInviting(it)
        }
    }

    private fun showInviterTypeDialog(anchor: View?) {
        InviteTypeChoiceDialog(this, object : InviteTypeChoiceDialog.InviteTypeListener {
            override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                // Throws if the chosen bean has no type.
                viewModel.onAddMemberClick(this@WebinarInviterListHistoryActivity, bean.type!!)
            }
        }).show()
    }

    private fun startInviting(anchor: View?) {
        viewModel.showFilterDialog(this)
    }

    override fun initData() {
        viewModel.dtoListLive.observe(this) { data: List<BaseDto<*>>? ->
            updateMembers(data)
        }
        viewModel.removedDtoLive.observe(this) { item: MemberDto2? ->
            onMemberDeleted(item)
        }
        viewModel.memberCountLive.observe(this) { count: Int? ->
            updateTitle(count)
        }
        viewModel.filterLive.observe(this) { type: InviteType.FilterType? ->
            updateTypeLabel(type)
        }
        viewModel.loadingLive.observe(this) { loading: Boolean ->
            updateLoading(loading)
        }
        // toMutableList hands the view model a new list, so its edits do not change the list held
        // by the incoming binder.
        viewModel.init(conference, members?.toMutableList(), editable, memberType, resultLauncher, history)
    }

    private fun updateMembers(data: List<BaseDto<*>>?) {
        mAdapter.update(data)
    }

    private fun onMemberDeleted(removed: MemberDto2?) {
        if (removed != null) {
            // Removes a single row instead of refreshing the whole list.
            mAdapter.onItemDelete(removed)
        }
    }

    /**
     * The format depends on history and memberType: history with type 2 uses the audience join
     * title, and live with type 1 uses the guest invite title. Any other type keeps the generic
     * format. A null count prints as "null".
     */
    private fun updateTitle(count: Int?) {
        var formatRes = R.string.ys_mt_reserve_item_invite_title_format
        if (history==true) {// 历史成员列表
            if (memberType == 2) {
                formatRes = R.string.ys_mt_webinar_join_title_audience_format
            } else if (memberType == 1) {
                formatRes = R.string.ys_mt_webinar_join_title_guest_format
            }
        }else{// 实时成员邀请列表
            if (memberType == 2) {
                formatRes = R.string.ys_mt_webinar_invite_title_audience_format
            } else if (memberType == 1) {
                formatRes = R.string.ys_mt_webinar_invite_title_guest_format
            }
        }

        findViewById<MtTitleBar>(R.id.titleBar).setTitle(getString(formatRes, count.toString()))
    }

    private fun updateTypeLabel(filterType: InviteType.FilterType?) {
        // A null filter leaves the label as it was.
        when (filterType) {
            InviteType.FilterType.ALL -> findViewById<AppCompatTextView>(R.id.tvListType)
                .setText(R.string.ys_mt_reserve_item_invite_type_all)
            InviteType.FilterType.INTERNAL -> findViewById<AppCompatTextView>(R.id.tvListType)
                .setText(R.string.ys_mt_reserve_item_invite_type_internal)
            InviteType.FilterType.CORP_EXTERNAL -> findViewById<AppCompatTextView>(R.id.tvListType)
                .setText(R.string.ys_mt_reserve_item_invite_type_corp_external)
            InviteType.FilterType.EXTERNAL -> findViewById<AppCompatTextView>(R.id.tvListType)
                .setText(R.string.ys_mt_reserve_item_invite_type_external)
            else -> {}
        }
    }

    private fun updateLoading(loading: Boolean) {
        if (loading) {
            showWaitingDialog(false)
        } else {
            dismissWaitingDialog()
        }
    }

    private fun handleSelectionResult(result: ActivityResult) {
        // Cancelled results and results without data are ignored.
        if (result.resultCode == RESULT_OK && result.data != null) {
            val binder = result.data?.extras?.getBinder("KEY_SELECTED_MEMBER")
            if (binder is WebinarInviterListActivity.MemberListBinder) {
                val list = binder.members
                viewModel.replaceMembers(list?.toMutableList())
            }
        }
    }

    override fun onBackPressed() {
        val data = Intent()
        val bundle = Bundle()
        bundle.putInt("KEY_TYPE_MEMBER", memberType)
        // Returns the view model's current members, so additions and removals made here reach the
        // caller; memberType is echoed so the caller knows which list changed.
        bundle.putBinder("KEY_SELECTED_MEMBER", WebinarInviterListActivity.MemberListBinder(viewModel.webinarMembers))
        data.putExtras(bundle)
        setResult(RESULT_OK, data)
        super.onBackPressed()
    }

    companion object {
        /**
         * Always opens in editable mode and puts no history key, so the screen runs as a live
         * invite list.
         */
        @JvmStatic
        fun createIntent(
            context: Context, conf: MtConference,
            type: Int, initMembers: List<MtGetMemberBean>?
        ) = Intent(context, WebinarInviterListHistoryActivity::class.java).apply {
            val bundle = Bundle()
            bundle.putParcelable("KEY_CONF", conf)
            bundle.putBoolean("KEY_EDITABLE", true)
            bundle.putInt("KEY_TYPE_MEMBER", type)
            bundle.putBinder("KEY_SELECTED_MEMBER", WebinarInviterListActivity.MemberListBinder(initMembers))
            putExtras(bundle)
        }

        /**
         * Lets the caller set editable and history; with history true the title uses the join
         * formats instead of the invite formats.
         */
        @JvmStatic
        fun createIntentWithHistory(
            context: Context, conf: MtConference, editable: Boolean,
            type: Int, initMembers: List<MtGetMemberBean>?, history: Boolean
        ) = Intent(context, WebinarInviterListHistoryActivity::class.java).apply {
            val bundle = Bundle()
            bundle.putParcelable("KEY_CONF", conf)
            bundle.putBoolean("KEY_EDITABLE", editable)
            bundle.putInt("KEY_TYPE_MEMBER", type)
            bundle.putBinder("KEY_SELECTED_MEMBER", WebinarInviterListActivity.MemberListBinder(initMembers))
            bundle.putBoolean("KEY_HISTORY", history)
            putExtras(bundle)
        }
    }
}
