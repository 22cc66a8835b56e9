package com.yy.appbase.push

import android.net.Uri

import ikxd.msg.PushSourceType

import org.json.JSONObject

/**
 * One push to be shown. Its group and channel follow from its source and payload, its priority
 * from its payload; all three are worked out once, when it is made.
 */
data class PushNotificationData(
    val pushId: Long,
    val channelType: String?,
    val title: String?,
    val content: String,
    val pushSource: PushSourceType,
    val payloadJson: JSONObject,
    val uid: Long,
    val style: Int,
    val bitmapUri: Uri?
) {
    /**
     * Properties in the body take no part in equals, hashCode or toString, and are worked out
     * again when copy() makes a new instance.
     */
    val group: GroupType = getGroup(pushSource, payloadJson)

    val channel: ChannelType = when (group) {
        GroupType.IM_MESSAGES -> ChannelType.IM_MESSAGES
        GroupType.CHANNEL_MESSAGES -> ChannelType.CHANNEL_MESSAGES
        GroupType.PUSH_BACKSTAGE -> ChannelType.PUSH_BACKSTAGE
        // This when covers every group, so a new GroupType needs a case here.
        GroupType.NOTIFICATIONS -> ChannelType.RECOMMENDATIONS
    }

    val pushPriority: PushPriority = getPushPriority(payloadJson, pushId)
}
