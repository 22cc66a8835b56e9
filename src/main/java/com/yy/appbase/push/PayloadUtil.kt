package com.yy.appbase.push

import org.json.JSONObject

/**
 * Values a push payload carries at its top level.
 */
object PayloadUtil {

    /**
     * The room a room invite is for: "roomid", else "room_id" (the keys the show events read);
     * empty when neither is there.
     */
    fun getRoomIdFromRoomInvitePayload(payload: JSONObject): String {
        // optString gives "" for a missing key, so ifEmpty falls back to "room_id"; an empty
        // "roomid" also falls back.
        return payload.optString("roomid").ifEmpty { payload.optString("room_id") }
    }

    /**
     * The channel a channel push comes from; empty when the payload has no "cid".
     */
    fun getCidFromPayload(payload: JSONObject): String {
        return payload.optString("cid")
    }
}
