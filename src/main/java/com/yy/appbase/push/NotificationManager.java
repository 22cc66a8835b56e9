/*
 * Turns incoming push payloads into Android notifications, or into a floating push window, and
 * reports the receive and show steps as statistics events. The entry points parse the JSON payload
 * and stamp it with push_source, push_id and push_channel. They then drop the push when a filter
 * applies: lock-screen styles, show limits, foreground shielding or red-point-only payloads. A
 * surviving push reaches showNotificationView, which loads the avatar, and then showView, which
 * builds the RemoteViews, intents and builder. The last shown notification is kept in three
 * fields, so the screen receiver can show it again after the user unlocks. BBS like pushes share a
 * per-post map, so a new like batch replaces the older notification for the same post with a
 * merged count.
 */
package com.yy.appbase.push;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.load.DecodeFormat;
import com.yy.appbase.AppKeysDef;
import com.yy.appbase.R;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.appbase.push.lockscreen.LockScreenPushManager;
import com.yy.base.env.RuntimeContext;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.imageloader.transform.GlideRoundTransform;
import com.yy.base.imageloader.transform.YYBitmapTransformation;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FileUtils;
import com.yy.base.utils.NotificationsUtils;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.SystemServiceUtils;
import com.yy.base.utils.YYImageUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.module.floatwindow.ScreenStateListener;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import ikxd.msg.PushPayloadType;
import ikxd.msg.PushSourceType;
import ikxd.msg.StyleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ihago.bbs.srv.entity.PostType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-constant enum used as a process-wide singleton; its constructor runs once, on first
 * access to Instance, and that is where the screen receiver is registered.
 */
public enum NotificationManager {

    /**
     * instance
     */
    Instance;

    private static final String TAG = "NotificationViewManager";
    private static final String PUSH_TYPE = "pushtype";
    public static final String PUSH_ACTION = "yylitepushinfo";

    public static final String PUSH_DATA_KEY = "payload";

    public static final String PUSH_OFFLINE_MSG = "offline_msg"; // 是否旧推送 1是， 0否

    private static final String PUSH_GID = "gid";
    private static final String CHANNEL_CUSTOM = "custom";
    private static final String CHANNEL_DEFAULT = "default";
    private static final String TIME_FORMAT = "year-mon-day";
    public static final String NOTIFY_ID_INFO = "notify_id";
    //厂商渠道号
    public static final String XIAOMI_CHANNEL = "1";
    public static final String HUAWEI_CHANNEL = "2";
    public static final String OPPO_CHANNEL = "4";
    public static final String FCM_CHANNEL = "128";
    //本地推送
    public static final String LOCAL_CHANNEL = "512";
    //服务器推送
    public static final String SERVICE_CHANNEL = "256";

    private static final int PUSH_DELAY_TIME = 1000;

    public static final String TYPE_FRIEND_ADD = "1";
    public static final String TYPE_GAME_INVITE = "2";

    public static final String TYPE_FLOAT_PUSH = "6";

    public static final String TYPE_SHARE = "1017";


    public static final int NOTIFICATION_ID_LIVE = 1;

    public static final String DEF_CHANNELID = "notify";

    /**
     * Incremented three times per showView call, so each of the three PendingIntents gets its own
     * request code; with FLAG_UPDATE_CURRENT, equal intents with an equal code would resolve to
     * one PendingIntent and overwrite each other's extras.
     */
    private int requestCode = 0;

    public static final String NOTIFICATION_DELETED_ACTION = "com.yy.hiyo.del_notification_aciton";

    public static final int MIC_STATIS_NOTIFICATION = 10000;


    private static final String NOTIFICATION_TITLE = "notification_title";

    private static final int INVALID_COLOR = -1;


    /**
     * Static cache of the text color for custom layouts; INVALID_COLOR means not read yet, and
     * once set to any other value it is not read again for the life of the process.
     */
    private static int notificationTitleColor = INVALID_COLOR;

    /**
     * Stays true until reshowPush actually re-shows a notification, so the first unlock after
     * startup skips the one-hour spacing check.
     */
    private boolean isFirstScreenPresent = true;

    private static final int resolution30dp;
    private static final int resolution100dp;
    private static final int resolution150dp;
    /**
     * Maps a BBS post id to the notification last shown for it and the accumulated like count;
     * only the BBS post-like and comment-like paths read or write it.
     */
    private Map<String, NotifyIdPostInfo> mPostNotifyInfoMap = new HashMap<>();

    static {
        resolution30dp = ResolutionUtils.dip2Px(30);
        resolution100dp = ResolutionUtils.dip2Px(100);
        resolution150dp = ResolutionUtils.dip2Px(150);
    }
    /**
     * These three fields always describe the most recently shown notification; showView writes all
     * of them together before show(), and reshowPush reuses them without rebuilding anything.
     */
    private PushNotification mPushNotification;
    private NotificationCompat.Builder mBuilder;
    private PendingIntent mPendingIntent;

