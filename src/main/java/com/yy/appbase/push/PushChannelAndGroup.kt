package com.yy.appbase.push

import androidx.core.app.NotificationCompat

import com.yy.base.logger.MLog

import ikxd.msg.PushSourceType

import org.json.JSONObject

private const val TAG = "PushChannelAndGroup"

/** The payload key with which a push asks for a priority; PRIORITY_HIGH asks for a heads-up. */
private const val KEY_PRIORITY = "priority"
private const val PRIORITY_HIGH = 1

/**
 * Chat pushes (IM payloads and game invites) bundle as messages, channel pushes and channel
 * invites as channel messages, pushes of no particular source (unknown, other) are the back office's
 * pushes, and everything else (likes, chat pushes without an IM payload, ...) are notifications.
 */
fun getGroup(type: PushSourceType, payload: JSONObject): GroupType {
    return when {
        // Order matters: an IM payload from an unknown or other source is a message, so this test
        // comes before the back office one.
        PushInnerUtil.isImPayload(type, payload) || type == PushSourceType.kPushSourceGameInvite -> GroupType.IM_MESSAGES
        type == PushSourceType.kPushSourceChannel || type == PushSourceType.kPushSourceChannelInvite -> GroupType.CHANNEL_MESSAGES
        type == PushSourceType.kPushSourceUnknown || type == PushSourceType.kPushSourceOther -> GroupType.PUSH_BACKSTAGE
        else -> GroupType.NOTIFICATIONS
    }
}

/**
 * High when the payload's "priority" is 1, default otherwise.
 */
fun getPushPriority(payload: JSONObject, pushId: Long): PushPriority {
    // optInt gives 0 when the key is missing or not a number, so such pushes get the default
    // priority.
    val high = payload.optInt(KEY_PRIORITY) == PRIORITY_HIGH
    if (MLog.isLogLevelBlowInfo()) {
        MLog.info(TAG, "getPushPriority pushId: %s, high: %s", pushId, high)
    }
    return if (high) {
        PushPriorityHigh()
    } else {
        // Default importance and priority make a sound but no heads-up.
        PushPriority(android.app.NotificationManager.IMPORTANCE_DEFAULT, NotificationCompat.PRIORITY_DEFAULT)
    }
}
