package com.ys7.ezm.http.response.bean;

/**
 * Form fields of an S3-style POST upload to url.
 */
public class MtFileToken {
    public String url;
    public String AWSAccessKeyId;
    public String acl;
    public String key;
    public int success_action_status;
    public String Policy;
    public String Signature;
}
