package com.pellalio.vcs

import com.pellalio.vcs.Models.Account

class AccountPage(index: Int, private val conference: ConferencePresenter) : MemberDto<Int>(index) {
    interface Listener {
        fun onSingleTap()
        fun onAccountSelected(account: Account)
    }

    init {
        presenter = conference
    }

    var accounts: MutableList<Account>? = null
    var gridListener: Listener? = null

    fun loadAccounts() {
        // If getPageAccounts yields null, accounts becomes null and the local account is skipped.
        accounts = presenter?.accountSorter?.getPageAccounts(data - 1)
        // The local account always heads the page.
        accounts?.add(0, presenter?.selfAccount!!)
        accounts?.forEach {
            Logger.d("initList[$data]=====${it.nickname}")
        }
    }

    fun hasStreamId(streamId: Int): Boolean {
        // False until loadAccounts has produced a non-null list.
        return accounts?.find { it.streamId == streamId } != null
    }

    companion object
}
