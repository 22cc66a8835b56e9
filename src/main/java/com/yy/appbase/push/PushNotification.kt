/*
 * Builds and shows one system notification for each PushNotificationData, grouped under a
 * per-group summary when grouping applies. of() constructs an instance, which takes its notify id
 * from NotificationIdGenerator and, where channels are supported, creates the channel. The caller
 * then takes createNotificationBuilder(), fills in its content and passes it to show() with a
 * PendingIntent. The companion holds process-wide state: per-group lists of shown ids and a flat
 * list of shown notify ids, which show() fills and cancel() drains. Each show() also posts
 * N_DESKTOP_BADGE_REFRESH.
 */
package com.yy.appbase.push

import android.app.NotificationChannel
import android.app.PendingIntent
import android.os.Build

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.yy.appbase.R
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.badger.ShortcutBadger
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.SystemServiceUtils
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef

import org.json.JSONObject

class PushNotification private constructor(val data: PushNotificationData) {

    /**
     * Pairs the generated notify id with the group id, so cancel() can find both the notification
     * and its group summary.
     */
    val idInfo: NotifyIdInfo = NotifyIdInfo(NotificationIdGenerator.getInstance().getId(data), data.group.id)

    init {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("PushNotification", "init, pushData = $data")
        }
        if (PushInnerUtil.isSupportChannel()) {
            val notificationManager = SystemServiceUtils.getNotificationManager(RuntimeContext.sApplicationContext)
            // The channel is created with the priority's importance and public lockscreen
            // visibility each time a notification is built.
            NotificationChannel(data.channel.id, data.channel.visibleName, data.pushPriority.importance).apply {
                setShowBadge(true)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                notificationManager.createNotificationChannel(this)
            }.also {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("PushNotification", "init, , priority = ${data.pushPriority}, NotificationChannel: $it")
                }
            }
        }
    }

    /**
     * Only sets the shared parts of the notification; the title and content are left to the caller
     * before show().
     */
    fun createNotificationBuilder(): NotificationCompat.Builder =
        NotificationCompat.Builder(RuntimeContext.sApplicationContext, data.channel.id).apply {
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC) //setVisibility(status)状态栏的样式，锁屏是否展示
            setAutoCancel(true)// 点击后自动清除通知
            setShowWhen(true)
            setSmallIcon(getSmallIcon())
            priority = data.pushPriority.priority
            // IM_MESSAGES is the only channel marked social, and all other channels are treated as
            // recommendations.
            if (data.channel == ChannelType.IM_MESSAGES) {
                setCategory(NotificationCompat.CATEGORY_SOCIAL)
            } else {
                setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
            }
            if (shouldGroupBy()) {
                setGroup(data.group.id.toString())
            }
        }

    /**
     * True for every group except PUSH_BACKSTAGE; for example, a PUSH_BACKSTAGE push is grouped
     * only when AccountUtil reports the user registered today.
     */
    private fun shouldGroupBy(): Boolean {
        // 当天注册的用户新版后默认合并在push后台组内
        return AccountUtil.isTodayRegister() || data.group != GroupType.PUSH_BACKSTAGE
    }

    fun show(builder: NotificationCompat.Builder, pendingIntent: PendingIntent) {

        builder.setContentIntent(pendingIntent)

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("PushNotification", "show title: ${data.title} content: ${data.content} " + "idInfo: ${idInfo}")
        }
        // The priority is set again because the caller may have changed the builder after
        // createNotificationBuilder().
        builder.priority = data.pushPriority.priority

        // The summary is posted using the group id as its notification id and carries this push's
        // content, so it shows the text of the latest push in that group.
        if (PushInnerUtil.isSupportGroup() && shouldGroupBy()) {
            val summaryBuilder = NotificationCompat.Builder(RuntimeContext.sApplicationContext, data.channel.id)
            summaryBuilder.setSmallIcon(getSmallIcon())
                    .setContentTitle(data.group.visibleName)
                    .setContentText(data.content)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setPriority(data.pushPriority.priority)
                    .setShowWhen(true)
                    .setGroup(data.group.id.toString())
                    .setGroupSummary(true)

            NotificationManagerCompat.from(RuntimeContext.sApplicationContext).apply {
                // ShortcutBadger receives the built notification before it is posted.
                notify(idInfo.notifyId, builder.build().also { ShortcutBadger.setCurrentNotification(it) })
                notify(data.group.id, summaryBuilder.build())
            }
            // Groups not in groupMap are not tracked, so their summaries are never cancelled by
            // cancel(). An id shown again is kept once, so one remove() in cancel() clears it.
            groupMap[data.group.id]?.let { if (!it.contains(idInfo)) it.add(idInfo) }
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_DESKTOP_BADGE_REFRESH))

        } else {
            NotificationManagerCompat.from(RuntimeContext.sApplicationContext).apply {
                notify(idInfo.notifyId,
                        builder.build().also {
                            ShortcutBadger.setCurrentNotification(it)
                        })
            }
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_DESKTOP_BADGE_REFRESH))
        }

        // Keeps each notify id only once, so the single remove() in cancel() clears it.
        if (!shownIds.contains(idInfo.notifyId)) {
            shownIds.add(idInfo.notifyId)
        }
    }


    companion object {

        /**
         * A read-only map of mutable lists; any GroupType not listed here has no list, so show()
         * and cancel() do no group tracking for it.
         */
        val groupMap = mapOf(GroupType.IM_MESSAGES.id to mutableListOf<NotifyIdInfo>(),
                GroupType.CHANNEL_MESSAGES.id to mutableListOf<NotifyIdInfo>(),
                GroupType.PUSH_BACKSTAGE.id to mutableListOf<NotifyIdInfo>(),
                GroupType.NOTIFICATIONS.id to mutableListOf<NotifyIdInfo>()
        )

        val shownIds = mutableListOf<Int>()

        /**
         * The only way to construct an instance, since the constructor is private.
         */
        fun of(data: PushNotificationData): PushNotification {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("PushNotification", "PushNotificationData $data")
            }

            return PushNotification(data)
        }

        @DrawableRes
        fun getSmallIcon(): Int {
            // The check is strictly above O, so API 26 itself still gets push_logo.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) R.drawable.push_logo_white else R.drawable.push_logo
        }

        /**
         * Maps the push source to a type through PushInnerUtil, then returns the id of the group
         * that getGroup picks for that type and payload.
         */
        fun getChannelIdByChannelSource(pushSource: String, payloadJson: JSONObject): Int {
            val type = PushInnerUtil.getType(pushSource)
            return getGroup(type, payloadJson).id
        }

        /**
         * If two IM pushes are shown, cancelling one leaves one entry and keeps the summary;
         * cancelling the second empties the list and cancels the summary by group id. The summary
         * is also cancelled when the list is already empty, even if idInfo was never in it.
         */
        fun cancel(idInfo: NotifyIdInfo) {
            groupMap[idInfo.groupId]?.let {
                it.remove(idInfo)
                if (it.isEmpty()) {
                    notifyCompat().cancel(idInfo.groupId)
                }
            }
            notifyCompat().cancel(idInfo.notifyId)
            shownIds.remove(idInfo.notifyId)
        }

        /**
         * True from show() until cancel() for that notify id, since only those two methods change
         * shownIds.
         */
        fun isNotifyIdExist(idInfo: NotifyIdInfo): Boolean {
            return shownIds.contains(idInfo.notifyId)
        }

        /**
         * A single shared NotificationTrack for callers that report notification settings.
         */
        val track = NotificationTrack()

        /**
         * Looks up NotificationManagerCompat again on each call instead of keeping one.
         */
        private fun notifyCompat(): NotificationManagerCompat {
            return NotificationManagerCompat.from(RuntimeContext.sApplicationContext)
        }
    }
}
