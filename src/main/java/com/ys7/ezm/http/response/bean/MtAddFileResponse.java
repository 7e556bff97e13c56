package com.ys7.ezm.http.response.bean;

/**
 * Answer to /vcs/file/add: finished when the server already has the file; otherwise fileModel
 * says where to send it (1 the app's own host, else the cloud url in token).
 */
public class MtAddFileResponse {
    public boolean finished;
    public FileInfo fileinfo;
    public int fileModel;
    public MtFileToken token;

    public static class FileInfo {
        public String url;
        public String key;
    }
}
