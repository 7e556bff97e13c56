/*
 * Keeps member-selection state in a companion object shared across the process and passes it to
 * the member picker. Callers set configBinder and collect accounts through addAccount.
 * chooseMember then builds the account list and hands it to SetsController's action.
 */
package com.pellalio.vcs

import android.app.Activity
import com.ys7.ezm.entity.IMConfigBinder
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.strategy.SetsController

class SelectionHolder {
    companion object {
        var configBinder: IMConfigBinder? = null
        /**
         * Nothing in this class clears the list, so accounts stay across chooseMember calls.
         */
        val selectedAccounts = mutableListOf<MtAccount>()

        var currentId = 0

        fun chooseMember(activity: Activity) {
            // Does nothing while no binder is set.
            configBinder?.let {
                val accounts = mutableListOf<MtAccount>()
                // Only an explicit false counts as adding; a null isCreate takes the other branch.
                val isAddMember = configBinder?.isCreate == false
                if (isAddMember) {
                    accounts.addAll(selectedAccounts)
                } else {
                    // Already checked, disabled members are passed along as well
                    accounts.addAll(selectedAccounts)
                    // Each checked, disabled entry becomes a new MtAccount carrying only its
                    // account, corp and IM ids.
                    it.checkedDisableList?.forEach { array ->
                        val mtAccount: MtAccount = MtAccount().apply {
                            id = array.account_id
                            corp_id = array.corp_id
                            im_acc_id = array.im_acc_id
                        }
                        accounts.add(mtAccount)
                    }
                }

                val controller = SetsController
                // The call is skipped if the controller has no action; a null session id is sent
                // as an empty string.
                controller.action?.onChooseMember2(
                    activity, accounts, isAddMember, configBinder?.sessionId ?: ""
                )
            }
        }

        fun addAccount(account: MtAccount) {
            selectedAccounts.add(account)
        }
    }
}
