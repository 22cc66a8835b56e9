package com.yy.appbase.unifyconfig

import com.yy.appbase.unifyconfig.config.AConfigData
import com.yy.appbase.unifyconfig.config.AgeRestrainConfig
import com.yy.appbase.unifyconfig.config.ImGameMsgContentConfig
import com.yy.appbase.unifyconfig.config.LoginTypeConfigData
import com.yy.appbase.unifyconfig.config.NetPreventDuplicateConfig
import com.yy.appbase.unifyconfig.config.NetworkConfig
import com.yy.appbase.unifyconfig.config.NotifyFrequencyConfig
import com.yy.appbase.unifyconfig.config.OnLineFriendsNumConfig
import com.yy.appbase.unifyconfig.config.PartyFeedbackEntryConfig
import com.yy.appbase.unifyconfig.config.PushClearBossConfig
import com.yy.appbase.unifyconfig.config.data.ThreadOptConfig
import com.yy.appbase.unifyconfig.config.taskopt.TaskOptConfig
import com.yy.base.logger.MLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds one object of each config class and hands it the config text that arrives for its code.
 * A config is given out only after its text has arrived.
 */
object UnifyConfig {
    private const val TAG = "UnifyConfig"

    /**
     * Keyed by each object's own bssCode; if two classes returned the same code, associateBy keeps
     * only the later one.
     */
    private val configs: Map<BssCode, AConfigData> = listOf(
        ImGameMsgContentConfig(), LoginTypeConfigData(), NetPreventDuplicateConfig(),
        NetworkConfig(), NotifyFrequencyConfig(), OnLineFriendsNumConfig(),
        PartyFeedbackEntryConfig(), ThreadOptConfig(), TaskOptConfig(),
        PushClearBossConfig(), AgeRestrainConfig()
    ).associateBy { it.bssCode }

    /**
     * A concurrent set, so marking and checking need no lock.
     */
    private val arrived: MutableSet<BssCode> = ConcurrentHashMap.newKeySet()

    /**
     * The config text for [code] has arrived from the server: its config object parses it.
     */
    fun onConfigArrived(code: BssCode, config: String) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onConfigArrived code: %s", code)
        }
        // A code with no config object is ignored and never counts as arrived.
        val data = configs[code] ?: return
        data.parseConfig(config)
        // Marked only after parseConfig returns, so a reader never gets an object before its first
        // parse ends. It is marked even when the text did not parse.
        arrived.add(code)
    }

    /**
     * Null both for codes not yet arrived and for codes with no config object.
     */
    fun getConfigData(code: BssCode): AConfigData? = if (code in arrived) configs[code] else null
}
