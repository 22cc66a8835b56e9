/*
 * Holds the notification frequency-control config in one static field, parsed off the main thread.
 * Queries keyed by service name and uri find a config item through findItem. It first tries the
 * channel-specific items when the current room is in the configured channel list, then falls back
 * to the general items. Each query returns that item's value or a global default. While no data is
 * parsed, or the master switch is off, the keyed queries return their off values: false, -1 or
 * Integer.MAX_VALUE.
 */
package com.yy.appbase.unifyconfig.config;

import com.yy.appbase.unifyconfig.BssCode;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.json.JsonParser;

public class NotifyFrequencyConfig extends AConfigData {
    private static final String TAG = "NotifyFrequency_Config";

    /**
     * Static, so every instance and every static query read the most recently parsed data.
     */
    private static NotifyFrequencyConfigData mData;

    @Override
    public BssCode getBssCode() {
        return BssCode.NOTIFY_FREQUENCY_CONFIG;
    }

    @Override
    public void parseConfig(final String configs) {
        if (StringUtils.isEmpty(configs)) {
            MLog.error(TAG, "config is empty!");
            return;
        }

        // On the main thread parsing is posted with zero delay, so mData changes only after
        // parseConfig has returned.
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
            mData = JsonParser.parseJsonObject(configs, NotifyFrequencyConfigData.class);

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
            // The error is always logged. Only env-setting builds rethrow it; elsewhere the
            // previous mData is kept.
            MLog.error(TAG, "parse config error: %s", e);
            if (SystemUtils.isShowEnvSetting()) {
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean isTotalSwitchOn() {
        if (null == mData) {
            return false;
        }

        return mData.swtichOn;
    }

    public static boolean isStatSwitchOn() {
        if (null == mData) {
            return false;
        }

        return mData.statSwitchOn;
    }

    /**
     * 缓存的通知队列大小超过该值时 统计
     *
     * @return
     */
    public static int getCacheExceedLimitNum() {
        // -1 means no counting. Values of 1 or less also give -1: a limit of 1 returns -1, while 5
        // returns 5.
        if (!isStatSwitchOn()) {
            return -1;
        }

        if (mData != null && mData.cacheExceedLimitNum > 1) {
            return mData.cacheExceedLimitNum;
        }

        return -1;
    }

    /**
     * 查找到配置对应的配置项（指定了所在频道都默认为可处理所有）
     *
     * @param sname
     * @param uri
     * @return
     */
    private static NotifyFrequencyConfigItem findItem(String sname, int uri) {
        // mData is read once into a local, so a re-parse on another thread cannot swap the data in
        // the middle of a lookup.
        NotifyFrequencyConfigData data = mData;
        if (null == data) {
            return null;
        }

        if (!data.swtichOn) {
            return null;
        }

        {
            // The channel stage runs only when both the channel list and the channel-specific
            // items are non-empty.
            if (data.channels != null && data.channels.size() > 0
                && data.itemsByChannel != null && data.itemsByChannel.size() > 0) {
                String curChannel = "";
                // The current channel is the coexistence channel's room id when one is present.
                // Otherwise it is the channel id from RuntimeContext.
                RuntimeContext.ChannelHeartItem item = RuntimeContext.getCoexistenceChannel();
                if (null != item && StringUtils.isNotEmpty(item.getRoomId())) {
                    curChannel = item.getRoomId();
                } else {
                    curChannel = RuntimeContext.getChannelId();
                }

                boolean findChannel = false;
                if (StringUtils.isNotEmpty(curChannel)) {
                    for (String channelOne : data.channels) {
                        if (StringUtils.equal(channelOne, curChannel)) {
                            findChannel = true;
                            break;
                        }
                    }
                }

                if (findChannel) {
                    for (NotifyFrequencyConfigItem itemOne : data.itemsByChannel) {
                        if (itemOne != null
                            && StringUtils.equal(itemOne.serviceName, sname)
                            && (uri < 0 && itemOne.uri <= 0 || itemOne.uri == uri)) {
                            return itemOne;
                        }
                    }
                }
            }
        }

        {
            // Reached when the room is not listed or no channel item matched, so the general items
            // are the fallback.
            if (data.items != null && data.items.size() > 0) {
                NotifyFrequencyConfigItem item = null;
                for (NotifyFrequencyConfigItem itemOne : data.items) {
                    if (itemOne != null
                        && StringUtils.equal(itemOne.serviceName, sname)
                        && (uri < 0 && itemOne.uri <= 0 || itemOne.uri == uri)) {
                        item = itemOne;
                        break;
                    }
                }

                return item;
            } else {
                return null;
            }
        }
    }

    public static boolean isFrequencyLimitSwitchOn(String sname) {
        NotifyFrequencyConfigData data = mData;
        if (null == data) {
            return false;
        }

        if (!data.swtichOn) {
            return false;
        }

        // The net result is true when the service-level item is switched on for this phone type.
        // Otherwise it comes from the global allOpenByPhoneType setting.
        boolean result = isFrequencyLimitSwitchOn(sname, -1);
        if (!result) {
            return NotifyFrequencyConfigItem.isSwitchOnByPhoneType(data.allOpenByPhoneType);
        } else {
            return true;
        }
    }

    /**
     * 获取默认具体uri是否频次控制的开关设置
     *
     * @param sname
     * @param uri
     * @return
     */
    public static boolean isFrequencyLimitSwitchOn(String sname, int uri) {
        NotifyFrequencyConfigItem item = findItem(sname, uri);
        if (null != item) {
            // Only a negative uri falls back to the global setting. For a specific uri whose item
            // is off, the answer is false.
            if (!NotifyFrequencyConfigItem.isSwitchOnByPhoneType(item.swtichOnByPhoneType)) {
                if (uri < 0) {
                    NotifyFrequencyConfigData data = mData;
                    if (null == data) {
                        return false;
                    }

                    return NotifyFrequencyConfigItem.isSwitchOnByPhoneType(data.allOpenByPhoneType);
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 不存在配置返回-1
     * 默认具体uri频次控制时间
     *
     * @param sname
     * @param uri
     * @return
     */
    public static long getFrequencyTime(String sname, int uri) {
        NotifyFrequencyConfigData data = mData;
        if (null == data) {
            return -1;
        }

        if (!data.swtichOn) {
            return -1;
        }

        NotifyFrequencyConfigItem item = findItem(sname, uri);
        if (null != item) {
            // Non-positive times become 0, so -1 means only "no data or master switch off". For
            // example, an item time of -5 returns 0, and with no matching item a global default of
            // 3000 returns 3000.
            return item.frequencyTime > 0 ? item.frequencyTime : 0;
        } else {
            return data.allDefaultFrequencyTime > 0 ? data.allDefaultFrequencyTime : 0;
        }
    }

    /**
     * 将uri这个协议是否是可处理他人的通知列表
     *
     * @param sname
     * @param uri
     * @return
     */
    public static boolean canNotifyList(String sname, int uri) {
        NotifyFrequencyConfigData data = mData;
        if (null == data) {
            return false;
        }

        if (!data.swtichOn) {
            return false;
        }

        NotifyFrequencyConfigItem item = findItem(sname, uri);
        if (null != item) {
            return NotifyFrequencyConfigItem.isSwitchOnByPhoneType(item.canNotifyListByPhoneType);
        } else {
            return NotifyFrequencyConfigItem.isSwitchOnByPhoneType(data.allNotifyListByPhoneType);
        }
    }

    /**
     * 获取将要被强制清除的缓存阈值
     *
     * @param sname
     * @param uri
     * @return
     */
    public static int getForceClearThreshold(String sname, int uri) {
        NotifyFrequencyConfigData data = mData;
        if (null == data) {
            return Integer.MAX_VALUE;
        }

        if (!data.swtichOn) {
            return Integer.MAX_VALUE;
        }

        NotifyFrequencyConfigItem item = findItem(sname, uri);
        if (null != item) {
            // A threshold counts only when the item is on for this phone type and the value is
            // above 20. So 20 gives Integer.MAX_VALUE and 21 gives 21.
            if (NotifyFrequencyConfigItem.isSwitchOnByPhoneType(item.swtichOnByPhoneType)
                && item.forceClearThreshold > 20) {
                return item.forceClearThreshold;
            } else {
                return Integer.MAX_VALUE;
            }
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 是否可以被替换
     *
     * @param sname
     * @param uri
     * @return
     */
    public static boolean isReplaceable(String sname, int uri) {
        NotifyFrequencyConfigData data = mData;
        if (null == data) {
            return false;
        }

        if (!data.swtichOn) {
            return false;
        }

        NotifyFrequencyConfigItem item = findItem(sname, uri);
        if (null != item) {
            if (item.canReplaceableUris != null && item.canReplaceableUris.size() > 0) {
                // True only when the uri used for the lookup is itself listed in the matched
                // item's canReplaceableUris.
                return item.canReplaceableUris.contains(uri);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
