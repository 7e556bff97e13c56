/*
 * Shows a full-height bottom sheet listing a conference's invitees, driven by an activity-scoped
 * InviterViewModel. initData builds the list adapter and wires the close, filter and add buttons.
 * initViews turns view-model sync on and subscribes to the view model's LiveData and to
 * RoomLiveData.members. onDismissed undoes each subscription and turns sync off. Member changes
 * from the room are sent back to the view model with the presenter's member limits. The list,
 * title, filter label and waiting dialog are redrawn only from LiveData updates.
 */
package com.pellalio.vcs

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ys7.ezm.R
import com.ys7.ezm.constant.MtCons
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.strategy.RoomController
import com.ys7.ezm.ui.adapter.list.InviterEmptyHolder
import com.ys7.ezm.ui.adapter.list.InviterHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.InviteType
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

class InviterDialog(ctx: Context, private val presenter: ConferencePresenter) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {

    private val context: Context = ctx
    /**
     * Scoping the view model to the activity means every part of that activity requesting
     * InviterViewModel gets this same instance. The cast requires ctx to be a FragmentActivity, or
     * it throws ClassCastException.
     */
    private val viewModel = ViewModelProvider(ctx as FragmentActivity).get(InviterViewModel::class.java)
    /**
     * This is assigned in initData. updateList and onItemDeleted read it, so no displayItems or
     * selectedItem update may reach them before then, or the lateinit access throws.
     */
    private lateinit var mAdapter: BaseAdapter

    /**
     * Each observer is kept in a field so that onDismissed can remove the exact instance it
     * registered. A lambda created at removal time would not match and would stay subscribed.
     */
    private val inviterListObserver = Observer<List<BaseDto<*>>> { updateList(it) }
    private val itemDeleteObserver = Observer<MemberItem3> { onItemDeleted(it) }
    private val titleObserver = Observer<Int> { updateTitle(it) }
    private val typeObserver = Observer<InviteType.FilterType> { updateTypeLabel(it) }
    private val loadingObserver = Observer<Boolean> { onLoadingChanged(it) }
    private val memberListObserver = Observer<List<MtGetMemberBean>> { onMembersChanged(it) }

    override fun getLayoutId(): Int = R.layout.ezm_ezviz_dialog_inviter_list

    override fun initData() {
        // Setup close button
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { onCloseClick(it) }

        // Setup adapter
        val styles = listOf(
            DtoStyle(MemberItem3::class, R.layout.ys_mt_item_inviter, InviterHolder::class),
            DtoStyle(EmptyItem::class, R.layout.ys_mt_item_inviter_empty, InviterEmptyHolder::class)
        )
        // The adapter picks the row layout and holder from the item's class: MemberItem3 becomes
        // an invitee row and EmptyItem becomes the empty-list row.
        mAdapter = BaseAdapter(context, styles)
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)

        // Setup type filter
        findViewById<AppCompatTextView>(R.id.tvListType).setOnClickListener { onListTypeClick(it) }

