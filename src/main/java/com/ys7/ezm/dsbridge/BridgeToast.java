package com.ys7.ezm.dsbridge;

/**
 * Toast asked for by the H5 page: type "success", "error" or another (normal), and its text.
 */
public class BridgeToast {
    private String type;
    private String text;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
