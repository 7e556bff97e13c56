package com.ys7.ezm.dsbridge;

/**
 * One message between the H5 page and the native room: type names a BridgeCMD, data is its value.
 */
public class BridgeResponse<T> {
    public String type;
    public T data;

    public String getType() {
        return type;
    }
}
