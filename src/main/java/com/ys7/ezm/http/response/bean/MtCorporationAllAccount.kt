/*
 * Holds Item records plus a total that is not computed from items.
 */
package com.ys7.ezm.http.response.bean

data class MtCorporationAllAccount(
    val items: List<Item>,
    val total: Int
)
