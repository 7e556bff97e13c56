/*
 * Holds one corporation member account; equality and copy cover all eight snake_case properties.
 */
package com.ys7.ezm.http.response.bean

data class Item(
    val account_id: String,
    val corp_id: String,
    val corp_nickname: String,
    val corporation_account_id: String,
    val member_type: Int,
    val org_id: String,
    val portrait: String,
    val role: Int
)
