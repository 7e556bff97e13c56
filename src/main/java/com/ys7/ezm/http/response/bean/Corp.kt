package com.ys7.ezm.http.response.bean

/**
 * - 企业信息
 */
data class Corp(
    val account_id: String,
    val app_id: String,
    val conc: Int,
    val corp_account_member_type: Int,
    val corp_audit_status: Int,
    val created_at: Int,
    val id: String,
    val level: Int,
    val limit_corp: Boolean,
    val name: String,
    val parent_corp_id: String,
    val publish_find: Int,
    val reg_from: Int,
    val sgid: String,
    val show_gift: Boolean,
    val vas_conc: Boolean,
    val vas_time: Boolean
)
