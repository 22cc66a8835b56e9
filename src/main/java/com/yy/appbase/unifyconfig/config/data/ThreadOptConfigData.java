package com.yy.appbase.unifyconfig.config.data;

/**
 * The thread-tuning config, parsed by Gson from the text of THREAD_OPT_CONFIG.
 */
public class ThreadOptConfigData {
}
