/*
 * Keeps room members in a thread-safe sorted set and serves them in pages of eight. Each Entry
 * pairs an account with a strictly increasing index from nextIndex, which SortComparator uses as
 * the last tie-break. The resulting order is: active video first, then role for members without
 * video, then join order. add, update and remove change the set only while sorting is on, and
 * setSortEnabled(true) rebuilds it from MeetingRoomPresenter.accountList. Methods that iterate
 * lock on the set itself, because the synchronized wrapper guards only single calls.
 */
package com.pellalio.vcs

import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.Models.ConferenceRole
import com.pellalio.vcs.Models.DeviceState
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter
import java.util.Collections
import java.util.Comparator
import java.util.SortedSet
import java.util.TreeSet

/**
 * @description 房间成员排序器
 */
class AccountSorter {
    /**
     * index is the join-order key and never changes. update may swap account in place when no sort
     * field changed.
     */
    class Entry(val index :Long, var account: Models.Account)
    /**
     * A TreeSet treats a comparison of zero as a duplicate, so distinct indices are what keep two
     * members with the same video state and role both in the set.
     */
    class SortComparator :Comparator<Entry>{
        private fun roleRank(account: Models.Account) :Int{
            // Host ranks 0, union host 1 and every other role 2; lower sorts first.
            return when(account.role){
                ConferenceRole.CR_Host->0
                ConferenceRole.CR_UnionHost->1
                else->2
            }
        }

        private fun videoRank(account: Models.Account):Int{
            return if(account.videoState==DeviceState.DS_Active) 0 else 1
        }

        /**
         * Example: A has index 5 and no video, B has index 9 and active video. videoRank gives 1
         * and 0, so B comes first. If neither had video, a host B would still beat A. If both had
         * video, index 5 puts A first, since role is not checked then.
         */
        override fun compare(p1: Entry, p2: Entry): Int {

            val p1VideoRank=videoRank(p1.account)
            val p2VideoRank= videoRank(p2.account)
            if(p1VideoRank != p2VideoRank){
                Logger.d("SortAccountComparator===[视频状态]===p1:${p1.account.nickname}[$p1VideoRank] p2:${p2.account.nickname}[$p2VideoRank]")
                return p1VideoRank.compareTo(p2VideoRank)
            }else{
                if (p1.account.videoState != DeviceState.DS_Active
                    && p2.account.videoState != DeviceState.DS_Active){
                    val p1RoleRank=roleRank(p1.account)
                    val p2RoleRank=roleRank(p2.account)
                    if(p1RoleRank != p2RoleRank){
                        Logger.d("SortAccountComparator===[角色状态]===p1:${p1.account.nickname}[$p1RoleRank] p2:${p2.account.nickname}[$p2RoleRank]")
                        return p1RoleRank.compareTo(p2RoleRank)
                    }else{
                        Logger.d("SortAccountComparator===[入会时间]===p1:${p1.account.nickname}[${p1.index}] p2:${p2.account.nickname}[${p2.index}]")
                        return p1.index.compareTo(p2.index)
                    }
                }else{
                    Logger.d("SortAccountComparator===[入会时间]===p1:${p1.account.nickname}[${p1.index}] p2:${p2.account.nickname}[${p2.index}]")
                    return p1.index.compareTo(p2.index)
                }
            }
        }
    }

    /**
     * The synchronized wrapper locks on itself, which is why the iterating methods synchronize on
     * sortedAccounts.
     */
    private val sortedAccounts: SortedSet<Entry> = Collections.synchronizedSortedSet(TreeSet(SortComparator()))
    private var sortEnabled = !AppSettings.isViewMode()

    private var lastIndex = 0L

    /**
     * Returns max(base, lastIndex + 1), so each index exceeds the previous one. For example, with
     * lastIndex 1000 and base 999 it returns 1001, which keeps two adds in the same millisecond
     * apart.
     */
    private fun nextIndex(base: Long): Long = synchronized(this) {
        val value = maxOf(base, lastIndex + 1)
        lastIndex = value
        value
    }

