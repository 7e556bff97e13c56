/*
 * Single-method callback that receives the selected MtCorporation and can be written as a lambda.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporation

fun interface CorporationSelectListener {
    fun onCorporationSelected(org: MtCorporation)
}
