/*
 * Declares a single callback that reports which MtCorporation was selected.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporation

interface CorporationListener3 {
    fun onCorporationSelected(org: MtCorporation)
}
