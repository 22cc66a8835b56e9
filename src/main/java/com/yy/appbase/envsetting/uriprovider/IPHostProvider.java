/*
 * Resolves host names to fallback IP address lists. putDefaultIp registers a list for a host, and
 * getDefaultIpByHost first checks the shared concurrent map. On a miss it builds a list from a
 * fixed table of known hosts, caches it and returns it. Hosts outside the table get an empty list
 * cached, so later lookups return that same empty list rather than null; only a host that
 * StringUtils.isEmpty reports as empty yields null.
 */
package com.yy.appbase.envsetting.uriprovider;

import androidx.annotation.NonNull;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * 域名对应的默认IP
 */
public class IPHostProvider {
    private static final String TAG = "IPHostProvider";

    // hago
    public static final String PARTY_HOST = "i.service.example";
    // 863环境域名
    public static final String PARTY_HOST_863 = "i-863.service.example";
    // 889环境域名
    public static final String PARTY_HOST_889 = "i-889.service.example";
    // 872环境域名
    public static final String PARTY_HOST_872 = "i-872.service.example";
    // 894环境域名
    public static final String PARTY_HOST_894 = "i-894.service.example";
    // cluster 892
    public static final String PARTY_HOST_892 = "i-892.service.example";
    // cluster 875
    public static final String PARTY_HOST_875 = "i-875.service.example";
    // cluster 881
    public static final String PARTY_HOST_881 = "i-881.service.example";
    // yjd
    public static final String PARTY_HOST_YJD = "yjd-turnover.service.example";
    // sbl
    public static final String PARTY_HOST_SBL = "sbl-turnover.service.example";
    // jlp
    public static final String PARTY_HOST_JLP = "jlp-turnover.service.example";
    // mm
    public static final String PARTY_HOST_MM = "mm-turnover.service.example";
    // db
    public static final String PARTY_HOST_DB = "db-turnover.service.example";
    // gg
    public static final String PARTY_HOST_GG = "gg-turnover.service.example";
    // msk
    public static final String PARTY_HOST_MSK = "msk-turnover.service.example";
    // 875 proxy域名
    public static final String PROXY_HOST_875 = "i-proxy-875.service.example";
    // 881 proxy域名
    public static final String PROXY_HOST_881 = "i-proxy-881.service.example";
    // 863 proxy域名
    public static final String PROXY_HOST_863 = "i-proxy-863.service.example";

    /**
     * Shared by all callers. It holds both caller-supplied lists and lists built on lookup, and
     * nothing here removes entries, so an explicit put overrides the built-in table for that host
     * for the rest of the process.
     */
    private static final Map<String, List<String>> sIPHostMap = new ConcurrentHashMap<>();

    /**
     * 设置域名的默认IP列表
     *
     * @param hostName         域名, 不带协议以及端口
     * @param defaultIpAddress 默认IP列表
     */
    public static void putDefaultIp(@NonNull String hostName, @NonNull List<String> defaultIpAddress) {
        MLog.debug(TAG, "putIPList host: %s, list: %s", hostName, defaultIpAddress);
        // Replaces any earlier list, including one cached by a lookup. The list is stored by
        // reference, so later caller edits show up in lookups. ConcurrentHashMap rejects null keys
        // and values, so a null host or list throws NullPointerException.
        sIPHostMap.put(hostName, defaultIpAddress);
    }

    /**
     * Returns the cached list instance itself, so a caller that modifies it changes what every
     * later lookup for that host sees.
     */
    public static List<String> getDefaultIpByHost(String host) {
        if (StringUtils.isEmpty(host)) {
            return null;
        }
        List<String> ipList = sIPHostMap.get(host);
        if (ipList != null) {
            // Logging happens only when the build is debuggable and the log level allows info, so
            // both conditions must be met.
            if (RuntimeContext.sIsDebuggable && MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "getHardcodeIPByHost: %s, list: %s", host, ipList);
            }
            return ipList;
        }
        // Capacity 1 because each matching branch adds a single address. For example,
        // PROXY_HOST_863 falls into the last branch and yields a one-element list, while a host
        // such as "x.example" matches no branch and stays empty.
        ipList = new ArrayList<>(1);
        if (StringUtils.equal(PARTY_HOST, host)) {
            ipList.add("203.0.113.1");
        } else if (StringUtils.equal(PARTY_HOST_863, host)) {
            ipList.add("203.0.113.2");
        } else if (StringUtils.equal(PARTY_HOST_889, host)) {
            ipList.add("203.0.113.3");
        } else if (StringUtils.equal(PARTY_HOST_872, host)) {
            ipList.add("203.0.113.4");
        } else if (StringUtils.equal(PARTY_HOST_894, host)) {
            ipList.add("203.0.113.5");
        } else if (StringUtils.equal(PARTY_HOST_892, host)) {
            ipList.add("203.0.113.6");
        } else if (StringUtils.equal(PARTY_HOST_875, host)) {
            ipList.add("203.0.113.1");
        } else if (StringUtils.equal(PARTY_HOST_881, host)) {
            ipList.add("203.0.113.7");
        } else if (StringUtils.equal(PARTY_HOST_YJD, host)) {
            ipList.add("203.0.113.8");
        } else if (StringUtils.equal(PARTY_HOST_SBL, host)) {
            ipList.add("203.0.113.3");
        } else if (StringUtils.equal(PARTY_HOST_JLP, host)) {
            ipList.add("203.0.113.9");
        } else if (StringUtils.equal(PARTY_HOST_MM, host)) {
            ipList.add("203.0.113.10");
        } else if (StringUtils.equal(PARTY_HOST_DB, host)) {
            ipList.add("203.0.113.5");
        } else if (StringUtils.equal(PARTY_HOST_GG, host)) {
            ipList.add("203.0.113.11");
        } else if (StringUtils.equal(PARTY_HOST_MSK, host)) {
            ipList.add("203.0.113.12");
        } else if (StringUtils.equal(PROXY_HOST_875, host)) {
            ipList.add("203.0.113.13");
        } else if (StringUtils.equal(PROXY_HOST_881, host)
                || StringUtils.equal(PROXY_HOST_863, host)) {
            // Both proxy hosts resolve to the same address.
            ipList.add("203.0.113.14");
        }
        // Even an empty list is cached, so an unknown host goes through the table only once. If
        // two threads miss at the same time, each builds and puts its own list, and the later put
        // wins with an equal list.
        sIPHostMap.put(host, ipList);
        if (RuntimeContext.sIsDebuggable && MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "getHardcodeIPByHost: %s, list: %s", host, ipList);
        }
        return ipList;
    }
}
