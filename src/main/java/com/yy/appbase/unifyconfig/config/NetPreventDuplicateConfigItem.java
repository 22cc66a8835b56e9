package com.yy.appbase.unifyconfig.config;

/**
 * One request that duplicate prevention applies to: a http uri, or a proto service and method.
 */
public class NetPreventDuplicateConfigItem {
    /**
     * Http items use uri; proto items use serviceName and methodName.
     */
    public String uri;
    public String serviceName;
    public String methodName;
}
