/*
 * Settings for entering from a chat, fixed at construction; extending Binder lets the instance be
 * handed over as a binder object.
 */
package com.ys7.ezm.entity

import android.os.Binder

class IMConfigBinder(
    /**
     * 从聊天传参
     */
    val fromIMType: Int?,

    /**
     * 是否从聊天过来
     */
    val isFromIM: Boolean,

    /**
     * 是否创建会议
     */
    val isCreate: Boolean,

    /**
     * 会话id
     */
    val sessionId: String?,

    /**
     * 选中要置灰的IM成员
     */
    val checkedDisableList: Array<IMAccount>?,

    /**
     * 公司id
     */
    val corpId: String? = null
) : Binder()
