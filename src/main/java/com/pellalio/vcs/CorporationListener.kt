/*
 * Defines a callback that receives the selected MtCorporation.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporation

interface CorporationListener {
    fun onCorporationSelected(org: MtCorporation)
}