    /**
     * Passing false only stops later add, update and remove calls; entries already in the set
     * stay.
     */
    fun setSortEnabled(value :Boolean){
        sortEnabled = value
        if(value){
            val list = MeetingRoomPresenter.accountList
            // Holds the presenter list's lock while clearing and refilling, so the list cannot
            // change mid-copy.
            synchronized(list) {
                sortedAccounts.clear()
                for ((index, acc) in list.withIndex()) {
                    val position = index+1
                    // Adding the list position to the current time keeps list order as join order.
                    val entryIndex = nextIndex(System.currentTimeMillis() + position)
                    sortedAccounts.add(Entry(entryIndex, acc))
                }
            }
        }
    }

    fun clear(){
        synchronized(sortedAccounts) {
            sortedAccounts.clear()
        }
    }

    fun add(account: Account){
        if(sortEnabled) {
            synchronized(sortedAccounts) {
                val time = nextIndex(System.currentTimeMillis())
                sortedAccounts.add(Entry(time, account))
            }
        }
    }


    fun update(account: Account, videoStateChange: Boolean, roleChange: Boolean) {
        if (sortEnabled) {
            synchronized(sortedAccounts) {
                val iterator: MutableIterator<Entry> = sortedAccounts.iterator()
                var index: Long = -1
                while (iterator.hasNext()) {
                    val entry: Entry = iterator.next()
                    if (entry.account.streamId == account.streamId) {
                        // A TreeSet places an entry only when it is inserted. When video state or
                        // role changes, the entry is removed and re-added with its old index so it
                        // keeps its join order; otherwise the account is replaced in place.
                        if (videoStateChange || roleChange) {
                            index = entry.index
                            iterator.remove()
                        } else {
                            entry.account = account;
                        }
                        break
                    }
                }
                // -1 means no streamId matched or the match needed no re-sort, so nothing is
                // re-added.
                if (index != -1L) {
                    sortedAccounts.add(Entry(index, account))
                }
            }
        }
    }

    /**
     * Removes at most the first entry with the same streamId and does nothing when none matches.
     */
    fun remove(account: Account){
        if(sortEnabled) {
            synchronized(sortedAccounts) {
                val iterator: MutableIterator<Entry> = sortedAccounts.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.account.streamId == account.streamId) {
                        iterator.remove()
                        break
                    }
                }
            }
        }
    }

    fun getPageCount() :Int{
        val count = sortedAccounts.size
        return when {
            count == 0 -> {
                0
            }
            count <= 8 -> {
                1
            }
            else -> {
                // Ceiling of count / 8: for example, 17 members give 2 + 1 = 3 pages.
                count/8 + (if(count%8>0) 1 else 0)
            }
        }
    }

    fun getPageAccounts(page:Int) :MutableList<Account>{
        val pageCount = getPageCount()
        return when {
            // Pages at or past the page count return an empty list.
            page >= pageCount -> {
                ArrayList()
            }
            page==0 -> {
                if(pageCount==1){
                    synchronized(sortedAccounts) {
                        sortedAccounts.map { it.account }.toMutableList()
                    }
                }else{
                    subList(sortedAccounts, 0, 8)
                }
            }
            page < pageCount-1 -> {
                subList(sortedAccounts, page*8, (page+1)*8)
            }
            else -> {
                // The last page is always the final eight entries. With 10 members, page 1 holds
                // positions 2 to 9, repeating six members from page 0.
                subList(sortedAccounts, sortedAccounts.size-8, sortedAccounts.size)
            }
        }
    }

    fun getTopAccount(): Account? {
        synchronized(sortedAccounts) {
            if (sortedAccounts.size > 0){
                // Position 0 is the member that SortComparator ranks highest.
                val entry = sortedAccounts.elementAt(0)
                return entry.account
            }
            return null
        }
    }

    fun getAccountCount(): Int {
        return sortedAccounts.size
    }

    /**
     * Walks the set in order and collects positions from startIndex up to, but not including,
     * endIndex.
     */
    private fun subList(treeSet: Set<Entry>, startIndex: Int, endIndex: Int): MutableList<Account> {
        synchronized(sortedAccounts) {
            val result = ArrayList<Account>()
            var index = 0
            for (entry in treeSet) {
                if (startIndex <= index && index < endIndex) {
                    result.add(entry.account)
                }
                index++
                if (index > endIndex) {
                    break
                }
            }
            return result
        }
    }
}
