/*
 * Callback contract for sharing to WeChat by an integer type, or saving an image.
 */
package com.ys7.ezm.dsbridge

interface SharedWxListener {
    /**
     * 分享微信
     */
    fun sharedWx(type: Int)

    /**
     * 保存图片
     */
    fun saveImg()
}
