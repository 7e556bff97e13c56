/*
 * Saves a bitmap as a JPEG in the shared Pictures folder, and also renders a view to a bitmap or
 * downloads one from a URL. On Android 10 and above, saveImage creates the entry through
 * MediaStore. Below that it needs WRITE_EXTERNAL_STORAGE, writes a file directly and asks the
 * media scanner to index it. A typical path is captureView or downloadBitmap producing the Bitmap,
 * then saveImage storing it. After a successful write, saveImage shows either a dialog or a
 * success toast depending on isShowDialog.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ys7.ezm.R
import com.ys7.ezm.strategy.SetsController
import com.ys7.ezm.util.ToastUtils2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object ImageSaver {
    fun saveImage(context: Activity, bitmap: Bitmap, isShowDialog: Boolean) {
        // 生成唯一文件名
        Log.i("zxcv" , "zxcv")
        // The name is based on the millisecond clock, for example image_1700000000000.jpg, so two
        // saves in the same millisecond get the same display name.
        val fileName = "image_${System.currentTimeMillis()}.jpg"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 MediaStore API
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES
                )
            }

            // If the insert returns null, the let block is skipped and the user gets neither a
            // success nor a failure message.
            val imageUri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )

            imageUri?.let { uri ->
                try {
                    // The stream is cast to FileOutputStream; a provider stream of another type
                    // throws ClassCastException, which the IOException handler below does not
                    // catch.
                    val outputStream =
                        context.contentResolver.openOutputStream(uri) as FileOutputStream
                    outputStream.use { os ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                        os.flush()
                        // The feedback runs inside use, after flush but before the stream is
                        // closed.
                        if (isShowDialog) {
                            SetsController.getAction()!!.saveWxImgDialog(context, bitmap)
                        } else {
                            ToastUtils2.showMessageRes(R.string.ys_save_phone_success)
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    ToastUtils2.showMessageRes(R.string.operation_failed_retry)
                }
            }
        } else {
            // Android 10 以下使用传统文件系统
            // 检查权限
            if (ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // 请求权限
                ActivityCompat.requestPermissions(
                    context,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    100
                )
                return
            }

            val storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            if (!storageDir.exists()) {
                storageDir.mkdirs()
            }


            val imageFile = File(storageDir, fileName)

            try {
                // After writing, the media scanner adds the file to the media library so gallery apps
                // can list it.
                FileOutputStream(imageFile).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()

                    // 通知媒体库更新
                    MediaScannerConnection.scanFile(
                        context,
                        arrayOf(imageFile.absolutePath),
                        arrayOf("image/jpeg"),
                        null
                    )
                    // Same feedback choice as the MediaStore branch, shown after the scan is
                    // requested; the scan itself finishes asynchronously.
                    if (isShowDialog) {
                        SetsController.getAction()!!.saveWxImgDialog(context, bitmap)
                    } else {
                        ToastUtils2.showMessageRes(R.string.ys_save_phone_success)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                ToastUtils2.showMessageRes(R.string.operation_failed_retry)
            }
        }
    }

    /**
     * Draws the view at its current laid-out size; a view with zero width or height makes
     * createBitmap throw IllegalArgumentException, so call it only after layout.
     */
    fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Blocking network call, so run it off the main thread. Any exception, including a bad URL, an
     * I/O failure or a main-thread network error, is caught and returns null. It also returns null
     * when decodeStream cannot decode the data.
     */
    fun downloadBitmap(urlString: String): Bitmap? {
        return try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val inputStream = connection.inputStream
            inputStream.use {
                BitmapFactory.decodeStream(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
