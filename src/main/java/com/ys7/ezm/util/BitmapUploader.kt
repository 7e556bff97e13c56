/*
 * Uploads a bitmap as a JPEG. It saves the bitmap to a cache file, compresses it under a
 * timestamped name, and reads the result to compute a digest. It then registers the file with
 * MeetingApi.addFile and sends the bytes only when the response is not already finished. The URL,
 * or an error, reaches UploadCallback on the main thread. An exception thrown anywhere in the
 * coroutine reaches UploadExceptionHandler, which logs it and posts an ErrorNotifier to the SDK
 * handler so that onError runs there.
 */
package com.ys7.ezm.util

import android.graphics.Bitmap
import android.text.TextUtils
import com.pellalio.vcs.SystemUtils2
import com.pellalio.vcs.HashUtils
import com.pellalio.vcs.ImageCompressor
import com.pellalio.vcs.Logger
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.http.api.MeetingApi
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BitmapUploader {

    /**
     * The normal outcomes run on Dispatchers.Main, while onError for a thrown exception runs
     * through the SDK handler.
     */
    interface UploadCallback {
        fun onSuccess(url: String)
        fun onError(e: Throwable)
    }

    companion object {

        /**
         * Returns at once, and the work runs in GlobalScope. A null or empty auth_code selects the
         * three-argument addFile call; any other value is passed as a fourth argument.
         */
        fun upload(bitmap: Bitmap, callback: UploadCallback,auth_code: String?) {
            GlobalScope.launch(UploadExceptionHandler(callback)) {
                // If this child coroutine fails, the failure propagates to the parent, whose
                // context holds UploadExceptionHandler, so an exception at any step below ends in
                // callback.onError.
                launch {
                    //保存到临时空间
                    val path =
                        EzmSDK.getContext().externalCacheDir?.absolutePath + File.separator + "PhotoTemp.jpg"
                    SystemUtils2.saveBitmapToFile(File(path), bitmap)
                    // The timestamp gives each call its own upload name, such as
                    // /PhotoTemp-<millis>.jpg.
                    val uploadName = "/PhotoTemp-" + System.currentTimeMillis() + ".jpg"
                    val compressor = ImageCompressor(EzmSDK.getContext());
                    val file = compressor.compress(File(path), uploadName)
                    val inSteam = FileInputStream(file)
                    // The buffer is sized to the compressed file so that the digest covers its
                    // bytes. A read error is only printed, and hashing goes on with whatever the
                    // buffer holds.
                    val array = ByteArray(file.length().toInt())
                    try {
                        inSteam.read(array)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        inSteam.close()
                    }
                    val response = if (TextUtils.isEmpty(auth_code)) {
                        MeetingApi.addFile(
                            file.name,
                            HashUtils.digest(array),
                            file.length().toInt()
                        )
                    } else {
                        MeetingApi.addFile(
                            file.name,
                            HashUtils.digest(array),
                            file.length().toInt(),
                            auth_code
                        )
                    }
                    // A finished response with fileinfo sends no bytes. Otherwise
                    // uploadFileByResponse sends the file, and on true the URL is read from the
                    // same response; on false, url is null.
                    val url = if (response.finished && response.fileinfo != null) {
                        response.fileinfo.url
                    } else if (MeetingApi.uploadFileByResponse(response, file)) {
                        response.fileinfo.url
                    } else {
                        null
                    }
                    // A null or blank URL is reported as a failure, not passed to onSuccess.
                    if (!url.isNullOrBlank()) {
                        withContext(Dispatchers.Main) { callback.onSuccess(url) }
                    } else {
                        withContext(Dispatchers.Main) { callback.onError(IllegalStateException("upload failed")) }
                    }
                }
            }
        }

    }

    private class UploadExceptionHandler (private val callback: UploadCallback) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler{
        /**
         * This may run on any thread, so the callback is handed to the SDK handler as a Runnable
         * instead of being called here.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.d("uploadBitmapHandler exception:" + exception.message)
            EzmSDK.getEzmHandler().post(ErrorNotifier(callback, exception))
        }
    }

    private class ErrorNotifier(private val callback: UploadCallback, private val exception: Throwable) : Runnable{
        override fun run() {
            callback.onError(exception)
        }
    }
}
