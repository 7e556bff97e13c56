/*
 * Shows the accounts from MeetingRoomPresenter.handUpAccounts whose hand-up status is
 * HUS_LiftTheBan, using one row layout for audience members and another for all other roles.
 * initView connects the adapter to the RecyclerView with three DTO-to-holder styles. initData
 * rebuilds the list and the title, and it runs again on the main thread each time an MtHandupEvent
 * is posted, because the activity opts into event bus registration.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.AccountDto
import com.pellalio.vcs.AccountItemDto
import com.pellalio.vcs.InviterPlaceholderDto
import com.pellalio.vcs.Models
import com.ys7.ezm.R
import com.ys7.ezm.event.MtHandupEvent
import com.ys7.ezm.ui.adapter.room.MtWebinarAudienceHandupHolder
import com.ys7.ezm.ui.adapter.room.MtWebinarGuestHandupHolder
import com.ys7.ezm.ui.adapter.room.MtWebinarHandupEmptyHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter
import com.ys7.ezm.ui.widget.MtTitleBar
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebinarHandupListActivity : YsBaseActivity() {

    /**
     * Set in initView; initData calls adapter.update, so it must run after initView.
     */
    private lateinit var adapter: BaseAdapter
    /**
     * Reused across refreshes; cleared at the start of each initData so entries from earlier
     * events do not pile up.
     */
    private val handupItems = mutableListOf<BaseDto<*>>()

    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_webinar_handup_list
    }

    override fun initView() {
        // Each style maps a DTO class to its layout and holder, so the item class added in
        // initData decides which row is drawn.
        adapter = BaseAdapter(
            this, listOf(
                DtoStyle(AccountDto::class, R.layout.ys_mt_item_handup_audience, MtWebinarAudienceHandupHolder::class),
                DtoStyle(AccountItemDto::class, R.layout.ys_mt_item_handup_guest, MtWebinarGuestHandupHolder::class),
                DtoStyle(InviterPlaceholderDto::class, R.layout.ys_mt_item_handup_empty, MtWebinarHandupEmptyHolder::class)
            )
        )
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        val titleBar = findViewById<MtTitleBar>(R.id.titleBar)
        val accounts = MeetingRoomPresenter.handUpAccounts
        // The title counts every entry in the map, while the list below keeps only entries with
        // HUS_LiftTheBan, so the two numbers can differ.
        titleBar.setTitle(getString(R.string.ys_mt_room_handup_title_format, accounts.size))
        handupItems.clear()
        accounts.iterator().forEach {
            val handUpStatus = it.value.hus
            if(handUpStatus == Models.HandUpStatus.HUS_LiftTheBan) {
                // Audience members become AccountDto rows; every other role becomes an
                // AccountItemDto row.
                if(it.value.role == Models.ConferenceRole.CR_Audience) {
                    handupItems.add(AccountDto(it.value))
                }
                else {
                    handupItems.add(AccountItemDto(it.value))
                }
            }
        }
        // With no matching accounts, a single placeholder row keeps the list from showing as
        // blank.
        if(handupItems.size == 0) {
            handupItems.add(InviterPlaceholderDto())
        }
        adapter.update(handupItems)
    }

    /**
     * Delivered on the main thread, so initData can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtHandupEvent) {
        initData()
    }

    /**
     * Returning true opts this activity into event bus registration, so onMessageEvent receives
     * events.
     */
    override fun registerEventBus(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, WebinarHandupListActivity::class.java)
            context.startActivity(starter)
        }
    }

}
