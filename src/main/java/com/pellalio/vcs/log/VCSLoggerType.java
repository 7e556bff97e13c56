/*
 * Shared string constants, implicitly public static final because they are declared on an
 * interface. The first twelve are short category words.
 */
package com.pellalio.vcs.log;

public interface VCSLoggerType {
    String INIT = "init";
    String LOG = "log";
    String AUDIO = "audio";
    String VIDEO = "video";

    String NICKNAME = "nickname";
    String NETWORK = "network";
    String SHARE = "share";
    String ROLE = "role";
    String RESOURCE = "resource";
    String REQUEST = "request";
    String START = "start";
    String MSG = "msg";

    /**
     * The seven MODEL_NAME_ values are plain or dotted module labels.
     */
    String MODEL_NAME_APP = "app";
    String MODEL_NAME_SDK = "sdk";
    String MODEL_NAME_REQUEST = "http.api";
    String MODEL_NAME_CONFIG = "sdk.config";
    String MODEL_NAME_ENTER = "room.enter";
    String MODEL_NAME_CHANGE = "room.change";
    String MODEL_NAME_MSG = "room.msg";
}
