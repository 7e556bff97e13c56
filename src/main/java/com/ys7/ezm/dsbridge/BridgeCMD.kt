package com.ys7.ezm.dsbridge

/**
 * Entries from CMD_GET_ROLE to CMD_GET_IS_CREATE are queries the JS side pulls from the app; the
 * rest are pushed by the app to JS. Keep new entries in the matching group.
 */
enum class BridgeCMD {
    /**** jsbridge从app取接口的命令 ****/
    //获取当前用户的角色
    CMD_GET_ROLE,
    //获取当前用户的语音回复状态
    CMD_GET_SPEECH_STATUS,
    //获取当前用户的弹幕开关
    CMD_GET_DANMU_STATUS,
    //设置当前用户的弹幕开关
    CMD_SET_DANMU_STATUS,
    //获取当前用户的报警通知开关
    CMD_GET_WARN_STATUS,
    //获取当前的语言
    CMD_GET_LANG,
    //获取水印开关
    CMD_GET_WATERMARK,
    //获取当前是否正在共享中
    CMD_GET_SHARING_STATUS,
    //获取当前视频布局模式
    CMD_GET_GRID_MODE,
    //获取当前是否正在会议纪要
    CMD_GET_SUMMARY_STATUS,
    //获取当前用户是否有查看会议纪要权限
    CMD_GET_SUMMARY_AUTH,
    //获取当前用户的会议纪要报警通知开关
    CMD_GET_SUMMARY_WARN_STATUS,
    //是否创建页面
    CMD_GET_IS_CREATE,

    /**** app给jsbridge推送数据的命令 ****/
    //app给js推送逻辑房间的语音回复列表
    CMD_Room_Speech_Text,
    //推送角色变化
    CMD_ROLE_CHANGE,
    //推送语音回复状态变化
    CMD_SPEECH_STATUS_CHANGE,
    //推送弹幕开关变化
    CMD_DANMU_STATUS_CHANGE,
    //推送报警通知变化
    CMD_WARN_STATUS_CHANGE,
    //推送语言变化
    CMD_LANG_CHANGE,
    //推送水印开关变化
    CMD_WATERMARK_CHANGE,
    //推送语音回复页面展示
    CMD_SPEECH_PAGE_SHOW,
    //推送当前共享状态
    CMD_SHARING_STATUS_CHANGE,
    //app给js推送会议纪要
    CMD_Room_Summary,
    //是否创建页面
    CMD_IS_CREATE,
    //会议纪要开关改变
    CMD_SUMMARY_STATUS_CHANGE,
    //会议纪要查看权限改变
    CMD_SUMMARY_AUTH_CHANGE,
    //会议纪要报警通知开关改变
    CMD_WARN_SUMMARY_STATUS_CHANGE,
    //会议纪要页面展示
    CMD_SUMMARY_PAGE_SHOW,
    //推送网络质量
    CMD_NET_STATUS_CHANGE,
    //推送宫格布局变化
    CMD_GRID_MODE_CHANGE,
}
