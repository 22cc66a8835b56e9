/*
 * Reports one analytics event on whether notifications are allowed, both app-wide and for each
 * ChannelType. The app-wide switch comes from NotificationsUtils, and on Android O and later each
 * ChannelType is matched by id against the system's channels. The per-channel flags go into a JSON
 * object keyed by report index with "1" or "0", and that object is sent as a string under
 * "channel_access".
 */
package com.yy.appbase.push

import android.app.NotificationChannel
import android.content.Context
import android.os.Build

import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.NotificationsUtils
import com.yy.base.utils.SystemServiceUtils
import com.yy.base.utils.json.JsonParser
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

class NotificationTrack {
    fun reportPushOpenEvent(context: Context) {
        val isSwitch = NotificationsUtils.isNotificationEnabled(context)
        val event = HiidoEvent.obtain()
                .eventId("20025571")
                .put("notify_access", if (isSwitch) "1" else "2")
        val notificationManager = SystemServiceUtils.getNotificationManager(RuntimeContext.sApplicationContext)
        val channelJson = JsonParser.obtainJSONObject()
        // Before O there are no system channels, and a null channel list is turned into an empty
        // one so that find() below needs no null check.
        val channels = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notificationChannels ?: emptyList<NotificationChannel>()
        } else {
            emptyList<NotificationChannel>()
        }

        ChannelType.values().forEach {
            val reportIndex = getReportIndex(it)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val item = channels.find { systemItem ->
                    systemItem.id == it.id
                }
                // With notifications on, a channel not yet created (item null) reports "1" and one
                // where isOpen is false reports "0"; with notifications off, every channel reports
                // "0".
                channelJson.put(reportIndex, if (isSwitch && (item == null || it.isOpen(item))) "1" else "0")
            } else {
                channelJson.put(reportIndex, if (isSwitch) "1" else "0")
            }
        }
        if (RuntimeContext.sIsDebuggable && MLog.isLogLevelBlowInfo()) {
            MLog.info("NotificationTrack", "reportPushOpenEvent channel json: $channelJson")
        }
        event.put("channel_access", channelJson.toString())
        HiidoStatis.reportEvent(event)
    }

    /**
     * Any type not listed shares key "0", so if there is more than one such type, the last one in
     * values() order overwrites the others.
     */
    private fun getReportIndex(channelType: ChannelType): String {
        return when (channelType) {
            ChannelType.IM_MESSAGES -> {
                "1"
            }
            ChannelType.CHANNEL_MESSAGES -> {
                "2"
            }
            ChannelType.PUSH_BACKSTAGE -> {
                "3"
            }
            ChannelType.RECOMMENDATIONS -> {
                "4"
            }
            else -> "0"
        }
    }
}
