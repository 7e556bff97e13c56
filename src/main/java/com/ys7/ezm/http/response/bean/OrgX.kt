/*
 * Holds one organization record as read-only values; equality and copy span all ten fields.
 */
package com.ys7.ezm.http.response.bean

data class OrgX(
    val corp_id: String,
    val created_at: Int,
    val deleted_at: Int,
    val id: String,
    val level: Int,
    val mem_count: Int,
    val name: String,
    val org_count: Int,
    val sort: String,
    val type: Int
)
