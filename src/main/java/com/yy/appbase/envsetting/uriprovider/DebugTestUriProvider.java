/*
 * Holds the test-environment hosts and page addresses as static strings, and DebugDevUriProver
 * copies several of its fields from here. Page addresses are built by appending paths to
 * TEST_HAGO_NET, and RateGuideComplainUrl carries two %s slots for String.format, filled with the
 * order and then the source. Every value is computed once, when the class initializes, so
 * reassigning a base field later leaves the addresses already derived from it unchanged.
 */
package com.yy.appbase.envsetting.uriprovider;

/**
 * <pre>
 * 测试域名
 */
public class DebugTestUriProvider {
    // hago测试网络地址
    static final String IHAGO_HOST_TEST = "http://www.baidu.com";
    // ikxd测试域名
    static String IKXD_SVR_HOST = "http://www.baidu.com";
    /**
     * Package-private and non-final: DebugDevUriProver reads this and the other ikxd, short-link
     * and preload fields once during its own static initialization, so later changes here do not
     * reach its copies.
     */
    static String IKXD_API_HOST = "http://www.baidu.com";

    // 短链服务域名
    static String SHORT_URL_SERVICE_URL = "http://www.baidu.com";

    // hago测试域名
    public static String TEST_OLA_PARTY_HOST = "http://www.baidu.com";
    /**
     * Copies the value TEST_OLA_PARTY_HOST holds at class initialization; the two fields are
     * independent afterwards, and the page addresses below are built from this one.
     */
    public static String TEST_HAGO_NET = TEST_OLA_PARTY_HOST;
    // hagostatic测试域名
    public static String TEST_DEFAULT_MAIN_HOST_SUFFIX = "www.baidu.com";
    // hagostatic测试域名
    public static String TEST_OLA_DEFAULT_MAIN_HOST_SUFFIX = "www.baidu.com";
    // ikxd测试域名
    public static String TEST_DEFAULT_IKXD = "http://www.baidu.com";
    // 开心对测试域名
    public static String TEST_KAIXINDOU = "www.baidu.com";
    // hago功能测试域名
    public static String TEST_HAGO_CN = "www.baidu.com";

    // 营收测试域名
    static String REVENUE_HOST_TEST = "www.baidu.com";
    /**
     * The revenue entries are bare host names with no scheme, so callers must add the protocol
     * themselves.
     */
    static String REVENUE_OLA_PARTY_HOST_TEST = "www.baidu.com";

    // web预加载规则域名
    static String WEB_PRELOAD_CONFIG_URL = "http://www.baidu.com";
    // web预加载补丁配置域名
    static String WEB_PRELOAD_PATCH_CONFIG_URL = "http://www.baidu.com";
    // rn预加载规则地址
    static String RN_CONFIG_URL = "http://www.baidu.com";
    // hiido s2s 上报地址
    static String HiidoS2sUrl = "http://www.baidu.com";
    // 游戏排行榜单功联网网络地址
    static String SINGLE_GAME_RANK_HOST = TEST_HAGO_NET;
    // 游戏加载资源
    static String GameLoadingImageUrl = IKXD_SVR_HOST;
    // 平台充值记录
    static String RechargeRecordUrl = TEST_HAGO_NET + "/a/pay-bills/index.html";
    // 【帮助】通过快捷方式了解更多跳转的链接
    static String ShortCutLearnMoreUrl = "http://www.baidu.com";

    // 钻石规则说明
    static String DiamondRuleUrl = TEST_HAGO_NET + "/a/exchange-appshare/caption.html";
    // 【设置】帮助中心入口
    static String HelpCenterUrl = TEST_HAGO_NET + "/b/olaparty-help-center/index.html";
    // 钻石web页
    static String WebDiamondUrl = TEST_HAGO_NET + "/a/exchange-appshare-v2/index.html";
    // 好评引导 不满意入口
    static String RateGuideComplainUrl = TEST_HAGO_NET + "/a/gp-grade-pop/index.html?order=%s&source=%s";
}
