/*
 * Event payload pairing an old and a new MtAccount, both nullable.
 */
package com.ys7.ezm.entity

import com.ys7.ezm.http.response.bean.MtAccount

class DuplicateEvent(
    var oldAccount: MtAccount?,
    var newAccount: MtAccount?
)
