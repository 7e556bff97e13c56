package com.hikvision.mylibrary.ui.module.bean;

/**
 * 预览页的一项：图片(LocalPhotoBean)或视频(LocalVideoBean)
 */
public abstract class BasePhotoBean {
}
