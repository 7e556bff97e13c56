package com.ys7.ezm.http.response.bean;

/**
 * The "cr" part of an upload to the app's own host: the file info the server gave in addFile.
 */
public class MtFileInfoCr {
    public boolean finished;
    public MtAddFileResponse.FileInfo fileinfo;
    public int fileModel;
}
