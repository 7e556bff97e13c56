@file:JvmName("IMConfigBinderKt")

package com.ys7.ezm.entity

/**
 * 从聊天邀请单聊参与人
 */
const val typeIMSingle = 1
/**
 * 从聊天邀请群参与人
 */
const val typeIMGroup = 2
