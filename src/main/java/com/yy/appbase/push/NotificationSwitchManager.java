/*
 * Holds the user's push-notification switch. queryPushSwitchStatus asks the server for the
 * account's ban state and stores the result both in memory and in settings keyed by the account
 * uid. isPushSwitch answers from the system-level permission first, then the stored setting, then
 * the in-memory value. The enum's single constant is the shared instance.
 */
package com.yy.appbase.push;

import android.content.Context;

import androidx.annotation.Nullable;

import com.yy.appbase.account.AccountUtil;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.NotificationsUtils;
import com.yy.base.utils.SettingFlags;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import common.Header;

import ikxd.msg.BanInfoReq;
import ikxd.msg.BanInfoRes;
import ikxd.msg.IM;
import ikxd.msg.Uri;

/**
 * 获取消息通知开关设置
 */
public enum  NotificationSwitchManager {
    Instance;

    private static final String TAG = "NotificationSwitchManager";

    /**
     * Defaults to true, so notifications count as on until a server reply or a stored setting says
     * otherwise.
     */
    private boolean mNotificationSwitch = true;

    public void queryPushSwitchStatus() {

        BanInfoReq banInfoReq = new BanInfoReq.Builder()
                .build();

        final IM im = new IM.Builder()
                .header(ProtoManager.getInstance().getHeader("ikxd_msg_d"))
                .uri(Uri.kUriBanInfoReq)
                .ban_info_req(banInfoReq)
                .build();
        ProtoManager.getInstance().send(im, new IProtoCallback<IM>() {
            @Override
            public void onResponse(@Nullable IM response) {
                // A null reply or a non-zero header code leaves the switch unchanged, and no retry
                // is made because both retry hooks return false.
                if (response == null) {
                    return;
                }

                Header header = response.header;
                if (header == null || header.code != 0) {
                    return;
                }

                final BanInfoRes banInfoRes = response.ban_info_res;

                //子线程切换到主线程
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (banInfoRes == null) {
                            return;
                        }
                        //IsBan 为 0 时通知开关打开
                        mNotificationSwitch = banInfoRes.IsBan == 0;
                        //同步写入设置中
                        SettingFlags.setBoolean(AccountUtil.getUid() + "notification_switch", mNotificationSwitch);
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(TAG, "服务端同步通知开关:%s", mNotificationSwitch);
                        }
                    }
                });
            }

            @Override
            public boolean retryWhenTimeout(boolean activeNetworkConnected) {
                return false;
            }

            @Override
            public boolean retryWhenError(boolean activeNetworkConnected, String errorMessage, int errorCode) {
                return false;
            }
        });
    }


    /**
     * Disabled system notifications always win; otherwise the per-account stored flag, written
     * after a successful query, takes priority over the in-memory value.
     */
    public boolean isPushSwitch(Context context) {
        boolean ret = NotificationsUtils.isNotificationEnabled(context);

        if (!ret) {  // 系统级别的通知开关
            return false;
        }

        // The uid prefix keeps each account's setting separate on a shared device.
        String key = AccountUtil.getUid() + "notification_switch";
        if (SettingFlags.containKey(key)) {
            return SettingFlags.getBoolean( key, false);
        } else {
            return mNotificationSwitch;
        }
    }
}
