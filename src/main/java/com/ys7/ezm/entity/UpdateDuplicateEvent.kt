/*
 * Update-duplicate event carrying nullable old and new MtAccount values.
 */
package com.ys7.ezm.entity

import com.ys7.ezm.http.response.bean.MtAccount

class UpdateDuplicateEvent(
    var oldAccount: MtAccount?,
    var newAccount: MtAccount?
)
