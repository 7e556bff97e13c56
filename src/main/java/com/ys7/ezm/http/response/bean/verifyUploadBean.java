/*
 * Upload check result: status, url, file name, size and key.
 */
package com.ys7.ezm.http.response.bean;

public class verifyUploadBean {

    public int status;
    public String url;
    public String fileName;
    public long fileSize;
    public String key;
}
