/*
 * Sends each camera preview frame to the RoomClient and returns the frame it sent. Frames pass
 * through the face-beauty renderer only when beauty is enabled in the SDK, switched on in
 * settings, and canBeauty is true. The SDK flag is read once at construction. The setting is read
 * again only when updateBeautySwitch is called. The other methods forward to the renderer only
 * when the SDK flag is set.
 */
package com.ys7.ezm.strategy

import com.faceunity.ui.FURenderer
import com.pellalio.vcs.AppSettings
import com.pellalio.vcs.RoomClient
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.util.BeautyItemFactory

class BeautyController {
    private val isBeautyEnable: Boolean = EzmSDK.isBeautyEnable()
    private var isBeautyOn = AppSettings.isEnableBeauty()
    var canBeauty = true

    fun onPreviewFrame(
        yuv: ByteArray, width: Int, height: Int, stamp: Long, client: RoomClient
    ): ByteArray {
        if (isBeautyEnable && isBeautyOn) {
            // Called on every frame while beauty is on, even when canBeauty is false.
            client.initFaceBeautyEnv(width, height)
            if (canBeauty) {
                val outData =
                    FURenderer.getInstance().onDrawFrameDualInput(yuv, width, height)
                client.inputFaceBeautyData(outData, width, height, stamp)
                // Returns the processed frame, so the caller gets exactly what was sent to the
                // client.
                return outData
            } else {
                client.inputFaceBeautyData(yuv, width, height, stamp)
            }
        } else {
            client.inputFaceBeautyData(yuv, width, height, stamp)
        }
        return yuv
    }

    fun updateBeautySwitch() {
        isBeautyOn = AppSettings.isEnableBeauty()
    }

    fun setFaceBeauty() {
        if (isBeautyEnable) {
            FURenderer.getInstance().setFaceBeauty(BeautyItemFactory.createFaceBeauty())
        }
    }

    fun clearCacheResource() {
        if (isBeautyEnable) {
            FURenderer.getInstance().clearCacheResource()
        }
    }

    fun release() {
        if (isBeautyEnable) {
            FURenderer.getInstance().release()
        }
    }

}
