// Stand-in for the uni-app host's (Weex) BasicComponentData (not served by any registry): what the host knows of a
// component node when it makes it: its ref (node id) and its type (the registered component name).
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;

    public BasicComponentData(String ref, String componentType) {
        mRef = ref;
        mComponentType = componentType;
    }
}
