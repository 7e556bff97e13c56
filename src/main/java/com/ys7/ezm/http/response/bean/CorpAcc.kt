/*
 * Holds one account's membership record within a corporation: nested account, corporation and org
 * objects alongside their id strings, inviter details, nickname pinyin forms, Int-coded role and
 * state fields, and summary settings.
 */
package com.ys7.ezm.http.response.bean

/**
 * All 28 properties are non-null vals without defaults, so every one must be supplied at
 * construction. Equality, hashing and copy() compare all of them, including the nested objects.
 */
data class CorpAcc(
    val account: Account,
    val account_id: String,
    val corp_acc_state: Int,
    val corp_ext: String,
    val corp_id: String,
    val corporation: Corporation,
    val created_at: Int,
    val id: String,
    val invitation_method: Int,
    val inviter_acc_id: String,
    val inviter_acc_name: String,
    val is_executive: Int,
    val member_type: Int,
    val nickname: String,
    val nickname_pinyin: String,
    val nickname_pinyin_first: String,
    val org: OrgX,
    val org_id: String,
    val position: String,
    val post_type: Int,
    val power_view_executive: Int,
    val role: Int,
    val sort: String,
    val summary_auto_open: Int,
    val summary_default_state: Int,
    val summary_use_default_state: Int,
    val third_corp_name: String,
    val user_id: String
)
