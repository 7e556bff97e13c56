package com.ys7.ezm.http.response;

/**
 * Host that serves uploaded files and portraits of the current line.
 */
public class MtImageHost {
    public String file_host;
}
