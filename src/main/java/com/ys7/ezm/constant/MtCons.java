/*
 * Constants shared by the meeting code: the call timeout in seconds and a webinar chat gap, key
 * names for room, call and user parameters, member query types where a boxed null stands for all,
 * one analytics event with its two property names, call scene codes kept as strings, a no-query
 * call flag and two notification channel ids.
 */
package com.ys7.ezm.constant;

public interface MtCons {
    int CALL_TIMEOUT_SEC = 65;
    int WEBINAR_CHAT_GAP = 10;

    String PARAM_PASSWORD = "password";
    String PARAM_ROOM_NO = "roomNo";
    String PARAM_NICKNAME = "nickname";
    String PARAM_NICKNAME_EN = "nicknameEn";
    String PARAM_FLAG = "flag";
    String PARAM_PORTRAIT = "portrait";
    //呼叫场景
    String PARAM_SCENE = "scene";
    //呼叫类型
    String PARAM_CALLING_TYPE = "callingType";
    String PARAM_CALL_ID = "callId";
    /* 成员查询类型：null为全部 */
    Integer MEMBER_QUERY_TYPE_INTERNAL = 0;
    Integer MEMBER_QUERY_TYPE_CORP_EXTERNAL = 1;
    Integer MEMBER_QUERY_TYPE_EXTERNAL = -1;
    Integer MEMBER_QUERY_TYPE_ALL = null;

    String UM_EVENT_VIEW_MODE_CHANGE = "viewModeChange";
    String UM_PROP_VIEW_MODE_CHANGE_TYPE = "view_mode";
    String UM_PROP_VIEW_MODE_CHANGE_BRAND = "brand";

    //呼叫场景取值：0为默认场景、1为在线、2为恢复
    String CALL_SCENE_DEFAULT = "0";
    String CALL_SCENE_ONLINE = "1";
    String CALL_SCENE_RESUME = "2";
    //-1为华为推送转呼叫
    String CALL_SCENE_PUSH_HW = "-1";
    //-2为三方推送转呼叫
    String CALL_SCENE_PUSH_OTHER = "-2";

    String CALL_FLAG_NO_QUERY = "no_query";

    //通知渠道：重要
    String CHANNEL_ID_IMPORTANT = "ezmnotification3";
    //通知渠道：静默
    String CHANNEL_ID_SILENCE = "ezmnotification4";
}
