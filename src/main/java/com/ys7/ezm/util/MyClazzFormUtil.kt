/*
 * Holds one mutable link string and three fixed-answer calls. Because this is a Kotlin object,
 * Java reaches the functions through MyClazzFormUtil.INSTANCE, while @JvmField makes
 * mixServiceLink a plain static field.
 */
package com.ys7.ezm.util

import com.pellalio.vcs.Logger

/**
 * 会议计费（分钟数）服务与直播服务的入口。这两项服务属于宿主应用的模块，本 SDK 中没有：
 * 计费服务从不处于进行中，退出动作只记日志。
 */
object MyClazzFormUtil {

    /**
     * 服务协议链接，宿主未提供时为空
     */
    @JvmField
    var mixServiceLink: String = ""

    fun checkRtcMinutesServiceDoing(): Boolean {
        return false
    }

    fun setMinutesLogout() {
        Logger.d("MyClazzFormUtil===setMinutesLogout")
    }

    fun liveLogout() {
        Logger.d("MyClazzFormUtil===liveLogout")
    }
}
