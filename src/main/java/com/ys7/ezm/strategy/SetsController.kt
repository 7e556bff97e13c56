package com.ys7.ezm.strategy

/**
 * 宿主应用动作入口：宿主设置 action（分享、认证、登录、选人、埋点等），SDK 通过它回调宿主；未设置时为 null
 */
object SetsController {
    /**
     * Kotlin callers read both `action` and `getAction()`; the getter is renamed on the JVM so the
     * function below can keep the name getAction for Java and Kotlin.
     */
    @get:JvmName("action")
    var action: ApplicationAction? = null

    fun getAction(): ApplicationAction? = action
}
