/*
 * Shows and edits a selection of organizations, members and companies that another screen stores
 * in the companion maps before calling start. initData turns each map entry into a row bound to a
 * delete listener and hands the list to the adapter built in initView. Deleting a row removes it
 * from its map, from items and from the adapter, and sets the shared dirty flag so the selection
 * change can be read through isDirty. Going back clears the three maps.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.pellalio.vcs.ConfListener
import com.pellalio.vcs.CorpOrgDto
import com.pellalio.vcs.CorporationDto
import com.pellalio.vcs.MemberItem2
import com.pellalio.vcs.RoomListener
import com.pellalio.vcs.SelectionCallback
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.adapter.org.SelectedCompanyHolder
import com.ys7.ezm.ui.adapter.org.SelectedMemberHolder
import com.ys7.ezm.ui.adapter.org.SelectedOrgHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

/**
 * 已选列表
 */
class SelectedListActivity : YsBaseActivity() {

    //界面数据
    private val items = mutableListOf<BaseDto<*>>()

    /**
     * Assigned in initView. initData and every delete listener use it, so it must be set before
     * any of them runs.
     */
    private lateinit var adapter: BaseAdapter

    companion object {
        /**
         * These are held in the companion, so the setter keeps the caller's map reference and
         * removals here change that same map. Keys must match the ids the delete listeners remove
         * by: account id for members, and id for orgs and companies.
         */
        private var memberMap: MutableMap<String, MtGetMemberBean>? = null
        private var orgMap: MutableMap<String, MtCorporationOrg>? = null
        private var corporationMap: MutableMap<String, MtCorporation>? = null

        /**
         * Only setDirty clears this flag. This class only ever sets it to true, on each delete.
         */
        private var dirty: Boolean = false

        /**
         * Read from the fromType extra. A value of 0, which is also the default when the extra is
         * absent, turns on the member preselect rule in initData.
         */
        private var fromType = 0

        fun setCorporationMap(corporationMap: MutableMap<String, MtCorporation>?) {
            this.corporationMap = corporationMap
        }

        fun setMemberMap(memberMap: MutableMap<String, MtGetMemberBean>?) {
            this.memberMap = memberMap
        }

        fun setOrgMap(orgMap: MutableMap<String, MtCorporationOrg>?) {
            this.orgMap = orgMap
        }

        fun getCorporationMap(): MutableMap<String, MtCorporation>? {
            return corporationMap
        }

        fun getMemberMap(): MutableMap<String, MtGetMemberBean>? {
            return memberMap
        }

        fun getOrgMap(): MutableMap<String, MtCorporationOrg>? {
            return orgMap
        }

        fun setDirty(d: Boolean) {
            dirty = d
        }

        fun isDirty(): Boolean {
            return dirty
        }

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SelectedListActivity::class.java))
        }
    }

    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_selected_list
    }

    /**
     * Maps each row class to its layout and holder, so a MemberItem2 row is bound by
     * SelectedMemberHolder, a CorpOrgDto row by SelectedOrgHolder and a CorporationDto row by
     * SelectedCompanyHolder.
     */
    override fun initView() {
        adapter = BaseAdapter(
            this, listOf(
                DtoStyle(
                    MemberItem2::class,
                    R.layout.ys_mt_item_selected_member,
                    SelectedMemberHolder::class
                ),

                DtoStyle(
                    CorpOrgDto::class, R.layout.ys_mt_item_selected_org,
                    SelectedOrgHolder::class
                ),

                DtoStyle(
                    CorporationDto::class, R.layout.ys_mt_item_selected_company,
                    SelectedCompanyHolder::class
                )

            )
        )

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    //组织删除监听器
    private val orgDeleteListener = object : SelectionCallback {
        override fun onSelected(dto: CorpOrgDto) {
            dirty = true
            // If the map is null or lacks the id, nothing is removed from it, but the row is still
            // dropped from items and from the adapter.
            getOrgMap()?.remove(dto.data.id)
            items.remove(dto)
            adapter.onItemDelete(dto)
        }

    }

    //联系人删除监听器
    private val memberDeleteListener = object : ConfListener {
        override fun onEvent(dto: MemberItem2) {
            dirty = true
            getMemberMap()?.remove(dto.data.account.id)
            items.remove(dto)
            adapter.onItemDelete(dto)
        }
    }

    //公司删除监听器
    private val companyDeleteListener = object : RoomListener {
        override fun onEvent(dto: CorporationDto) {
            dirty = true
            // The data field must be non-null here, because the !! throws otherwise.
            getCorporationMap()?.remove(dto.data!!.id)
            items.remove(dto)
            adapter.onItemDelete(dto)
        }
    }

    override fun initData() {
        fromType = intent.getIntExtra("fromType", 0)

        //填充组织数据
        getOrgMap()?.let { orgs ->
            for (entry in orgs) {
                items.add(CorpOrgDto(entry.value, orgDeleteListener))
            }
        }

        //填充联系人数据
        getMemberMap()?.let { members ->
            for (entry in members) {
                val memberItem = MemberItem2(entry.value, memberDeleteListener)
                // With fromType 0, every member starts selected except the signed-in one. When
                // entry.value.account.id equals the current account's id, selected is false.
                if (fromType == 0) {
                    memberItem.selected =
                        entry.value.account.id != EzmHelper.getInstance().accountData.account.id
                }

                items.add(memberItem)
            }
        }

        //填充公司数据
        getCorporationMap()?.let { corporationMap ->
            for (entry in corporationMap) {
                items.add(CorporationDto(entry.value, companyDeleteListener))
            }
        }

        // Rows appear with organizations first, then members, then companies, and each group keeps
        // its map's iteration order.
        adapter.update(items)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // From here on the getters return null until a setter runs again.
        memberMap = null
        orgMap = null
        corporationMap = null
    }

    /**
     * Returns the live list rather than a copy, so changes made through it also change what the
     * delete listeners remove from.
     */
    fun getItems(): MutableList<BaseDto<*>> {
        return items
    }

}
