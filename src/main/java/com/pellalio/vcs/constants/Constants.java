package com.pellalio.vcs.constants;

/**
 * 全局常量
 */
public class Constants {
    /**
     * 直播(CDN)拉流地址，以 "/" 结尾；由 RoomClient.setWebinarHost 设置，为空时不启用CDN
     */
    public static String WS_URL = "";
    /**
     * 日志/指标上报接口的版本路径，拼在 VCSLoggerManager 的域名(已去掉末尾"/")之后
     */
    public static String API_VERSION = "/api/v1/";
}
