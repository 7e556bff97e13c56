/*
 * Holds one record as an immutable value with no logic of its own; as a data class it gets
 * generated equals, hashCode, copy and toString over every constructor field.
 */
package com.ys7.ezm.http.response.bean

/**
 * All thirty parameters are non-null and have no defaults, so each construction must supply every
 * field, and copy is the way to derive a changed record.
 */
data class Conf (
    val account: Accountt,
    val account_id: String,
    val account_nickname: String,
    val adminid: String,
    val begin_time: Int,
    val content: String,
    val corp_id: String,
    val created_at: Int,
    val duration: Int,
    val end_time: Int,
    val external_screen_shot: Boolean,
    val external_share_screen: Boolean,
    val external_water_mark: Boolean,
    val id: String,
    val inside_screen_shot: Boolean,
    val inside_water_mark: Boolean,
    val isAnswer: Boolean,
    val isRecord: Boolean,
    val is_outlook: Int,
    val is_speech: Boolean,
    val is_summary: Boolean,
    val log_id: String,
    val room_id: String,
    val screen_shot: Boolean,
    val share_screen: Boolean,
    val state: Int,
    val title: String,
    val type: Int,
    val water_mark: Boolean,
    val white_list_num: Int
)