        // Setup add button
        if (presenter.isHostOrUnionHost && RoomController.getInstance().roomStrategy.enableInvitation()) {
            // Adding invitees needs two things: the presenter reports a host or union host, and
            // the room strategy allows invitation. Otherwise the button is INVISIBLE, which keeps
            // its layout space, unlike GONE.
            findViewById<MtTextView>(R.id.btnAdd).apply {
                visibility = View.VISIBLE
                setOnClickListener { onAddClick(it) }
            }
        } else {
            findViewById<MtTextView>(R.id.btnAdd).visibility = View.INVISIBLE
        }
    }

    private fun updateList(items: List<BaseDto<*>>) = mAdapter.update(items)
    private fun onItemDeleted(inviterItem: MemberItem3) = mAdapter.onItemDelete(inviterItem)

    private fun updateTitle(size: Int?) {
        // A null size is passed as the text "null". For example, 3 members are formatted into the
        // title as "3".
        findViewById<TextView>(R.id.tvTitle).text = context.getString(
            R.string.ys_mt_reserve_item_invite_title_format,
            size.toString()
        )
    }

    private fun updateTypeLabel(typeFilter: InviteType.FilterType?) {
        // The CORP_EXTERNAL and EXTERNAL labels switch to their alternate strings when
        // isMoaFamilyApp is true. A null filter leaves the current label unchanged.
        when (typeFilter) {
            InviteType.FilterType.ALL -> {
                findViewById<AppCompatTextView>(R.id.tvListType).setText(R.string.ys_mt_reserve_item_invite_type_all)
            }

            InviteType.FilterType.INTERNAL -> {
                findViewById<AppCompatTextView>(R.id.tvListType).setText(R.string.ys_mt_reserve_item_invite_type_internal)
            }

            InviteType.FilterType.CORP_EXTERNAL -> {
                findViewById<AppCompatTextView>(R.id.tvListType).setText(
                    if (MeetingCopyUtil.isMoaFamilyApp())
                        R.string.ys_mt_reserve_item_invite_type_corp_external_hiklink else
                        R.string.ys_mt_reserve_item_invite_type_corp_external
                )
            }

            InviteType.FilterType.EXTERNAL -> {
                findViewById<AppCompatTextView>(R.id.tvListType).setText(
                    if (MeetingCopyUtil.isMoaFamilyApp())
                        R.string.ys_mt_reserve_item_invite_type_external_hiklink else
                        R.string.ys_mt_reserve_item_invite_type_external
                )
            }

            else -> {
            }
        }
    }


    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * The view model shows the selector, and the chosen filter comes back through typeFilterData
     * to updateTypeLabel.
     */
    private fun onListTypeClick(view: View) = viewModel.showTypeSelector(context)

    private fun onAddClick(view: View) {
        // The internal and corp-external entries are always offered, and each leads to addMember
        // with its MtCons query type.
        val builder = BottomMenuDialog.Builder(context)
            .addItem(context.resources.getString(
                R.string.ys_mt_reserve_add_invite_type_internal)) { onInternalClick(it) }
            .addItem(if (MeetingCopyUtil.isMoaFamilyApp()) context.resources.getString(
                R.string.ys_mt_reserve_add_invite_type_corp_external_hiklink
            ) else context.resources.getString(
                R.string.ys_mt_reserve_add_invite_type_corp_external
            )) { onCorpExternalClick(it) }
        // The fully external invite option is not offered in the international edition
        if (!MeetingCopyUtil.isMoaIntlPackage()) {
            builder.addItem(if (MeetingCopyUtil.isMoaFamilyApp()) context.resources.getString(
                    R.string.ys_mt_reserve_add_invite_type_external_hiklink) else context.resources.getString(
                R.string.ys_mt_reserve_add_invite_type_external))
            { onExternalClick(it) }
        }
        builder.create().show()
    }

    /**
     * These three handlers differ only in the member query type they pass to addMember.
     */
    private fun onInternalClick(view: View) =
        viewModel.addMember(context, MtCons.MEMBER_QUERY_TYPE_INTERNAL)

    private fun onCorpExternalClick(view: View) =
        viewModel.addMember(context, MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL)

    private fun onExternalClick(view: View) =
        viewModel.addMember(context, MtCons.MEMBER_QUERY_TYPE_EXTERNAL)

    private fun onMembersChanged(memberBeans: List<MtGetMemberBean>) {
        // The presenter's room limits are copied onto the conference's room before it is handed to
        // the view model. A null limit leaves the conference value as it was, and nothing is
        // copied if the conference has no room.
        val conference = presenter.enterRoomData.conf
        if (presenter.room?.corpExternalMemberLimit != null)
            conference.room?.corp_external_member_limit =
                presenter.room?.corpExternalMemberLimit?.number
        else println("corp_external_member_limit === null")
        if (presenter.room?.externalMemberLimit != null)
            conference.room?.external_member_limit = presenter.room?.externalMemberLimit?.number
        else println("external_member_limit === null")
        viewModel.updateConference(conference, memberBeans, true)
    }

    override fun initViews() {
        // Sync stays enabled only while the dialog is shown, and onDismissed sets it back to
        // false.
        viewModel.syncEnabled = true
        with(viewModel) {
            // These observers are tied to the activity's lifecycle, not the dialog's. That is why
            // onDismissed must remove them by hand, or they keep firing after the dialog closes.
            displayItems.observe(context as YsBaseActivity, inviterListObserver)
            selectedItem.observe(context as LifecycleOwner, itemDeleteObserver)
            memberCount.observe(context as LifecycleOwner, titleObserver)
            typeFilterData.observe(context as LifecycleOwner, typeObserver)
            loadingState.observe(context as LifecycleOwner, loadingObserver)
        }
        with(RoomLiveData.members){
            observe(context as LifecycleOwner, memberListObserver)
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        // The waiting dialog belongs to the activity, so context must be a YsBaseActivity.
        if (isLoading)
            (context as YsBaseActivity).showWaitingDialogCompat()
        else (context as YsBaseActivity).dismissWaitingDialog()
    }

    override fun onDismissed() {
        // This removes the same six observers that initViews registered, so a later reopening does
        // not stack duplicate subscriptions.
        viewModel.displayItems.removeObserver(inviterListObserver)
        viewModel.selectedItem.removeObserver(itemDeleteObserver)
        viewModel.memberCount.removeObserver(titleObserver)
        viewModel.typeFilterData.removeObserver(typeObserver)
        viewModel.loadingState.removeObserver(loadingObserver)
        RoomLiveData.members.removeObserver(memberListObserver)
        viewModel.syncEnabled = false
    }

    override fun isFullHeight() = true
}
