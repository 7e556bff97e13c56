/*
 * Duplicate-search event; unlike the sibling events, its new account is non-null.
 */
package com.ys7.ezm.entity

import com.ys7.ezm.http.response.bean.MtAccount

class SearchDuplicateEvent(
    var oldAccount: MtAccount?,
    var newAccount: MtAccount
)
