/*
 * Picks the integer id under which a push notification is posted, so that pushes meant to replace
 * one another share an id and the others get new ones. getId branches on the platform level and
 * the device maker. From Android N, devices whose maker is "xiaomi" get one fixed id per
 * notification group, and other devices get an id chosen by push source and group. Older versions
 * get one id per sender uid. The counters and the uid map live in the single shared instance and
 * last for the life of the process.
 */
package com.yy.appbase.push;

import android.os.Build;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.yy.appbase.account.AccountUtil;
import com.yy.base.logger.MLog;

import ikxd.msg.PushPayloadType;
import ikxd.msg.PushSourceType;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class NotificationIdGenerator {
    public static final String TAG  = "NotificationIdGenerator";

    private int id = -1;
    private static final int PUSH_BACKSTAGE_ID_START = 10000;
    private static final int PUSH_BACKSTAGE_MAX_COUNT = 3;
    /**
     * Offset added to a group's id on Xiaomi devices from Android N, giving each group one
     * constant notification id.
     */
    private static final int MIUI_PUSH_ADD = 10066329;  //用来处理miui系统的通知
    /**
     * Last id handed out below Android N; it starts at 0, so the first id given is 1.
     */
    private int mNotifyId = 0;
    /**
     * Maps a sender uid to the id its notification was first shown with below Android N.
     */
    private LongSparseArray<Integer> mNotifyIdMap = new LongSparseArray<>();
    /**
     * Counter for backstage-group pushes; getPushBackStageId keeps its results between 10001 and
     * 10003.
     */
    private AtomicInteger mAtomicInteger = new AtomicInteger(PUSH_BACKSTAGE_ID_START);
    /**
     * Counter for pushes that match no other rule; the first id it gives is 1.
     */
    private AtomicInteger mOtherAtom = new AtomicInteger();

    private NotificationIdGenerator() {}

    public static NotificationIdGenerator getInstance() {
        return SingletonLoader.INSTANCE;
    }

    private static class SingletonLoader {
        /**
         * Created when getInstance first loads the holder class.
         */
        private static final NotificationIdGenerator INSTANCE = new NotificationIdGenerator();

    }

    public int getId(PushNotificationData pushNotificationData) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "ABTest hago_miui_pushfold：");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isMIUI()) {
                //小米按通知分组生成固定的id
                return pushNotificationData.getGroup().getId() + MIUI_PUSH_ADD;
            } else {
                return getNotifyIdAboveN(pushNotificationData);
            }

        } else {
            return getNotifyIdBelowN(pushNotificationData.getUid());
        }
    }

    private boolean isMIUI() {
        boolean ret = false;
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            ret = true;
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "isMIui:" + ret);
        }

        return ret;
    }

    private int getNotifyIdAboveN(PushNotificationData pushNotificationData) {
        // Order matters: the first matching branch wins, so a push that is both an IM or game
        // invite and in the backstage group takes the uid path.
        if (isImPayload(pushNotificationData.getPushSource(), pushNotificationData.getPayloadJson()) || pushNotificationData.getPushSource() == PushSourceType.kPushSourceGameInvite) {
            return getIMPushNotificationId(pushNotificationData);
        } else if (pushNotificationData.getPushSource() == PushSourceType.kPushSourceChannel) {
            return getChannelPushNotificationId(pushNotificationData);
        } else if (pushNotificationData.getGroup() == GroupType.PUSH_BACKSTAGE) {
            return getPushBackStageId();
        } else if (pushNotificationData.getPushSource() == PushSourceType.kPushSourceChannelInvite) {
            return getChannelInvitePushId(pushNotificationData);
        } else {
            return mOtherAtom.incrementAndGet();
        }
    }


    /**
     * 低于 Android N 版本时
     * @param uid
     * @return
     */
    private int getNotifyIdBelowN(long uid) {
        // Uids of zero or below are never cached, so each such push gets a new id and never
        // replaces an earlier one.
        if (uid <= 0) {
            return ++mNotifyId;
        }

        // Example: uid 42 first gets id 3, and a later push from uid 42 gets 3 again and replaces
        // that notification.
        if (mNotifyIdMap.indexOfKey(uid) >= 0) {
            //表明之前已有通知显示 则使用之前的id
            return mNotifyIdMap.get(uid);
        }

        mNotifyId++;
        mNotifyIdMap.put(uid, mNotifyId);
        return mNotifyId;

    }

    private int getChannelInvitePushId(PushNotificationData pushNotificationData) {
        String roomId = PayloadUtil.INSTANCE.getRoomIdFromRoomInvitePayload(pushNotificationData.getPayloadJson());
        if (!TextUtils.isEmpty(roomId)) {
            // The "invite" suffix makes the hash differ from that of the bare room id string;
            // without a room id, the current account uid narrowed to int is used instead.
            return roomId.concat("invite").hashCode();
        } else {
            return (int)AccountUtil.getUid();
        }

    }

    private int getIMPushNotificationId(PushNotificationData pushNotificationData) {
        // Narrowing keeps the low 32 bits of the uid, so all pushes from one sender share one
        // notification.
        return (int)pushNotificationData.getUid();
    }

    private int getChannelPushNotificationId(PushNotificationData pushNotificationData) {
        String cid = PayloadUtil.INSTANCE.getCidFromPayload(pushNotificationData.getPayloadJson());
        if (!TextUtils.isEmpty(cid)) {
            // The same channel id gives the same hash, so a newer push for that channel replaces
            // the older one.
            return cid.hashCode();
        } else {
            return (int)AccountUtil.getUid();
        }
    }

    /**
     * 处理后台的id的自增
     */
    private int getPushBackStageId() {
        id = mAtomicInteger.incrementAndGet();
        // Keeps at most three backstage notifications: ids run 10001, 10002, 10003, and the next
        // increment gives 10004. That exceeds 10003, so the counter is reset and 10001 is reused,
        // replacing the oldest.
        if (id > (PUSH_BACKSTAGE_ID_START + PUSH_BACKSTAGE_MAX_COUNT)) {
            mAtomicInteger.set(PUSH_BACKSTAGE_ID_START);
            id = mAtomicInteger.incrementAndGet();
        }
        return id;
    }

    /**
     * 判断是否为 im 类型的推送
     */
    private boolean isImPayload(PushSourceType pushSource, JSONObject payload) {
        // True only when the source is unknown, other or user chat, the payload has an "im" key,
        // and its "type" equals the IM payload value; a missing or non-numeric type reads as -1
        // and fails.
        return  (
                pushSource == PushSourceType.kPushSourceUnknown ||
                        pushSource == PushSourceType.kPushSourceOther ||
                        pushSource == PushSourceType.kPushSourceUserChat
        )
                && payload.has("im")
                && payload.optInt("type", -1) == PushPayloadType.kPushPayloadIm.getValue();
    }
}
