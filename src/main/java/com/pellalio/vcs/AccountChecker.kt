/*
 * Tells whether any member in an IM member array has exactly the given account id.
 */
package com.pellalio.vcs

import android.text.TextUtils
import com.ys7.ezm.entity.IMAccount

object AccountChecker {
    fun containsAccount(members: Array<IMAccount>?, accountId: String?): Boolean {
        // A null or empty array, or a null or empty id, yields false without scanning.
        if (members != null && members.isNotEmpty() && !TextUtils.isEmpty(accountId)) {
            for (memberBean in members.iterator()) {
                if (TextUtils.equals(memberBean.account_id, accountId)) {
                    return true
                }
            }
        }
        return false
    }
}
