/*
 * Holds one account record as an immutable value whose equality, hashing and toString come from
 * its constructor fields.
 */
package com.ys7.ezm.http.response.bean

/**
 * Every property is a non-null val with no default, so each instance needs all 22 values, and a
 * changed record is made with copy().
 */
data class Accountt(
    val adminid: String,
    val app_id: String,
    val cert_status: Int,
    val corp_role: Int,
    val created_at: Int,
    val extend_info: String,
    val flag: Boolean,
    val id: String,
    val id_card: String,
    val im_acc_id: String,
    val member_type: Int,
    val mobile: String,
    val mode: Int,
    val name: String,
    val nickname: String,
    val reg_from: Int,
    val room_id: String,
    val state: Int,
    val tag: String,
    val type: Int,
    val updated_at: Int,
    val version_state: Int
)
