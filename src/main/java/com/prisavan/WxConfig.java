package com.prisavan;

/**
 * 微信相关配置：小程序原始 id、首页打卡 / 高效助手入口的小程序路径、订阅消息授权结果
 */
public class WxConfig {
    /* 小程序原始 id */
    public static String miniProgramId = "gh_stub_miniprogram";
    /* 每日打卡页面路径，由首页数据 miniAddress 更新 */
    public static String signPath = "";
    /* 高效助手页面路径，由首页数据 miniAssemble 更新 */
    public static String assemblePath = "";
    /* 微信授权结果：1 已授权（查收消息），0 未确认授权，-1 无结果 */
    public static int authorizeResult = -1;
}
