/*
 * Holds the config that stops duplicate network requests. The parsed data sits in one static
 * field, so static queries can read it without an instance. parseConfig moves JSON parsing off the
 * main thread. Until parsing has stored data, every query returns its off value: false, 0 or null.
 * getItem matches a request against the configured HTTP or proto items by uri, service name and
 * method name.
 */
package com.yy.appbase.unifyconfig.config;

import com.yy.appbase.unifyconfig.BssCode;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.json.JsonParser;

import java.util.List;

public class NetPreventDuplicateConfig extends AConfigData {
    private static final String TAG = "NetPreventDuplicateConfig";

    // 防重类型：1. http  2.proto
    public static final int CONFIG_ITEM_TYPE_HTTP = 1;
    public static final int CONFIG_ITEM_TYPE_PROTO = 2;

    /**
     * Static and replaced as a whole on each successful parse. If JsonParser returns null, the
     * queries fall back to their off values.
     */
    private static NetPreventDuplicateConfigData mData;

    @Override
    public BssCode getBssCode() {
        return BssCode.NET_PREVENTDUPLICATE;
    }

    @Override
    public void parseConfig(final String configs) {
        if (StringUtils.isEmpty(configs)) {
            MLog.error(TAG, "config is empty!");
            return;
        }

        // On the main thread the parse is posted with zero delay, so mData is not yet updated when
        // parseConfig returns. Off the main thread it runs synchronously.
        if (YYTaskExecutor.isMainThread()) {
            YYTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    parseConfigInner(configs);
                }
            }, 0L);
        } else {
            parseConfigInner(configs);
        }
    }

    private void parseConfigInner(String configs) {
        try {
            mData = JsonParser.parseJsonObject(configs, NetPreventDuplicateConfigData.class);

            // The full config text is logged only when the env setting is shown. Otherwise only
            // its length is logged.
            if (SystemUtils.isShowEnvSetting()) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "parse config: %s", configs);
                }
            } else {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "parse config: %d", configs.length());
                }
            }
        } catch (Exception e) {
            // In env-setting builds a parse error is rethrown as a RuntimeException. Otherwise it
            // is logged and the previous mData stays in use.
            if (SystemUtils.isShowEnvSetting()) {
                throw new RuntimeException(e);
            } else {
                MLog.error(TAG, "parse config error: %s", e);
            }
        }
    }

    /**
     * 总开关
     *
     * @return
     */
    public static boolean isStatSwitchOn() {
        if (null == mData) {
            return false;
        }

        return mData.statSwitchOn;
    }

    /**
     * 仅对于防重打开时，是否统计重复请求次数
     *
     * @return
     */
    public static boolean isStatCalculationTimeSwitchOn() {
        if (null == mData) {
            return false;
        }

        return mData.statCalculationTime;
    }

    /**
     * 获取该协议的防重开关
     *
     * @param type (1. http  2.proto)
     * @return
     */
    public static boolean isNetPreventDuplicateSwitchOn(int type) {
        if (null == mData) {
            return false;
        }

        // Any type other than 1 or 2 reports the switch as off.
        if (type == CONFIG_ITEM_TYPE_HTTP) {
            return mData.httpSwtichOn;
        } else if (type == CONFIG_ITEM_TYPE_PROTO) {
            return mData.protoSwtichOn;
        } else {
            return false;
        }
    }

    /**
     * 获取该协议默认缓存有效期
     *
     * @param type (1. http  2.proto)
     * @return
     */
    public static int getDefaultCacheEffectiveTime(int type) {
        if (null == mData) {
            return 0;
        }

        // Unknown types, like a missing config, give 0.
        if (type == CONFIG_ITEM_TYPE_HTTP) {
            return mData.httpCacheEffectiveTime;
        } else if (type == CONFIG_ITEM_TYPE_PROTO) {
            return mData.protoCacheEffectiveTime;
        } else {
            return 0;
        }
    }


    /**
     * 获取配置项
     *
     * @param type        类型(1. http  2.proto)
     * @param uri
     * @param serviceName
     * @param methodName
     * @return
     */
    public static NetPreventDuplicateConfigItem getItem(int type, String uri, String serviceName, String methodName) {
        List<NetPreventDuplicateConfigItem> items = null;

        if (type == CONFIG_ITEM_TYPE_HTTP) {
            if (mData != null && mData.httpItems != null && mData.httpItems.size() > 0) {
                items = mData.httpItems;
            }
        } else if (type == CONFIG_ITEM_TYPE_PROTO) {
            if (mData != null && mData.protoItems != null && mData.protoItems.size() > 0) {
                items = mData.protoItems;
            }
        }

        // Each empty argument matches every item for that field. Otherwise the request uri matches
        // if it equals the item uri, ends with it, or ends with it once the query string is cut
        // off. For example, "/api/user/info?id=3" against an item uri "/user/info" fails the first
        // two tests. Cut at "?" it becomes "/api/user/info", which matches. An item with an empty
        // uri matches only requests whose uri is also empty.
        if (items != null) {
            boolean uriEqualed = false, serviceNameEqualed = false, methodNameEqualed = false;
            String uriSplit = null;
            for (NetPreventDuplicateConfigItem item : items) {
                uriEqualed = StringUtils.isEmpty(uri) || StringUtils.equal(item.uri, uri);
                if (!uriEqualed && StringUtils.isNotEmpty(item.uri)) {
                    uriEqualed = uri.endsWith(item.uri);
                }
                if (!uriEqualed && StringUtils.isNotEmpty(item.uri)) {
                    if (uriSplit == null) {
                        // The split is done once, on the first item that needs it, and reused for
                        // later items. With a limit of 2, only the first "?" splits the uri.
                        uriSplit = uri.split("\\?", 2)[0];
                    }
                    uriEqualed = uriSplit.endsWith(item.uri);
                }
                serviceNameEqualed = StringUtils.isEmpty(serviceName) || StringUtils.equal(item.serviceName, serviceName);
                methodNameEqualed = StringUtils.isEmpty(methodName) || StringUtils.equal(item.methodName, methodName);

                // Items are checked in list order, and the first item matching all three fields is
                // returned.
                if (uriEqualed && serviceNameEqualed && methodNameEqualed) {
                    return item;
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
