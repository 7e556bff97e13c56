// Stand-in for the uni-app host's (Weex) JSCallback (not served by any registry): the JS function a page hands to a
// native method. invoke answers once; invokeAndKeepAlive answers and keeps the function for later answers.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