    /**
     * Registers the unlock listener and schedules PushInnerUtil.removeOldFiles on the task
     * executor with 5000L, so old files saved by saveBitmapToUri and getBlurUri are removed off
     * the construction path.
     */
    NotificationManager() {
        registerScreenStateBR();
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PushInnerUtil.INSTANCE.removeOldFiles();
            }
        }, 5000L);
    }

    /**
     * Listens for screen on, screen off and user-present broadcasts on the application context;
     * only the user-present callback does any work, and the receiver is never unregistered.
     */
    private void registerScreenStateBR() {
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        RuntimeContext.sApplicationContext.registerReceiver(new ScreenBroadcastReceiver(new ScreenStateListener() {
            @Override
            public void screenOnCallBack() {

            }

            @Override
            public void screenOffCallBack() {

            }

            @Override
            public void screenPresentCallBack() {
                MLog.debug(TAG, "screenPresentCallBack");
                // A reshow only helps while the app is in the background, so nothing is done when
                // it is in the foreground.
                if (RuntimeContext.sIsForeground) {
                    return;
                }
                // The first unlock after startup re-shows at once; if nothing is re-shown, the
                // flag stays true and the next unlock tries again.
                if (isFirstScreenPresent) {
                    reshowPush();
                    return;
                }
                // screen_present_time is only written by reshowPush when it really re-shows, so
                // this measures the time since the last successful reshow.
                long lastTime = SettingFlags.getLongValue("screen_present_time");
                long subTime = System.currentTimeMillis() - lastTime;
                // 60 * 60 * 1000 = 3,600,000 ms; for example, an unlock 30 minutes after the last
                // reshow returns here, while one 61 minutes after it reshows.
                if (subTime < 60 * 60 * 1000) {
                    return;
                }
                reshowPush();
            }
        }), screenStateFilter);
    }

    /**
     * Server push entry: same as the full overload with SERVICE_CHANNEL and isShowPush true.
     */
    public void showNotification(Context context, final String pushSource, final String content,
                                 final String title, final String avatar, final String payload,
                                 long from, final long pushId, boolean isOfflineMsg) {
        showNotification(context, pushSource, content, title, avatar, payload, from, pushId, SERVICE_CHANNEL, true, isOfflineMsg);
    }

    /**
     * Local push entry: tags the push with LOCAL_CHANNEL and always allows the notification view.
     */
    public void showLocalNotification(Context context, final String pushSource, final String content,
                                      final String title, final String avatar, final String payload,
                                      long from, final long pushId, boolean isOfflineMsg) {
        showNotification(context, pushSource, content, title, avatar, payload, from, pushId, LOCAL_CHANNEL, true, isOfflineMsg);
    }

    /**
     * Like showLocalNotification, but with no sender (from is 0) and never marked as an offline
     * message.
     */
    public void showUnregisteredNotification(Context context, final String pushSource, final String content,
                                             final String title, final String avatar, final String payload,
                                             final long pushId) {
        showNotification(context, pushSource, content, title, avatar, payload, 0, pushId, LOCAL_CHANNEL, true, false);
    }

    /**
     * Main pipeline. It builds the receive event, parses and stamps the payload, then returns
     * early on missing content or title, lock-screen styles, show limits, foreground shielding and
     * red-point payloads. Only after that does it show a notification view or a float view. Any
     * exception, including a JSONException from the put calls, is caught and only logged.
     */
    public void showNotification(Context context, final String pushSource, final String content,
                                 final String title, final String avatar, final String payload,
                                 long from, long pushId, String channelType, boolean isShowPush, boolean isOfflineMsg) {
        try {
            // Read once up front and captured by the reporting task below; it only decides whether
            // the show event is reported, not whether the push is shown.
            final boolean enableNotif = isNotificationSwitch(context);
            HiidoEvent pushReceiveEvent = HiidoEvent.obtain()
                    .eventId("20025571")
                    .put("push_source", pushSource)
                    .put("function_id", "received_push")
                    .put("push_id", String.valueOf(pushId))
                    .put("channel", channelType)
                    .put("notify_state", NotificationSwitchSetting.getSwitchStat())
                    .put("switch_state", NotificationsUtils.isNotificationEnabled(context) ? "1" : "2")
                    .put("offline_msg", isOfflineMsg ? "1" : "0")
                    .put("app_foreground", RuntimeContext.sIsForeground ? "1" : "0")
                    ;
            String gid = "";
            String pushMsgId = "";
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "推送的payload:" + payload);
            }
            // With an empty payload only the receive event is sent, with localpush_id 0, and
            // nothing is shown.
            if (TextUtils.isEmpty(payload)) {
                final HiidoEvent pushReceive = pushReceiveEvent.put("localpush_id", "0");
                HiidoStatis.reportEvent(pushReceive);
                return;
            } else {
                // Payloads arriving with pushId 0 or less take push_id from the JSON, if present,
                // and the event is updated so both agree.
                JSONObject payloadJson = JsonParser.obtainJSONObject(payload);
                pushReceiveEvent.put("channel_type", String.valueOf(PushNotification.Companion.getChannelIdByChannelSource(pushSource, payloadJson)));

                if (pushId <= 0 && payloadJson.has("push_id")) {
                    pushId = payloadJson.optLong("push_id");
                    pushReceiveEvent.put("push_id", String.valueOf(pushId));
                }
                // These keys are written back into the payload so the click intent and reshowPush
                // can read source, id and channel later; for example, a payload push_id of 42 is
                // stored again as 42 even when it came from the argument.
                payloadJson.put("push_source", pushSource);
                payloadJson.put("push_id", pushId);
                payloadJson.put("push_channel", channelType);
                int localPushId = 0;
                if (payloadJson.has("msgid")) {
                    localPushId = payloadJson.optInt("msgid");
                }

                int pushType = -1;
                // gid prefers jump.gameid and falls back to jump.ownerid when gameid is missing or
                // empty; msg_id comes only from jump.msgid.
                if (payloadJson.has("jump")) {
                    String jump = payloadJson.optString("jump");
                    JSONObject jumpPayload = JsonParser.obtainJSONObject(jump);
                    if (jumpPayload.has("gameid")) {
                        gid = jumpPayload.optString("gameid");
                    }
                    if (jumpPayload.has("msgid")) {
                        pushMsgId = jumpPayload.optString("msgid");
                    }
                    if (StringUtils.isEmpty(gid)) {
                        gid = jumpPayload.optString("ownerid");
                    }
                }
                if (payloadJson.has("push_type")) {
                    pushType = payloadJson.optInt("push_type");
                }
                pushReceiveEvent.put("push_type", String.valueOf(pushType));
                pushReceiveEvent.put("gid", gid);
                pushReceiveEvent.put("msg_id", pushMsgId);
                pushReceiveEvent.put("localpush_id", String.valueOf(localPushId));

                // Returning here skips the receive event as well, because it is only reported by
                // the background task further down.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(title)) {
                    return;
                }
                int style = 0;
                if (payloadJson.has("style")) {
                    style = payloadJson.optInt("style");
                }

                // Lock-screen styles are handed over with the original payload string, not the
                // stamped JSON, and are not reported here.
                if (LockScreenPushManager.getInstance().isFilterLockScreenPush(style)) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "is Lock screen push pushId: %s  title: %s, content: %s", pushId, title, content);
                    }
                    LockScreenPushManager.getInstance().addLockScreenPush(style, pushSource, content, title, avatar, payload, from, pushId, channelType, isShowPush, isOfflineMsg);
                    return;
                }
                // Show limits are checked per push id, and only LIMIT_SHOW blocks; any other
                // result lets the push continue.
                PushShowLimitManager.LimitType limitType = PushShowLimitManager.checkRestrict(pushId);
                if (limitType == PushShowLimitManager.LimitType.LIMIT_SHOW) {
                    MLog.error(TAG, "push is limited !!! title: %s, content: %s", title, content);
                    return;
                }
                PushSourceType sourceType = PushInnerUtil.getType(pushSource);
                // Foreground shielding only applies while the app is in the foreground, so the
                // same push source is shown when the app is in the background.
                if (PushShowLimitManager.isForegroundShield(sourceType) && RuntimeContext.sIsForeground) {
                    MLog.error(TAG, "push is foreground shield: push source:  %s", pushSource);
                    return;
                }
                // Priority only feeds the show_priority field here: 1 for PushPriorityHigh, 0 for
                // any other class.
                PushPriority priority = PushChannelAndGroupKt.getPushPriority(payloadJson, pushId);
                final HiidoEvent pushShowEvent = HiidoEvent.obtain().eventId("20025571").put("push_source", pushSource)
                        .put("function_id", "show")
                        .put("push_id", String.valueOf(pushId))
                        .put("push_style", String.valueOf(style))
                        .put("localpush_id", String.valueOf(localPushId))
                        .put("app_foreground", RuntimeContext.sIsForeground ? "1" : "0")
                        .put("gid", gid)
                        .put("msg_id", pushMsgId)
                        .put("show_priority", priority instanceof PushPriorityHigh ? "1" : "0")
                        .put("push_type", String.valueOf(pushType))
                        .put("channel_type", String.valueOf(PushNotification.Companion.getChannelIdByChannelSource(pushSource, payloadJson)))
                        .put("offline_msg", isOfflineMsg ? "1" : "0")
                        .put("channel", channelType);
                // Both events are sent from the task executor, after a room id is looked up in the
                // raw payload under roomid, falling back to room_id, and added to both events when
                // found.
                YYTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String roomId = JsonParser.getValueFromKey(payload, "roomid");
                        if (StringUtils.isEmpty(roomId)) {
                            roomId = JsonParser.getValueFromKey(payload, "room_id");
                        }
                        if (StringUtils.isNotEmpty(roomId)) {
                            pushReceiveEvent.put("room_id", roomId);
                            pushShowEvent.put("room_id", roomId);
                        }
                        HiidoStatis.reportEvent(pushReceiveEvent);
                        // The show event is skipped when the push switch was off at entry, even
                        // though the code below may still show a view.
                        if (enableNotif) {
                            HiidoStatis.reportEvent(pushShowEvent);
                        }
                    }
                });

                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "push content:%s, title:%s, avatar:%s", content, title, avatar);
                }
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "style:%s", style);
                }
                // 通知角标更新
                JSONObject copy = JsonParser.obtainJSONObject(payloadJson.toString());
                // The badge is updated on the main thread with a separate JSON copy, so later puts
                // on payloadJson, such as NOTIFY_ID_INFO in showView, do not reach the badge
                // listeners.
                YYTaskExecutor.postToMainThread(() -> {
                    NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationIdDef.BADGER_NOTIFY, copy));
                });
                // A pushsdk.redpoint of type 1 or 2 only updates the badge above and shows
                // nothing; any other type, or a missing key, falls through to display.
                if (payloadJson.has("pushsdk")) {
                    JSONObject pushSdkObject = JsonParser.obtainJSONObject(payloadJson.optString("pushsdk"));
                    if (pushSdkObject.has("redpoint")) {
                        JSONObject pointJson = JsonParser.obtainJSONObject(pushSdkObject.optString("redpoint"));
                        int type = pointJson.optInt("type");
                        if (type == 1 || type == 2) {
                            return;
                        }
                    }
                }

                // suspend_flag equal to 1 asks for the float window when the notification cannot
                // be shown.
                boolean floatPushSwitch = payloadJson.optInt("suspend_flag") == 1; // 浮层推送开关


                // The notification view wins when the source is allowed and isShowPush is true;
                // the float view is only tried otherwise, and when neither is allowed nothing is
                // shown.
                if (NotificationSwitchSetting.canRealShowPush(PushInnerUtil.getType(pushSource)) && isShowPush) {
                    showNotificationView(context, channelType, payloadJson, from, content, title, pushId, avatar, pushSource, style, isOfflineMsg);
                } else if (NotificationSwitchSetting.canRealShowFloatPush(floatPushSwitch)) {
                    showFloatPushView(context, pushSource, pushId, from, payload, avatar, title, content, isOfflineMsg);
                }
            }
        } catch (Exception exception) {
            MLog.error(TAG, "展示推送出错:%s", exception.toString());
        }
    }


    private boolean isNotificationSwitch(Context context) {
        return NotificationSwitchManager.Instance.isPushSwitch(context);
    }

    /**
     * Chooses the title and image, then calls showView either at once (no avatar) or after the
     * avatar bitmap is loaded. showView is called with and without image Uris, so it must cope
     * with null bitmapUri and blurUri.
     */
    public void showNotificationView(Context context, String channelType, JSONObject payloadJson, long from, final String content,
                                     final String title, final long pushId, String avatar, final String pushSource, int style, boolean isOfflineMsg) {
        //是否是聊天推送
        final PushSourceType sourceType = PushInnerUtil.getType(pushSource);
        // IM pushes also count as chat, as do channel-source pushes; only IM pushes get the unread
        // count added to the title.
        boolean isImPush = PushInnerUtil.INSTANCE.isImPayload(sourceType, payloadJson);
        final boolean isChatPush = isImPush || (sourceType == PushSourceType.kPushSourceChannel);
        final String realTitle = isImPush ? PushInnerUtil.INSTANCE.addUnreadCountToTitle(payloadJson, title) : title;

        // With no avatar the view is shown synchronously on the calling thread, with no bitmap or
        // blur Uri.
        if (TextUtils.isEmpty(avatar)) {
            try {
                showView(context, channelType, payloadJson, from, content, realTitle, pushId, null, null, pushSource, style, isOfflineMsg);
            } catch (Exception e) {
                e.printStackTrace();
                MLog.error(TAG, "弹通知栏出错:%s", e.toString());
            }
        } else {
            // The three big styles use a 10 px corner radius and a blurred background copy; every
            // other style starts at 50 before getRadius adjusts it.
            final boolean useBigBackground = (style == StyleType.StyleTypeBig.getValue()) || (style == StyleType.StyleTypeBigButton.getValue() || style == StyleType.StyleTypeBig64.getValue());
            int radius = useBigBackground ? 10 : 50;
            radius = getRadius(style, radius, isChatPush);
            // Width is the screen width minus 30 dp and height is a fixed 150 dp; for example, on
            // a 1080 px wide screen at density 3 the request is 990 × 450 px.
            final int width = getPushImgSize(true);
            final int height = getPushImgSize(false);
            final int finalRadius = radius;
            final int finalStyle = style;
            final String finalTitle = realTitle;
            // The thumbnail suffix is added when the notify_size setting is on (default true) and
            // the URL does not already contain image/resize; finalAvatar keeps the changed URL for
            // the file name below.
            if (SettingFlags.getBoolean("notify_size", true) && !avatar.contains("image/resize")) {
                avatar += YYImageUtils.getThumbSmall();
            }
            final String finalAvatar = avatar;
            // The bitmap is requested in RGB_565 with a rounded-corner transform of the radius
            // above, which lowers its memory size for RemoteViews.
            ImageLoader.loadBitmap(context, avatar, new ImageLoader.BitmapLoadListener() {
                @Override
                public void onLoadFailed(Exception e) {
                    // On load failure the push is still shown, without an image, on the main
                    // thread, scheduled with PUSH_DELAY_TIME.
                    YYTaskExecutor.postToMainThread(() -> {
                        try {
                            showView(context, channelType, payloadJson, from, content, finalTitle, pushId, null, null, pushSource, finalStyle, isOfflineMsg);
                        } catch (Exception ex) {
                            MLog.error(TAG, "弹通知栏出错:%s", ex.toString());
                        }
                    }, PUSH_DELAY_TIME);
                }

                @Override
                public void onResourceReady(final Bitmap bitmap) {
                    // Saving the bitmap and building the blur run off the main thread; only the
                    // final showView call is posted back to the main thread.
                    YYTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String name = FileUtils.fixFileName(finalAvatar);
                            final Uri bitmapUri = PushInnerUtil.INSTANCE.saveBitmapToUri(name, bitmap);
                            //保存一个模糊后的Uri
                            final Uri blurUri = useBigBackground ? PushInnerUtil.INSTANCE.getBlurUri(name, bitmap, finalRadius, width, height) : null;
                            // showView runs here with both Uris; blurUri is non-null only for the
                            // big styles.
                            YYTaskExecutor.postToMainThread(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void run() {
                                    try {
                                        showView(context, channelType, payloadJson, from, content, finalTitle, pushId, bitmapUri, blurUri, pushSource, finalStyle, isOfflineMsg);
                                    } catch (Exception e) {
                                        MLog.error(TAG, "弹通知栏出错:%s", e.toString());
                                    }
                                }
                            });
                        }
                    }, PUSH_DELAY_TIME);
                }
            }, width, height, false, DecodeFormat.PREFER_RGB_565, new YYBitmapTransformation[]{new GlideRoundTransform(radius)});
        }
    }

    /**
     * Returns the corner radius for the avatar transform. Unknown style outside chat and the two
     * square-button and title-button styles get 12; background-title and media styles get 0, so
     * their image is uncut. Every other case keeps the given radius. Example: a non-chat unknown
     * style starts at 50 and returns 12, while the same style in chat keeps 50.
     */
    private int getRadius(int style, int radius, boolean isImOrChannelChat) {
        // im相关的推送和旧的样式，需要把圆角改成一样的
        if ((style == StyleType.StyleTypeUnknown.getValue() && !isImOrChannelChat)
                || style == StyleType.StyleTypeAcceptSquareSmallButton.getValue()
                || style == StyleType.StyleTypeViewSquareSmallButton.getValue()
                || style == StyleType.StyleTypeTitleAcceptButton.getValue()) {
            radius = 12;
        } else if (style == StyleType.StyleTypeBackgroundTitleStyle.getValue()
                || style == StyleType.StyleTypeMedia.getValue()) {
            radius = 0;//图片原生的，无圆角
        }
        return radius;
    }

    /**
     * true gives the screen width minus 30 dp; false gives 150 dp.
     */
    private int getPushImgSize(boolean isWidth) {
        return isWidth ? ResolutionUtils.getScreenWidth(RuntimeContext.sApplicationContext) - resolution30dp :
        resolution150dp;
    }

    /**
     * Builds the notification once PushClearManager gives the ongoing value; everything below runs
     * inside that callback. It creates three click intents (main, user info, friend add), picks
     * collapsed and expanded layouts by style, fills text and avatar, then stores the result in
     * the shared fields and calls show().
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN)
    private void showView(Context context, String channelType, JSONObject payloadJson, long from,
                          String content, String title, long pushId, Uri bitmapUri,
                          @Nullable Uri blurUri, final String pushSource, int style, boolean isOfflineMsg) throws JSONException {
        PushClearManager.getInstance().getPushOngoingValue(pushSource, payloadJson, (ongoing) -> {
            Intent resultIntent;
            Intent userResultIntent;
            Intent addResultIntent;
            // For the FCM_CHANNEL value the intents are ACTION_VIEW with a push_intent_flag extra;
            // other channels use the PUSH_ACTION action. Both target the launcher activity by
            // component name.
            if (FCM_CHANNEL.equals(channelType)) {
                resultIntent = new Intent(android.content.Intent.ACTION_VIEW);
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                resultIntent.putExtra("push_intent_flag", true);
                ComponentName cn = new ComponentName(AppKeysDef.getAppPackageName(), AppKeysDef.getLauncherActivity());
                resultIntent.setComponent(cn);
                userResultIntent = new Intent(android.content.Intent.ACTION_VIEW);
                userResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                userResultIntent.putExtra("push_intent_flag", true);
                userResultIntent.setComponent(cn);
                addResultIntent = new Intent(android.content.Intent.ACTION_VIEW);
                addResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                addResultIntent.putExtra("push_intent_flag", true);
                addResultIntent.setComponent(cn);
            } else {
                resultIntent = new Intent();
                ComponentName cn = new ComponentName(AppKeysDef.getAppPackageName(), AppKeysDef.getLauncherActivity());
                resultIntent.setAction(PUSH_ACTION);
                resultIntent.setComponent(cn);
                userResultIntent = new Intent();
                userResultIntent.setAction(PUSH_ACTION);
                userResultIntent.setComponent(cn);
                addResultIntent = new Intent();
                addResultIntent.setAction(PUSH_ACTION);
                addResultIntent.setComponent(cn);
            }
            PushSourceType type = PushInnerUtil.getType(pushSource);
            String postId = "";
            int batchCount = 0;
            String newContent = content;
            // Only BBS post-like and comment-like pushes with a post object get merged text;
            // postId stays empty and batchCount stays 0 otherwise.
            if (type == PushSourceType.kPushSourceBBSPostLike || type == PushSourceType.kPushSourceBBSCommentLike) {
                JSONObject postObj = payloadJson.optJSONObject("post");
                if (null != postObj) {
                    postId = postObj.optString("postid", "");
                    batchCount = postObj.optInt("batch_count", 0);
                    String lastNick = postObj.optString("last_nick", "");
                    int postType = postObj.optInt("posttype", -1);
                    newContent = formatBbsPostContent(context, type, postType, postId, batchCount,
                            content, lastNick);
                }
            }

            // A null newContent is turned into a non-null string for the notification data, while
            // the views below still get newContent as is.
            PushNotificationData notificationData = new PushNotificationData(pushId, channelType,
                    title, StringUtils.notNull(newContent), type, payloadJson,
                    from, style, bitmapUri);
            PushNotification pushNotification = PushNotification.Companion.of(notificationData);
            NotificationCompat.Builder notificationBuilder = pushNotification.createNotificationBuilder();
            try {
                // The notification id is written into the payload before it is copied into
                // resultIntent, so a click carries the id it can cancel with; a failed put is only
                // logged.
                payloadJson.put(NOTIFY_ID_INFO, pushNotification.getIdInfo());
            } catch (Exception e) {
                MLog.error(TAG, "payloadJson put id ex: %s", e);
            }
            // Recorded after the notification id is known, so the next batch for this post can
            // cancel this notification.
            if (type == PushSourceType.kPushSourceBBSPostLike || type == PushSourceType.kPushSourceBBSCommentLike) {
                addPostNotifyInfo(pushNotification.getIdInfo(), postId, batchCount);
            }
            // Only the main intent carries the full stamped payload; the user and friend intents
            // carry the smaller JSON built by createUserInfoPayload and createFriendPayload.
            resultIntent.putExtra(PUSH_DATA_KEY, payloadJson.toString());
            resultIntent.putExtra(PUSH_OFFLINE_MSG, isOfflineMsg);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            userResultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            String json = createUserInfoPayload(pushSource, pushId, from, pushNotification.getIdInfo());
            userResultIntent.putExtra(PUSH_DATA_KEY, json);
            userResultIntent.putExtra(PUSH_OFFLINE_MSG, isOfflineMsg);
            addResultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            String friendJson = createFriendPayload(pushSource, pushId, pushNotification.getIdInfo());
            addResultIntent.putExtra(PUSH_DATA_KEY, friendJson);
            addResultIntent.putExtra(PUSH_OFFLINE_MSG, isOfflineMsg);
            // Each call takes the current requestCode and then adds one, giving three consecutive
            // codes, for example 6, 7 and 8 when requestCode was 6.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, requestCode++, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent userPendingIntent = PendingIntent.getActivity(context, requestCode++, userResultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent friendAddIntent = PendingIntent.getActivity(context, requestCode++, addResultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The defaults are the common layout as the large view and the plain content layout as
            // the small view; styles below may replace either one.
            RemoteViews remoteLargeViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_common_content);
            RemoteViews remoteSmallViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_content);
            // StyleTypeBig64 swaps the large view before text is set on it, so the text goes into
            // the new layout.
            if (style == StyleType.StyleTypeBig64.getValue()) {
                // 活动类的适配
                remoteLargeViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_activity_content);
            }
            remoteLargeViews.setTextViewText(R.id.tv_push_content_content, newContent);
            remoteLargeViews.setTextColor(R.id.tv_push_content_content, getNotificationColor(context));
            remoteLargeViews.setTextViewText(R.id.tv_push_tittle, title);
            RemoteViews bigRemoteView = null;
            // Game-invite and friend styles share a two-button expanded layout; the left button
            // opens the user info intent and the right one opens either the main intent or the
            // friend-add intent.
            if (style == StyleType.StyleTypeGameInvite.getValue()) {
                bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.layout_push_large_two_btn_content);
                bigRemoteView.setOnClickPendingIntent(R.id.tv_left, userPendingIntent);
                bigRemoteView.setOnClickPendingIntent(R.id.tv_right, resultPendingIntent);
                bigRemoteView.setTextViewText(R.id.tv_left, ResourceUtils.getString(R.string.btn_push_look));
                bigRemoteView.setTextViewText(R.id.tv_right, ResourceUtils.getString(R.string.btn_push_go));
            } else if (style == StyleType.StyleTypeFriend.getValue()) {
                bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.layout_push_large_two_btn_content);
                bigRemoteView.setOnClickPendingIntent(R.id.tv_left, userPendingIntent);
                bigRemoteView.setOnClickPendingIntent(R.id.tv_right, friendAddIntent);
                bigRemoteView.setTextViewText(R.id.tv_left, ResourceUtils.getString(R.string.btn_push_look));
                bigRemoteView.setTextViewText(R.id.tv_right, ResourceUtils.getString(R.string.profile_add));
            } else if (style == StyleType.StyleTypeBigButton.getValue()) {
                remoteSmallViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_activity_small_content);
                bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.layout_push_activity_button_large_content);
                setBlurBackground(bigRemoteView, blurUri);
            } else if (style == StyleType.StyleTypeSmallButton.getValue()) {
                remoteSmallViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_content);
                bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.layout_push_large_one_btn_content);
                bigRemoteView.setOnClickPendingIntent(R.id.tv_profile, resultPendingIntent);
            } else if (style == StyleType.StyleTypeAcceptSquareSmallButton.getValue()) {
                remoteLargeViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_round_image_with_btn);
                remoteLargeViews.setTextViewText(R.id.tv_profile, ResourceUtils.getString(R.string.im_push_accept));
                remoteLargeViews.setOnClickPendingIntent(R.id.tv_profile, resultPendingIntent);
                setContentAndTitle(context, remoteLargeViews, newContent, title);
            } else if (style == StyleType.StyleTypeViewSquareSmallButton.getValue()) {
                remoteLargeViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_round_image_with_btn);
                remoteLargeViews.setTextViewText(R.id.tv_profile, ResourceUtils.getString(R.string.btn_push_look));
                remoteLargeViews.setOnClickPendingIntent(R.id.tv_profile, resultPendingIntent);
                setContentAndTitle(context, remoteLargeViews, newContent, title);
            } else if (style == StyleType.StyleTypeViewCircleSmallButton.getValue()) {
                remoteLargeViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_round_image_with_btn);
                remoteLargeViews.setTextViewText(R.id.tv_profile, ResourceUtils.getString(R.string.btn_push_look));
                remoteLargeViews.setOnClickPendingIntent(R.id.tv_profile, resultPendingIntent);
                setContentAndTitle(context, remoteLargeViews, newContent, title);
            } else if (style == StyleType.StyleTypeTitleAcceptButton.getValue()) {
                remoteLargeViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_only_title_with_btn);
                remoteLargeViews.setTextViewText(R.id.tv_profile, ResourceUtils.getString(R.string.btn_push_look));
                remoteLargeViews.setOnClickPendingIntent(R.id.tv_profile, resultPendingIntent);
                setTitle(remoteLargeViews, title);
            } else if (style == StyleType.StyleTypeBackgroundTitleStyle.getValue()) {
                remoteLargeViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_with_bg_only_title);
                setTitle(remoteLargeViews, title);
                if (bitmapUri != null) {
                    remoteLargeViews.setImageViewUri(R.id.iv_bg, bitmapUri);
                }
            } else if (style != StyleType.StyleTypeMedia.getValue()) {
                bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.layout_push_large_content);
                if (bitmapUri != null) {
                    remoteLargeViews.setImageViewUri(R.id.iv_bg, bitmapUri);
                }

            }

            remoteSmallViews.setTextViewText(R.id.tv_push_content_content, newContent);
            remoteSmallViews.setTextColor(R.id.tv_push_content_content, getNotificationColor(context));
            remoteSmallViews.setTextViewText(R.id.tv_push_tittle, title);
            // Only styles that built an expanded view reach here; for the others bigRemoteView is
            // still null.
            if (bigRemoteView != null) {
                bigRemoteView.setTextViewText(R.id.tv_push_content_content, newContent);
                bigRemoteView.setTextViewText(R.id.tv_push_tittle, title);
                bigRemoteView.setTextColor(R.id.tv_push_content_content, getNotificationColor(context));
            }
            // Text longer than 50 characters drops to 12 dip in all three layouts, but
            // only when an expanded view exists.
            if (newContent != null && newContent.length() > 50 && bigRemoteView != null) {
                remoteLargeViews.setTextViewTextSize(R.id.tv_push_content_content, TypedValue.COMPLEX_UNIT_DIP, 12);
                bigRemoteView.setTextViewTextSize(R.id.tv_push_content_content, TypedValue.COMPLEX_UNIT_DIP, 12);
                remoteSmallViews.setTextViewTextSize(R.id.tv_push_content_content, TypedValue.COMPLEX_UNIT_DIP, 12);
            }
            // The four button styles are expandable. On API 24 and later the small view is wrapped
            // in the system decoration; below that the large view is the collapsed one. The
            // expanded view is always set for them, and it is never null for these styles.
            if (isNeedExpand(style)) {
                if (isSupportExpand()) {
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    notificationBuilder.setCustomContentView(remoteSmallViews);
                } else {
                    notificationBuilder.setCustomContentView(remoteLargeViews);
                }
                notificationBuilder.setCustomBigContentView(bigRemoteView);
            } else {
                notificationBuilder.setCustomContentView(remoteLargeViews);
            }
            // Channel-source pushes and TYPE_FLOAT_PUSH are never ongoing, whatever
            // PushClearManager returned.
            if (StringUtils.equal("" + PushSourceType.kPushSourceChannel.getValue(), pushSource) || TYPE_FLOAT_PUSH.equals(pushSource)) {
                notificationBuilder.setOngoing(false);
            } else {
                notificationBuilder.setOngoing(ongoing);
            }

            notificationBuilder.setContentText(newContent);
            notificationBuilder.setContentTitle(title);

            // Auto-cancel removes the notification when the main content intent is tapped.
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setWhen(System.currentTimeMillis());

            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "pushsource: %s  title: %s  ongoing: %s", pushSource, title, ongoing);
            }

            // loadAvatar skips null views, so null bigRemoteView is fine here; without a bitmap
            // the default male avatar resource is used.
            if (bitmapUri != null) {
                loadAvatar(remoteLargeViews, R.id.iv_push_avatar, bitmapUri);
                loadAvatar(bigRemoteView, R.id.iv_push_avatar, bitmapUri);
                loadAvatar(remoteSmallViews, R.id.iv_push_avatar, bitmapUri);
            } else {
                loadAvatar(remoteLargeViews, R.id.iv_push_avatar, R.drawable.icon_avatar_default_male);
                loadAvatar(bigRemoteView, R.id.iv_push_avatar, R.drawable.icon_avatar_default_male);
                loadAvatar(remoteSmallViews, R.id.iv_push_avatar, R.drawable.icon_avatar_default_male);
            }

            // Stored before show(), which reads these fields; reshowPush later reuses the same
            // builder and intent.
            mBuilder = notificationBuilder;
            mPendingIntent = resultPendingIntent;
            mPushNotification = pushNotification;
            show();
            // Counted toward the show limits only after the notification was actually handed to
            // show().
            PushShowLimitManager.updateForPushShow();
        });
    }

    /**
     * Returns merged text when an earlier notification exists for this post and batchCount > 0,
     * after cancelling that earlier notification. The count is previous count + batchCount − 1;
     * for example, a stored count of 3 and a batch of 2 gives 4. A count of 0 or less, an unknown
     * post type, or no earlier entry returns the given content unchanged.
     */
    private String formatBbsPostContent(Context context, PushSourceType type, int postType, String postId, int batchCount, String content, String lastNick) {
        NotifyIdPostInfo postInfo = findPostNotifyId(postId);
        if (null != postInfo && batchCount > 0) {
            MLog.debug(TAG, "formatBbsPostContent lastCount:%d，batchCount:%d", postInfo.getCount(), batchCount);
            PushNotification.Companion.cancel(postInfo.getNotifyIdInfo());
            int count = postInfo.getCount() + batchCount - 1;
            if (count <= 0) {
                return content;
            }

            if (type == PushSourceType.kPushSourceBBSPostLike) {
                if (postType == PostType.POST_TYPE_ROOT.getValue()) {
                    return String.format(context.getString(R.string.push_bbs_post_like_batch), lastNick, count);
                } else if (postType == PostType.POST_TYPE_COMMENT.getValue()) {
                    return String.format(context.getString(R.string.push_bbs_comment_like_batch), lastNick, count);
                }
            } else if (type == PushSourceType.kPushSourceBBSCommentLike) {
                return String.format(context.getString(R.string.push_bbs_reply_like_batch), lastNick, count);
            }
        }
        return content;
    }

    /**
     * Stores the new notification id and adds the new batch to any stored count; for example,
     * stored 3 plus batch 2 stores 5. An empty postId is a valid key, so posts without an id share
     * one entry.
     */
    private void addPostNotifyInfo(NotifyIdInfo notifyIdInfo, String postId, int batchCount) {
        NotifyIdPostInfo postInfo = findPostNotifyId(postId);
        if (null != postInfo) {
            batchCount += postInfo.getCount();
        }
        mPostNotifyInfoMap.put(postId, new NotifyIdPostInfo(notifyIdInfo, postId, batchCount));
    }

    /**
     * Removing the entry makes the next batch for this post start fresh, with no merge and no
     * cancel.
     */
    public void removePostNotifyInfo(String postId) {
        mPostNotifyInfoMap.remove(postId);
    }

    @Nullable
    private NotifyIdPostInfo findPostNotifyId(String postId) {
        return mPostNotifyInfoMap.get(postId);
    }

    /**
     * Shows the notification built last, if any; nothing happens before the first showView.
     */
    private void show() {
        if (mPushNotification != null) {
            mPushNotification.show(mBuilder, mPendingIntent);
        }
    }

    /**
     * Shows the last notification again with the same builder and intent, but only while its id is
     * still in the system. It then records the time for the one-hour check, clears the
     * first-unlock flag and reports a show_again event, with push_id and push_type read back from
     * the stored payload.
     */
    private void reshowPush() {
        if (mPushNotification == null) {
            return;
        }
        NotifyIdInfo notifyIdInfo = mPushNotification.getIdInfo();
        boolean isExist = PushNotification.Companion.isNotifyIdExist(notifyIdInfo);
        if (isExist) {
            mPushNotification.show(mBuilder, mPendingIntent);
            SettingFlags.setLongValue("screen_present_time", System.currentTimeMillis());
            isFirstScreenPresent = false;
            JSONObject payloadJson = mPushNotification.getData().getPayloadJson();
            long pushId = 0;
            if (payloadJson.has("push_id")) {
                pushId = payloadJson.optLong("push_id");
            }
            int pushType = -1;
            if (payloadJson.has("push_type")) {
                pushType = payloadJson.optInt("push_type");
            }
            HiidoEvent pushReceiveEvent = HiidoEvent.obtain()
                    .eventId("20025571")
                    .put("function_id", "show_again")
                    .put("app_foreground", RuntimeContext.sIsForeground ? "1" : "0")
                    .put("push_style", String.valueOf(mPushNotification.getData().getStyle()))
                    .put("channel", mPushNotification.getData().getChannelType())
                    .put("push_source", String.valueOf(mPushNotification.getData().getPushSource().getValue()))
                    .put("push_type", String.valueOf(pushType))
                    .put("push_id", String.valueOf(pushId))
            ;
            HiidoStatis.reportEvent(pushReceiveEvent);
        }
    }

    /**
     * Sets both the content and the title text ids on the given view.
     */
    private void setContentAndTitle(Context context,
                                    final RemoteViews remoteViews, String content, String title) {
        setContent(context, remoteViews, content);
        setTitle(remoteViews, title);
    }

    private void setContent(Context context, RemoteViews remoteViews, String content) {
        remoteViews.setTextViewText(R.id.tv_push_content_content, content);
    }


    private void setTitle(RemoteViews remoteViews, String title) {
        remoteViews.setTextViewText(R.id.tv_push_tittle, title);
    }

    /**
     * A null blur Uri leaves the layout's own background in place.
     */
    private void setBlurBackground(RemoteViews bigRemoteView, Uri blurUri) {
        if (blurUri != null) {
            bigRemoteView.setImageViewUri(R.id.blur_background, blurUri);
        }
    }

    /**
     * Exactly the four styles that build a button expanded view in showView.
     */
    private boolean isNeedExpand(int style) {
        return (style == StyleType.StyleTypeGameInvite.getValue()
                || style == StyleType.StyleTypeFriend.getValue()
                || style == StyleType.StyleTypeBigButton.getValue()
                || style == StyleType.StyleTypeSmallButton.getValue());
    }


    /**
     * Both loadAvatar overloads skip null views, so callers can pass bigRemoteView unchecked.
     */
    private void loadAvatar(RemoteViews remoteLargeViews, int id, Uri uri) {
        if (remoteLargeViews != null) {
            remoteLargeViews.setImageViewUri(id, uri);
        }
    }

    private void loadAvatar(RemoteViews remoteLargeViews, int id, int resId) {
        if (remoteLargeViews != null) {
            remoteLargeViews.setImageViewResource(id, resId);
        }
    }

    /**
     * Server channel with isShowPush true; type is passed on as the push source.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN)
    public void showDefaultPush(Context context, String content, String gidFrom, String title, String payload,
                                long from, String type, String avatar, boolean isOfflineMsg) {
        showDefaultPush(context, content, gidFrom, title, payload, from, type, avatar, SERVICE_CHANNEL, true, isOfflineMsg);
    }

    /**
     * Second pipeline, close to showNotification but with a different order of steps. The JSON is
     * parsed first, gid defaults to gidFrom and push_id comes only from the payload. Both events
     * are always reported, a float push is sent with pushId 0, and game-invite pushes send an
     * extra event after the view.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN)
    public void showDefaultPush(Context context, String content, String gidFrom, String title, String payload,
                                long from, final String pushSource, String avatar, String channelType, boolean isShowPush, boolean isOfflineMsg) {
        try {
            final JSONObject payloadJson = JsonParser.obtainJSONObject(payload);
            long pushId = 0;
            if (payloadJson.has("push_id")) {
                pushId = payloadJson.optLong("push_id");
            }
            int style = 0;
            if (payloadJson.has("style")) {
                style = payloadJson.optInt("style");
            }
            int pushType = -1;
            if (payloadJson.has("push_type")) {
                pushType = payloadJson.optInt("push_type");
            }
            // gid starts from the caller value and is replaced only when jump has gameid; unlike
            // showNotification, there is no ownerid fallback.
            String gid = gidFrom;
            String msgid = "";
            if (payloadJson.has("jump")) {
                String jump = payloadJson.optString("jump");
                JSONObject jumpPayload = JsonParser.obtainJSONObject(jump);
                if (jumpPayload.has("gameid")) {
                    gid = jumpPayload.optString("gameid");
                }
                if (jumpPayload.has("msgid")) {
                    msgid = jumpPayload.optString("msgid");
                }
            }
            HiidoEvent pushReceiveEvent = HiidoEvent.obtain().eventId("20025571")
                    .put("function_id", "received_push")
                    .put("channel", channelType)
                    .put("push_source", pushSource)
                    .put("gid", gid)
                    .put("msg_id", msgid)
                    .put("push_type", String.valueOf(pushType))
                    .put("push_style", String.valueOf(style))
                    .put("push_id", String.valueOf(pushId))
                    .put("channel_type", String.valueOf(PushNotification.Companion.getChannelIdByChannelSource(pushSource, payloadJson)))
                    .put("switch_state", NotificationsUtils.isNotificationEnabled(context) ? "1" : "2")
                    .put("notify_state", NotificationSwitchSetting.getSwitchStat())
                    .put("offline_msg", isOfflineMsg ? "1" : "0")
                    .put("app_foreground", RuntimeContext.sIsForeground ? "1" : "0")
                    ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 在android 9.0系统上使用
                SystemServiceUtils.getActivityManager(RuntimeContext.sApplicationContext).isBackgroundRestricted();
            }
            // Missing content or title returns before any event is sent, and so does an empty
            // payload right after.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(title)) {
                return;
            }
            if (TextUtils.isEmpty(payload)) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "payload null");
                }
                return;
            }
            // An empty gid is not written, so the payload keeps any gid it already had.
            if (!TextUtils.isEmpty(gid)) {
                payloadJson.put(PUSH_GID, gid);
            }
            payloadJson.put("push_source", pushSource);
            payloadJson.put("push_channel", channelType);
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug("showDefaultPush", "showPush");
            }
            if (LockScreenPushManager.getInstance().isFilterLockScreenPush(style)) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("LockScreenPushManager", "is Lock screen push pushId: %s  title: %s, content: %s", pushId, title, content);
                }
                LockScreenPushManager.getInstance().addLockScreenPush(style, pushSource, content, title, avatar, payload, from, pushId, channelType, isShowPush, isOfflineMsg);
                return;
            }
            PushShowLimitManager.LimitType limitType = PushShowLimitManager.checkRestrict(pushId);
            if (limitType == PushShowLimitManager.LimitType.LIMIT_SHOW) {
                MLog.error(TAG, "push is limited !!! title: %s, content: %s", title, content);
                return;
            }
            PushSourceType type = PushInnerUtil.getType(pushSource);
            if (PushShowLimitManager.isForegroundShield(type) && RuntimeContext.sIsForeground) {
                MLog.error(TAG, "push is foreground shield: push source:  %s", pushSource);
                return;
            }
            PushPriority priority = PushChannelAndGroupKt.getPushPriority(payloadJson, pushId);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showDefaultPush type = %s", pushSource);
            }
            // Built after all filters passed, so reaching this point means both events will be
            // sent, whether or not the notification switch is on.
            final HiidoEvent pushShowEvent = HiidoEvent.obtain().eventId("20025571").put("push_source", pushSource)
                    .put("function_id", "show")
                    .put("channel", channelType)
                    .put("gid", gid)
                    .put("msg_id", msgid)
                    .put("show_priority", priority instanceof PushPriorityHigh ? "1" : "0")
                    .put("channel_type", String.valueOf(PushNotification.Companion.getChannelIdByChannelSource(pushSource, payloadJson)))
                    .put("push_id", String.valueOf(pushId))
                    .put("push_type", String.valueOf(pushType))
                    .put("push_style", String.valueOf(style))
                    .put("app_foreground", RuntimeContext.sIsForeground ? "1" : "0")
                    .put("offline_msg", isOfflineMsg ? "1" : "0")
                    .put("gid", gid);
            // Same room id lookup as in showNotification, but both events are always reported.
            YYTaskExecutor.execute(() -> {
                String roomId = JsonParser.getValueFromKey(payload, "roomid");
                if (StringUtils.isEmpty(roomId)) {
                    roomId = JsonParser.getValueFromKey(payload, "room_id");
                }
                if (StringUtils.isNotEmpty(roomId)) {
                    pushReceiveEvent.put("room_id", roomId);
                    pushShowEvent.put("room_id", roomId);
                }
                HiidoStatis.reportEvent(pushReceiveEvent);
                HiidoStatis.reportEvent(pushShowEvent);
            });

            boolean floatPushSwitch = payloadJson.optInt("suspend_flag") == 1;
            if (payloadJson.has("pushsdk")) {
                JSONObject pushSdkObject = JsonParser.obtainJSONObject(payloadJson.optString("pushsdk"));
                if (pushSdkObject.has("redpoint")) {
                    JSONObject pointJson = JsonParser.obtainJSONObject(pushSdkObject.optString("redpoint"));
                    int pointType = pointJson.optInt("type");
                    if (pointType == 1 || pointType == 2) {
                        return;
                    }
                }
            }
            // Same choice as in showNotification: notification view first, float view only when it
            // is not allowed.
            if (NotificationSwitchSetting.canRealShowPush(PushInnerUtil.getType(pushSource)) && isShowPush) {
                showNotificationView(context, channelType, payloadJson, from, content, title, pushId, avatar, pushSource, style, isOfflineMsg);
                // The game-invite event is sent right after showNotificationView returns, which
                // can happen before the avatar has loaded.
                if (StringUtils.equal(TYPE_GAME_INVITE, pushSource)) {
                    HiidoStatis.reportEvent(HiidoEvent.obtain()
                            .eventId("20042069")
                            .put("function_id", "game_invite_push_show")
                            .put("push_source", TYPE_GAME_INVITE)
                            .put("gid", gid));
                }
            } else if (NotificationSwitchSetting.canRealShowFloatPush(floatPushSwitch)) {
                // The float path gets pushId 0 here, not the id read from the payload.
                showFloatPushView(context, pushSource, 0, from, payload, avatar, title, content, isOfflineMsg);
            }
        } catch (Exception exception) {
            MLog.error(TAG, "展示推送出错:%s", exception.toString());
        }
    }

    private boolean isVersionSupport() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
    }

    private boolean isSupportExpand() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private boolean isVersionO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private boolean isMeizuBuild() {
        return Build.DISPLAY.contains("Flyme");
    }

    private boolean isHtcBuild() {
        return Build.BRAND.equals("htc");
    }

    public static boolean isMIUI() {
        return Build.MANUFACTURER.equals("xiaomi");
    }

    /**
     * Posts a fixed notification under MIC_STATIS_NOTIFICATION that opens the activity class of
     * the given context; calling again replaces it, since the id is the same.
     */
    public void showMicNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEF_CHANNELID);
        Intent resultIntent = new Intent(context, context.getClass());
        PendingIntent pendingContentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_LIVE, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(PushNotification.Companion.getSmallIcon())
                .setContentTitle(ResourceUtils.getString(R.string.voice_chatting))
                .setContentText(ResourceUtils.getString(R.string.notify_click_return))
                .setAutoCancel(false)
                .setContentIntent(pendingContentIntent);
        android.app.Notification notifyInfo = builder.build();
        // Assigning rather than OR-ing replaces every flag the builder set with FLAG_NO_CLEAR
        // alone.
        notifyInfo.flags = android.app.Notification.FLAG_NO_CLEAR;
        android.app.NotificationManager notifyMgr = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later, a notification on a channel that does not exist is not shown,
        // so DEF_CHANNELID is created first; creating it again with the same id does not duplicate
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//使用android 8.0的方法,否则不显示
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(DEF_CHANNELID, ResourceUtils.getString(com.yy.base.R.string.voice_calls), importance);
            channel.setShowBadge(true);
            notifyMgr.createNotificationChannel(channel);
        }
        try {
            // A SecurityException from notify is logged and the mic notification is skipped.
            notifyMgr.notify(MIC_STATIS_NOTIFICATION, notifyInfo);
        } catch (SecurityException e) {
            MLog.error(TAG, e);
        }
    }

    /**
     * The payload must be the JSON form of NotifyIdInfo, as written under notify_id; if it cannot
     * be parsed, nothing is cancelled.
     */
    public void cancelNotification(Context context, String payload) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "cancelNotification id: %s", payload);
        }

        NotifyIdInfo notifyIdInfo = JsonParser.parseJsonObject(payload, NotifyIdInfo.class);
        if (notifyIdInfo != null) {
            PushNotification.Companion.cancel(notifyIdInfo);
        }
    }

    /**
     * Starts the float window activity by class name, with NEW_TASK so a non-activity context can
     * start it. The item fields and the raw payload go in as extras, and uid is the sender id
     * passed as from.
     */
    public void showFloatPushView(Context context, String pushSource, long pushId, long uid,
                                  String payload, String imageUrl, String title, String content, boolean isOfflineMsg) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "showFloatPushView");
        }
        FloatPushItem floatPushItem = new FloatPushItem();
        floatPushItem.setContent(content);
        floatPushItem.setImageUrl(imageUrl);
        floatPushItem.setPushId(pushId);
        floatPushItem.setPushSource(pushSource);
        floatPushItem.setTitle(title);
        floatPushItem.setUid(uid);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cn = new ComponentName(AppKeysDef.getAppPackageName(), "com.yy.hiyo.FloatWindowActivity");
        intent.setComponent(cn);
        intent.putExtra("push_float_data", floatPushItem);
        intent.putExtra(PUSH_DATA_KEY, payload);
        intent.putExtra(PUSH_OFFLINE_MSG, isOfflineMsg);
        context.startActivity(intent);
    }

    /**
     * JSON for the user-info button: payload type UInfo, source, push id, notification id and the
     * sender uid under uinfo.uid; a JSON error is logged, and whatever was put so far is returned.
     */
    private String createUserInfoPayload(String pushSource, long pushId, long uid, NotifyIdInfo notifyIdInfo) {
        JSONObject payloadJson = JsonParser.obtainJSONObject();
        try {
            payloadJson.put("type", PushPayloadType.kPushPayloadUInfo.getValue());
            payloadJson.put("push_source", pushSource);
            payloadJson.put("push_id", pushId);
            payloadJson.put("notify_id", notifyIdInfo);
            JSONObject userJson = JsonParser.obtainJSONObject();
            userJson.put("uid", uid);
            payloadJson.put("uinfo", userJson);
        } catch (JSONException e) {
            MLog.error(TAG, e);
        }

        return payloadJson.toString();
    }

    /**
     * JSON for the friend-add button; same shape as the user-info payload, minus uinfo.
     */
    private String createFriendPayload(String pushSource, long pushId, NotifyIdInfo notifyIdInfo) {
        JSONObject payloadJson = JsonParser.obtainJSONObject();
        try {
            payloadJson.put("type", PushPayloadType.kPushPayloadFriend.getValue());
            payloadJson.put("push_source", pushSource);
            payloadJson.put("push_id", pushId);
            payloadJson.put("notify_id", notifyIdInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payloadJson.toString();
    }

    /**
     * Text color for custom layouts, read once from the system notification style and cached in a
     * static field. When nothing is read (INVALID_COLOR or 0) the default is used.
     */
    public int getNotificationColor(Context context) {
        try {
            if (notificationTitleColor == INVALID_COLOR) {
                // AppCompat activities use the inflate-based read; other contexts try reading the
                // built content view first.
                if (context instanceof AppCompatActivity) {
                    notificationTitleColor = getNotificationColorCompat(context);
                } else {
                    notificationTitleColor = getNotificationColorInternal(context);
                }
            }
        } catch (Exception e) {
            MLog.error(TAG, "getNotificationColor error:%s", e.toString());
        }
        // A failed read, or a color of 0 (fully transparent), falls back to the resource color,
        // which is then cached too.
        if (notificationTitleColor == INVALID_COLOR || notificationTitleColor == 0) {
            notificationTitleColor = getDefaultNotificationColor();
        }
        return notificationTitleColor;
    }

    private int getDefaultNotificationColor() {
        return ResourceUtils.getColor(R.color.notification_push_content_color);
    }


    /**
     * Builds a throwaway notification whose title is the NOTIFICATION_TITLE marker and applies its
     * content view. The color comes from android.R.id.title, or else from whichever TextView shows
     * the marker text. It falls back to getNotificationColorCompat when there is no content view
     * or applying it throws.
     */
    private int getNotificationColorInternal(Context context) {
        android.app.Notification.Builder builder =
                new android.app.Notification.Builder(context);
        builder.setContentTitle(NOTIFICATION_TITLE);
        android.app.Notification notification = builder.build();
        // Platform builds can return a null contentView, so the inflate-based read is tried
        // instead.
        if (notification.contentView == null) {
            MLog.error(TAG, "getNotificationColorInternal contentView null");
            return getNotificationColorCompat(context);
        }
        try {
            ViewGroup contentView = (ViewGroup) notification.contentView.apply(context, new FrameLayout(context));
            TextView titleView = contentView.findViewById(android.R.id.title);
            if (null == titleView) {
                // The filter writes the static cache directly, and the last TextView showing the
                // marker wins; if none matches, the cache keeps its old value.
                iteratorView(contentView, new Filter() {
                    @Override
                    public void filter(View view) {
                        if (view instanceof TextView) {
                            TextView textView = (TextView) view;
                            if (NOTIFICATION_TITLE.equals(textView.getText().toString())) {
                                notificationTitleColor = textView.getCurrentTextColor();
                            }
                        }
                    }
                });
            } else {
                return titleView.getCurrentTextColor();
            }
            // Returns the cache, which may still be INVALID_COLOR; getNotificationColor then
            // replaces it with the default.
            return notificationTitleColor;
        } catch (Exception e) {
            return getNotificationColorCompat(context);
        }
    }

    /**
     * Inflates the default notification layout, with no title set, and reads the title color. A
     * TextView with the largest text size is used when there is no android.R.id.title, and
     * INVALID_COLOR is returned on any failure.
     */
    private int getNotificationColorCompat(Context context) {
        try {
            android.app.Notification.Builder builder =
                    new android.app.Notification.Builder(context);
            android.app.Notification notification;
            notification = builder.build();
            if (notification.contentView == null) {
                return INVALID_COLOR;
            }
            // Inflating by layout id works without applying the RemoteViews, so no title text is
            // needed here.
            int layoutId = notification.contentView.getLayoutId();
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
            TextView titleView = contentView.findViewById(android.R.id.title);
            if (null == titleView) {
                return getTitleColorIteratorCompat(contentView);
            }
            return titleView.getCurrentTextColor();
        } catch (Exception e) {
            MLog.error(TAG, "getNotificationColorCompat error:%s", e.toString());
            return INVALID_COLOR;
        }
    }

    /**
     * Visits the view, then each child in order, depth first; a null view or filter stops that
     * branch.
     */
    private void iteratorView(View view, Filter filter) {
        if (view == null || filter == null) {
            return;
        }
        filter.filter(view);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                iteratorView(child, filter);
            }
        }
    }


    private interface Filter {
        void filter(View view);
    }


    /**
     * Picks the text color of the largest TextView; with no TextViews at all it returns
     * INVALID_COLOR.
     */
    private int getTitleColorIteratorCompat(View view) {
        if (view == null) {
            return INVALID_COLOR;
        }
        List<TextView> textViews = getAllTextViews(view);
        int maxTextSizeIndex = findMaxTextSizeIndex(textViews);
        if (maxTextSizeIndex != Integer.MIN_VALUE) {
            return textViews.get(maxTextSizeIndex).getCurrentTextColor();
        }
        return INVALID_COLOR;
    }

    /**
     * Returns the index of the first TextView with the largest size, or Integer.MIN_VALUE for an
     * empty list; the start value is below any real text size.
     */
    private int findMaxTextSizeIndex(List<TextView> textViews) {
        float maxTextSize = Integer.MIN_VALUE;
        int result = Integer.MIN_VALUE;
        int index = 0;
        for (TextView textView : textViews) {
            // The strict comparison keeps the first view on ties; for example, sizes 14, 18, 18
            // give index 1.
            if (maxTextSize < textView.getTextSize()) {
                maxTextSize = textView.getTextSize();
                result = index;
            }
            index++;
        }
        return result;
    }

    /**
     * Collects every TextView in depth-first order, including the root if it is one.
     */
    private List<TextView> getAllTextViews(View view) {
        final List<TextView> textViews = new ArrayList<>();
        iteratorView(view, new Filter() {
            @Override
            public void filter(View view) {
                if (view instanceof TextView) {
                    textViews.add((TextView) view);
                }
            }
        });
        return textViews;
    }

}
