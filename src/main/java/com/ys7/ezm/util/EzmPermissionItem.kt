/*
 * Holds a fixed catalogue of permission-request texts, one enum constant per feature scene that
 * needs an Android permission. Each constant pairs one permission identifier in androidName with
 * four display strings: the scene title, the request dialog heading, the explanation of what
 * granting enables, and the label naming the permission to allow. Constants with an En suffix
 * carry English text for a scene that also has a Chinese entry. The file defines no lookup
 * methods, so a caller picks a constant and reads its fields, and the entries never change at
 * runtime.
 */
package com.ys7.ezm.util

import android.Manifest

/**
 * Silences the listed inspection warnings for the whole enum; this has no effect at runtime.
 */
@Suppress("AchievedEnum", "EnumNaming", "HardCodedStringLiteral")
enum class EzmPermissionItem(
    val androidName: String,// 权限
    val title: String,// 权限使用场景
    val dialogTitle: String,// 请求弹窗的提示title
    val description: String,// 请求弹窗的权限说明
    val apply: String,// 申请权限的文字对应权限
){
    //麦克风相关权限
    MicrophoneMeeting(Manifest.permission.RECORD_AUDIO, "会中通话", "「会中通话」申请您的麦克风权限", "允许后，你可以在会中打开麦克风，和他人进行音频通话", "允许使用「麦克风」"),
    /**
     * Several constants share RECORD_AUDIO and differ only in text, so a permission string alone
     * does not identify a constant. For example, RECORD_AUDIO matches seven entries here.
     */
    MicrophoneIM(Manifest.permission.RECORD_AUDIO, "消息-语音", "「消息-语音」申请您的麦克风权限", "允许后，您可以在消息页面使用发送语音功能", "允许使用「麦克风」"),
    /**
     * Despite the Camera prefix, this entry requests RECORD_AUDIO. It shares the scene title 消息-拍摄
     * with CameraIM and IMCameraWriteInfo, one entry for each permission that scene names.
     */
    CameraMicrophone(Manifest.permission.RECORD_AUDIO, "消息-拍摄", "「消息-拍摄」申请您的麦克风权限", "允许后，您可以在消息页面使用拍摄功能", "允许使用「麦克风」"),
    MicrophoneScreen(Manifest.permission.RECORD_AUDIO, "无线投屏", "「无线投屏」申请您的麦克风权限", "允许后，你可以无线投屏时进行音频共享", "允许使用「麦克风」"),
    /**
     * The English dialog heading names only the permission, while the Chinese entries put the
     * scene name into the heading.
     */
    MicrophoneMeetingEn(Manifest.permission.RECORD_AUDIO, "In-call conversation", "\"Microphone\" permission", "Once allowed, you can turn on the microphone during a meeting and have audio calls with others.", "Allow the use of \"microphone\""),
    MicrophoneSingleCall(Manifest.permission.RECORD_AUDIO, "音视频通话", "「音视频通话」申请您的麦克风权限", "允许后，你可以在聊天中打开麦克风，和他人进行音频通话", "允许使用「麦克风」"),
    MicrophoneSingleCallEn(Manifest.permission.RECORD_AUDIO, "Audio and Video Calls", "\"Microphone\" permission", "Once allowed, you can have audio calls with others.", "Allow the use of \"microphone\""),
    //电话相关权限
    ReadPhoneStateCall(Manifest.permission.READ_PHONE_STATE, "音视频通话", "「音视频通话」申请您的电话权限", "允许后，你可以在接听电话时中断音视频通话", "允许使用「电话」"),
    /**
     * Same scene title as ReadPhoneStateCall, in English, using the READ_PHONE_STATE permission.
     */
    ReadPhoneStateCallEn(Manifest.permission.READ_PHONE_STATE, "Audio and Video Calls", "\"Phone\" permission", "Allowing it will enable you to interrupt audio and video calls when receiving a phone call.", "Allow the use of \"phone\""),
    //相机相关权限
    CameraPre(Manifest.permission.CAMERA, "会前设置", "「会前设置」申请您的相机权限", "允许后，你可以在会前打开相机，预览画面", "允许使用「相机」"),
    CameraPreEn(Manifest.permission.CAMERA, "Pre-meeting video", "\"Camera\" permission", "Once allowed, you can open the camera to preview.", "Allow the use of \"camera\""),
    CameraMeeting(Manifest.permission.CAMERA, "会中视频", "「会中视频」申请您的相机权限", "允许后，你可以在会中打开相机，和他人进行视频通话", "允许使用「相机」"),
    CameraMeetingEn(Manifest.permission.CAMERA, "In-meeting video", "\"Camera\" permission", "Once allowed, you can open the camera during a meeting and have video calls with others.", "Allow the use of \"camera\""),
    CameraSingleCall(Manifest.permission.CAMERA, "音视频通话", "「音视频通话」申请您的相机权限", "允许后，你可以在聊天中打开相机，和他人进行视频通话", "允许使用「相机」"),
    CameraSingleCallEn(Manifest.permission.CAMERA, "Audio and Video Calls", "\"Camera\" permission", "Once allowed, you can have video calls with others.", "Allow the use of \"camera\""),
    CameraBeauty(Manifest.permission.CAMERA, "设置美颜", "「设置美颜」申请您的相机权限", "允许后，你可以在美颜设置页打开相机设置美颜效果", "允许使用「相机」"),
    CameraBeautyEn(Manifest.permission.CAMERA, "Set beauty filter", "\"Camera\" permission", "Once allowed, you can open the camera setting in the beauty page to apply beauty effects.", "Allow the use of \"camera\""),
    CameraScan(Manifest.permission.CAMERA, "扫一扫", "「扫一扫」申请您的相机权限", "允许后，你可以在扫一扫页面使用扫码功能", "允许使用「相机」"),
    CameraAvatar(Manifest.permission.CAMERA, "我的-上传头像", "「我的-上传头像」申请您的相机权限", "允许后，你可以在我的页面进行头像上传", "允许使用「相机」"),
    CameraIM(Manifest.permission.CAMERA, "消息-拍摄", "「消息-拍摄」申请您的相机权限", "允许后，您可以在消息页面使用拍摄功能", "允许使用「相机」"),
    /**
     * Written as a string literal rather than the Manifest constant, but the value matches
     * Manifest.permission.READ_EXTERNAL_STORAGE.
     */
    FileIM("android.permission.READ_EXTERNAL_STORAGE", "消息-文件", "「消息-文件」申请您的存储权限", "允许后，您可以在消息页面选择文件发送或保存", "允许使用「文件」读取"),
    FileWriteIM("android.permission.WRITE_EXTERNAL_STORAGE", "消息-文件", "「消息-文件」申请您的存储权限", "允许后，您可以在消息页面选择文件发送或保存", "允许使用「存储」"),
    /**
     * Unlike the other entries, androidName here lacks the android.permission. prefix. It holds
     * the bare name of the Settings action for all-files access.
     */
    FileR("ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION", "消息-文件", "「消息-文件」申请您的存储权限", "允许后，您可以在消息页面选择文件发送或保存", "允许使用「存储 」"),
    CameraCert(Manifest.permission.CAMERA, "企业认证", "「企业认证」申请您的相机权限", "允许后，你可以在企业认证页面上传营业执照、工作证明", "允许使用「相机」"),
    CameraIdentity(Manifest.permission.CAMERA, "实人认证", "「实人认证」申请您的相机权限", "允许后，你可以在实人认证页面进行摄像头采集认证", "允许使用「相机」"),
    CameraEsInfo(Manifest.permission.CAMERA, "企业信息", "「企业信息」申请您的相机权限", "允许后，你可以拍摄照片完善企业信息", "允许使用「相机」"),
    //存储相关权限
    StorageAvatar(Manifest.permission.READ_EXTERNAL_STORAGE, "上传头像", "「上传头像」申请您的存储权限", "允许后，你可以在我的页面选择相册图片作为头像", "允许使用「存储」"),
    /**
     * Shares the title 企业认证 with CameraCert, so the same scene has separate entries for camera and
     * storage.
     */
    StorageCert(Manifest.permission.READ_EXTERNAL_STORAGE, "企业认证", "「企业认证」申请您的存储权限", "允许后，你可以在企业认证页面上传营业执照、工作证明", "允许使用「存储」"),
    StorageShare(Manifest.permission.READ_EXTERNAL_STORAGE, "共享图片", "「共享图片」申请您的存储权限", "允许后，你可以从相册选择图片共享给会中的其他人", "允许使用「存储」"),
    StorageShareEn(Manifest.permission.READ_EXTERNAL_STORAGE, "Share pictures", "\"Storage\" permission", "Once allowed, you can select pictures from the album to share with other participants in the meeting.", "Allow the use of \"Storage\""),
    StorageIdentityCert(Manifest.permission.READ_EXTERNAL_STORAGE, "实人认证", "「实人认证」申请您的存储权限", "允许后，你可以从相册选择图片进行实人认证", "允许使用「存储」"),
    StorageEsInfo(Manifest.permission.READ_EXTERNAL_STORAGE, "企业信息", "「企业信息」申请您的存储权限", "允许后，你可以从相册选择图片完善企业信息", "允许使用「存储」"),
    IMAlbumInfo(Manifest.permission.READ_EXTERNAL_STORAGE, "消息-相册", "「消息-相册」申请您的存储权限", "允许后，您可以在消息页面使用相册功能", "允许使用「存储」"),
    /**
     * Requests WRITE_EXTERNAL_STORAGE, unlike the neighbouring storage entries, which request
     * READ_EXTERNAL_STORAGE.
     */
    IMCameraWriteInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, "消息-拍摄", "「消息-拍摄」申请您的存储权限", "允许后，您可以在消息页面使用拍照功能", "允许使用「存储」"),

    /**
     * READ_MEDIA_IMAGES is the per-media-type read permission used from Android 13 onward. The
     * same 消息-相册 scene also has IMAlbumInfo, which requests READ_EXTERNAL_STORAGE.
     */
    albumIM(Manifest.permission.READ_MEDIA_IMAGES, "消息-相册", "「消息-相册」申请您的相册权限", "允许后，您可以在消息页面使用相册功能", "允许使用「相册」"),
    /**
     * Requests READ_MEDIA_VIDEO, the video counterpart of READ_MEDIA_IMAGES.
     */
    albumVoiceIM(Manifest.permission.READ_MEDIA_VIDEO, "消息-视频", "「消息-视频」申请您的视频权限", "允许后，您可以在消息页面使用视频功能", "允许使用「相册」"),
            //蓝牙相关权限
    BluetoothConnect(
        Manifest.permission.BLUETOOTH_CONNECT, "会中通话","「会中通话」申请您的查找与连接附近的设备权限",
        "允许后，你可以使用蓝牙耳机","允许使用「附近的设备」"
    ),
    /**
     * BLUETOOTH_CONNECT is a runtime permission from Android 12 onward. This English entry's
     * heading and description are full sentences rather than the short forms the other En entries
     * use.
     */
    BluetoothConnectEn(
        Manifest.permission.BLUETOOTH_CONNECT, "In-call conversation","Grant bluetooth permission to meeting",
        "Please grant bluetooth permission to find and connect to bluetooth devices for communication","allowed exampleconf to find and connect to nearby device"
    ),
    /**
     * Same Bluetooth permission and description as BluetoothConnect, but with the 音视频通话 scene
     * title used by the call entries.
     */
    BluetoothConnectCall(
        Manifest.permission.BLUETOOTH_CONNECT, "音视频通话","「音视频通话」申请您的查找与连接附近的设备权限",
        "允许后，你可以使用蓝牙耳机","允许使用「附近的设备」"
    ),
    /**
     * English counterpart of BluetoothConnectCall; only the scene title and heading differ from
     * BluetoothConnectEn.
     */
    BluetoothConnectCallEn(
        Manifest.permission.BLUETOOTH_CONNECT, "Audio and Video Calls","Grant bluetooth permission to Audio and Video Calls",
        "Please grant bluetooth permission to find and connect to bluetooth devices for communication","allowed exampleconf to find and connect to nearby device"
    ),
    //屏幕共享相关权限
    FloatShare(Manifest.permission.SYSTEM_ALERT_WINDOW, "屏幕共享", "「屏幕共享」申请您的悬浮窗权限", "允许后，你可以在会中共享你的屏幕", "允许使用「悬浮窗」"),
    /**
     * SYSTEM_ALERT_WINDOW is a special permission that the user grants on a system settings
     * screen, not through the standard runtime permission dialog.
     */
    FloatShareEn(Manifest.permission.SYSTEM_ALERT_WINDOW, "Share screen", "\"Share Screen\" permission", "Once allowed, you can share screen with other participants in the meeting.", "Allow the use of \"Share Screen\""),
}
