/*
 * A preview item holding the path of a local image, fixed at construction.
 */
package com.hikvision.mylibrary.ui.module.bean;

public class LocalPhotoBean extends BasePhotoBean {
    private String path;

    public LocalPhotoBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
