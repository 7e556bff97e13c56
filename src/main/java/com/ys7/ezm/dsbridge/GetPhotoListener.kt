/*
 * Callback contract for picking photos from the camera, the album or within the app, each
 * answering through an optional CompletionHandler of String.
 */
package com.ys7.ezm.dsbridge

interface GetPhotoListener {
    //相机
    fun getSinglePhotoFromCamera(maxSelectMum: Int, callBack: CompletionHandler<String>?)

    //本地相册
    fun getSinglePhotoFromAlbum(maxSelectMum: Int, callBack: CompletionHandler<String>?)

    //从应用内选择照片
    fun getSinglePhotoFromApp(maxSelectMum: Int, callBack: CompletionHandler<String>?)
}
