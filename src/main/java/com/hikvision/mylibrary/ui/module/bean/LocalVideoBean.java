/*
 * A preview item holding the path of a local video, fixed at construction.
 */
package com.hikvision.mylibrary.ui.module.bean;

public class LocalVideoBean extends BasePhotoBean {
    private String path;

    public LocalVideoBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
