package com.yy.appbase.envsetting.uriprovider;

/**
 * <pre>
 * 研发域名
 */
public class DebugDevUriProver {

    // hago测试网络地址
    static final String IHAGO_HOST_TEST = "http://www.baidu.com";
    // 游戏排行榜单功联网网络地址
    static String SINGLE_GAME_RANK_HOST = IHAGO_HOST_TEST;
    // 开心对服务端网络地址
    static String IKXD_SVR_HOST = DebugTestUriProvider.IKXD_SVR_HOST;
    // 开心对api域名
    static String IKXD_API_HOST = DebugTestUriProvider.IKXD_API_HOST;
    // 短链服务域名
    static String SHORT_URL_SERVICE_URL = DebugTestUriProvider.SHORT_URL_SERVICE_URL;
    // 预加载
    static String WEB_PRELOAD_CONFIG_URL = DebugTestUriProvider.WEB_PRELOAD_CONFIG_URL;
    // 预加载补丁
    static String WEB_PRELOAD_PATCH_CONFIG_URL = DebugTestUriProvider.WEB_PRELOAD_PATCH_CONFIG_URL;
}
