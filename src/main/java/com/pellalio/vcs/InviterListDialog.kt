/*
 * Bottom sheet that lists a conference's invitees through a WebinarMembersViewModel taken from the
 * host activity's ViewModelProvider, so the dialog shares that instance with the activity.
 * initData builds the adapter and wires the close, filter and add buttons. initViews then
 * subscribes to the view model's LiveData and calls initialize with the presenter's conference
 * data. Because the items observer calls mAdapter, initData must have run before initViews.
 * onDismissed removes those subscriptions from the activity again.
 */
package com.pellalio.vcs

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ys7.ezm.R
import com.ys7.ezm.constant.MtCons
import com.ys7.ezm.ui.adapter.list.InviterEmptyHolder
import com.ys7.ezm.ui.adapter.list.WebinarInviterHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.InviteType
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

class InviterListDialog(
        private val ctx: Context,
        private val presenter: ConferencePresenter,
        private val memberType: Int,
) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {

    /**
     * ctx must be a FragmentActivity or this cast throws. The view model therefore lives as long
     * as the activity, not the dialog.
     */
    private val viewModel = ViewModelProvider(ctx as FragmentActivity)[WebinarMembersViewModel::class.java]
    /**
     * Assigned in initData. Any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: BaseAdapter

    override fun getLayoutId() = R.layout.ezm_ezviz_dialog_inviter_list

    override fun initData() {

        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { dismiss() }
        // Each DtoStyle maps an item class to a row layout and holder. MemberDto2 items become
        // invitee rows and EmptyItem becomes the empty placeholder.
        mAdapter = BaseAdapter(
                ctx, listOf(
                DtoStyle(MemberDto2::class, R.layout.ys_mt_item_inviter, WebinarInviterHolder::class),
                DtoStyle(
                        EmptyItem::class, R.layout.ys_mt_item_inviter_empty, InviterEmptyHolder::class
                )
        )
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<AppCompatTextView>(R.id.tvListType).setOnClickListener {
            // The label on tvListType is not changed here. The filterLiveData observer in
            // initViews sets it.
            viewModel.showFilterDialog(ctx)
        }
        // Adding invitees is offered only when presenter.isHostOrUnionHost is true. Otherwise the
        // button is INVISIBLE, which keeps its layout space.
        if (presenter.isHostOrUnionHost) {
            findViewById<MtTextView>(R.id.btnAdd).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // The internal and corp-external entries are always added. Their labels switch
                    // on isMoaFamilyApp. Each entry asks the view model to add members of its
                    // query type.
                    val builder = BottomMenuDialog.Builder(ctx)
                    .addItem(
                            ctx.resources.getString(R.string.ys_mt_reserve_add_invite_type_internal),
                            View.OnClickListener {
                                viewModel.addMember(ctx, MtCons.MEMBER_QUERY_TYPE_INTERNAL)
                            },
                    ).addItem(
                            ctx.resources.getString(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_add_invite_type_corp_external_hiklink else R.string.ys_mt_reserve_add_invite_type_corp_external),
                            View.OnClickListener {
                                viewModel.addMember(ctx, MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL)
                            },
                    ).apply {
                        // The third, external entry is left out when isMoaIntlPackage is true, so
                        // that menu has two items.
                        if (!MeetingCopyUtil.isMoaIntlPackage()) {
                            addItem(ctx.resources.getString(
                                    if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_add_invite_type_external_hiklink else R.string.ys_mt_reserve_add_invite_type_external
                            ), View.OnClickListener {
                                viewModel.addMember(ctx, MtCons.MEMBER_QUERY_TYPE_EXTERNAL)
                            })
                        }
                    }
                    val dialog = builder.create()

                    dialog.show()
                }
            }
        } else {
            findViewById<MtTextView>(R.id.btnAdd).visibility = View.INVISIBLE
        }
    }

    override fun initViews() {
        // Sync mode and reset are applied before the observers attach and before initialize runs.
        viewModel.autoSync = true
        viewModel.reset()
        // Each emission replaces the adapter's whole list.
        viewModel.items.observe(ctx as FragmentActivity) {
            mAdapter.update(it)
        }

        viewModel.removedItem.observe(ctx) {
            // A null removal value is ignored.
            it?.let { item ->
                mAdapter.onItemDelete(item)
            }
        }

        viewModel.itemCount.observe(ctx) {
            // memberType 2 picks the audience title and 1 the guest title. Any other value picks
            // the generic invite title. For example, memberType 1 with a count of 3 formats "3"
            // into the guest title.
            val titleResId = when (memberType) {
                2 -> R.string.ys_mt_webinar_invite_title_audience_format
                1 -> R.string.ys_mt_webinar_invite_title_guest_format
                else -> R.string.ys_mt_reserve_item_invite_title_format
            }
            findViewById<TextView>(R.id.tvTitle).text = ctx.getString(titleResId, it.toString())
        }

        viewModel.filterLiveData.observe(ctx) {
            val tvListType = findViewById<AppCompatTextView>(R.id.tvListType)
                // Filter values not listed leave the label as it was.
                when (it) {
                    InviteType.FilterType.ALL -> {
                        tvListType.setText(R.string.ys_mt_reserve_item_invite_type_all)
                    }

                    InviteType.FilterType.INTERNAL -> {
                        tvListType.setText(R.string.ys_mt_reserve_item_invite_type_internal)
                    }

                    InviteType.FilterType.CORP_EXTERNAL -> {
                        tvListType.setText(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_item_invite_type_corp_external_hiklink else R.string.ys_mt_reserve_item_invite_type_corp_external)
                    }

                    InviteType.FilterType.EXTERNAL -> {
                        tvListType.setText(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_item_invite_type_external_hiklink else R.string.ys_mt_reserve_item_invite_type_external)
                    }

                    else -> {}
                }
        }

        viewModel.loadingLiveData.observe(ctx) {
            // Queued through the RecyclerView's post so the waiting dialog is shown or dismissed
            // on the UI thread after the current work. ctx must also be a YsBaseActivity.
            findViewById<RecyclerView>(R.id.recyclerView).post {
                if (it) {
                    (ctx as YsBaseActivity).showWaitingDialogCompat()
                } else {
                    (ctx as YsBaseActivity).dismissWaitingDialog()
                }
            }
        }

        val conf = presenter.enterRoomData.conf
        // copy the room's invite limits into the conference data
        if (presenter.room != null && presenter.room.corpExternalMemberLimit != null) {
            conf.room?.corp_external_member_limit = presenter.room?.corpExternalMemberLimit?.number
        } else {
            println("corp_external_member_limit === null")
        }

        if (presenter.room != null && presenter.room.externalMemberLimit != null) {
            conf.room?.external_member_limit = presenter.room?.externalMemberLimit?.number
        } else {
            println("external_member_limit === null")
        }

        // Starts with no preset members and in editable mode. The results arrive through the
        // observers registered above.
        viewModel.initialize(
                conference = conf,
                initialMembers = null,
                editable = true,
                memberType = memberType,
                launcher = presenter.permissionLauncher
        )
    }

    override fun isFullHeight(): Boolean {
        return true
    }

    /**
     * removeObservers(owner) drops every observer tied to the activity on these five LiveData,
     * including any registered elsewhere with the same owner. The list must match the LiveData
     * observed in initViews.
     */
    override fun onDismissed() {
        // The observers are bound to the activity, which outlives this dialog.
        listOf(viewModel.items, viewModel.removedItem, viewModel.itemCount, viewModel.filterLiveData, viewModel.loadingLiveData).forEach { it.removeObservers(ctx as FragmentActivity) }
    }
}
