/*
 * Watches the internal and external image media tables and, after a short wait, reads the newest
 * image row to decide whether it is a screenshot. start() creates and registers two
 * MediaContentObserver instances on a looper-thread handler. Each change is debounced into a
 * delayed task that queries the newest image, checkScreenShot filters it by duplicate name, age
 * and filename keyword, and handleMediaRowData posts creation of a floating report view to the
 * main thread. The manager listens back on that view for exit and report-click events, removing
 * the view and sending show and click statistics events. stop() undoes start() and must follow it
 * to unregister the observers.
 */
package com.yy.appbase.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.yy.base.env.RuntimeContext;
import com.yy.base.featurelog.FeatureLog;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.ui.AbstractWindowManager;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import static com.yy.base.featurelog.FeatureLog.isLogLevelBlowInfo;

/**
 * 处理截屏上报
 */


public class ScreenShotManager implements ScreenShotView.OnPushLayoutAnimateListener {

    //截屏上报回调
    public interface IScreenShotListener {
        /**
         * Called by ScreenShotView when the report button is tapped for the voice-room type; in
         * the shown code it is only ever passed TYPE_VOICE_ROOM_REPORT.
         */
        void onScreenShotSuccess(int type);

        /**
         * Receives the image path instead of a shown view when isShowScreenShotView(false) was
         * set; the shown code passes TYPE_VOICE_ROOM_REPORT whatever mType is.
         */
        default void onScreenShotImage(int type, String picUrl) {
        }
    }

    /**
     * Static, so one listener serves every manager instance; while it is unset, statistics fall
     * back to user role -1 and an empty group id.
     */
    public static void setStatListener(IScreenShotStatListener listener) {
        sStatListener = listener;
    }

    public interface IScreenShotStatListener {
        /**
         * 返回当前房间的用户角色
         */
        int getUserRole(String sid);

        /**
         * 返回当前房间对应的圈子id
         */
        String getPluginId(String sid);
    }

    private Context mContext;
    private ScreenShotView mScreenShotView;
    private int mType;
    private long mUid;
    /**
     * When false, a detected screenshot goes to onScreenShotImage instead of being added to the
     * window layer; the view is still created and the hide timer is still posted.
     */
    private boolean isShowScreenShotView = true;
    private IScreenShotListener mScreenShotListener;

    /**
     * uid is forwarded to each ScreenShotView, which sends it with profile reports; sid is kept as
     * the room id for statistics events.
     */
    public ScreenShotManager(Context context, long uid, int type, String sid) {
        mContext = context;
        mType = type;
        mUid = uid;
        mRoomId = sid;
    }

    public ScreenShotManager(Context context, int type, String sid) {
        // Passes uid 0, for callers that have no user to report.
        this(context, 0L, type, sid);
    }

    public void setScreenShotListener(IScreenShotListener listener) {
        mScreenShotListener = listener;
    }

    /**
     * Observers are created only while null, so a repeated call reuses them; stop() clears them so
     * a later start builds fresh ones.
     */
    public void start(AbstractWindowManager windowManager) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "start");
        }

        this.mWindowManager = windowManager;
        if (mHandler == null) {
            // Observer callbacks and their delayed queries run on this looper thread, not the main
            // thread.
            mHandler = YYTaskExecutor.getLooperThreadHandler();
        }

        if (mInternalObserver == null && mHandler != null && mContext != null) {
            mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mHandler, mContext);
        }

        if (mExternalObserver == null && mHandler != null && mContext != null) {
            mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mHandler, mContext);
        }

        if (mContext == null) {
            if (isLogLevelBlowInfo()) {
                FeatureLog.i(FT_SCREEN_SHOT, "context null");
            }
        }

        if (mContext != null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "add listener");
            }

            if (mInternalObserver != null) {
                // From Android O notifyForDescendants is true, so changes to individual image URIs
                // under the collection also reach the observer.
                mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, isAboveAndroidO(), mInternalObserver);
            }

            if (mExternalObserver != null) {
                mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, isAboveAndroidO(), mExternalObserver);
            }
        }

        // Only raises the delay; nothing in the shown code lowers it again, so it stays 2000 ms
        // for the life of this instance.
        if (RuntimeContext.isPhoneSuperLow()) {
            if (isLogLevelBlowInfo()) {
                FeatureLog.i(FT_SCREEN_SHOT, "isPhoneSuperLow");
            }

            //低端机提高截屏文件出现的时间
            mWaitFileChangeTime = MAX_WAIT_TIME;
        }
    }


    /**
     * 媒体内容观察者(观察媒体数据库的改变)
     */
    private class MediaContentObserver extends ContentObserver {

        /**
         * Each observer keeps its own URI so the delayed task queries the same table that changed.
         */
        private Uri mContentUri;
        private Context mContext;

        public MediaContentObserver(Uri contentUri, Handler handler, Context context) {
            super(handler);
            mContentUri = contentUri;
            mContext = context;
        }

        /**
         * Debounces bursts: each change cancels the pending task and reschedules it, so several
         * notifications for one screenshot lead to a single query mWaitFileChangeTime ms after the
         * last one. Changes while the app is in the background are dropped without scheduling
         * anything.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (!RuntimeContext.sIsForeground) {
                if (isLogLevelBlowInfo()) {
                    FeatureLog.i(FT_SCREEN_SHOT, " onChange not foreground");
                }

                return;
            }

            YYTaskExecutor.removeTask(mHandleMediaRunnable);
            if (isLogLevelBlowInfo()) {
                FeatureLog.i(FT_SCREEN_SHOT, "waitTime:%s", mWaitFileChangeTime);
            }
            YYTaskExecutor.execute(mHandleMediaRunnable, mWaitFileChangeTime);
        }

        /**
         * Created once per observer so removeTask can match and cancel this same instance.
         */
        private Runnable mHandleMediaRunnable = () -> {
            if (isLogLevelBlowInfo()) {
                FeatureLog.i(FT_SCREEN_SHOT, "onChange");
            }

            handleMediaContentChange(mContentUri, mContext);
        };

        /**
         * Called from stop() so a query scheduled before unregistering does not run afterwards.
         */
        public void removeRunnable() {
            YYTaskExecutor.removeTask(mHandleMediaRunnable);
        }
    }

    private void handleMediaContentChange(final Uri contentUri, final Context context) {
        realCheckChange(contentUri, context);
    }

    /**
     * Looks only at the single newest row by DATE_ADDED. Any exception from the query or column
     * reads is logged and swallowed, and the cursor is closed on every path.
     */
    private void realCheckChange(Uri contentUri, Context context) {
        Cursor cursor = null;
        try {
            if (isLogLevelBlowInfo()) {
                FeatureLog.i(FT_SCREEN_SHOT, "handleMediaContentChange");
            }
            // From Android O the row limit goes through query-argument bundle keys; older versions
            // append limit 1 to the sort-order string instead.
            if (isAboveAndroidO()) {
                Bundle queryArgs = new Bundle();
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media.DATE_ADDED + " desc");
                cursor = context.getContentResolver().query(contentUri, MEDIA_PROJECTIONS, queryArgs, null);
            } else {
                cursor = context.getContentResolver().query(contentUri, MEDIA_PROJECTIONS, null, null, MediaStore.Images.Media.DATE_ADDED + " desc limit 1");
            }

            // A null cursor or an empty table ends quietly with nothing shown.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }

            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);


            handleMediaRowData(data, dateTaken);
        } catch (Exception e) {
            if (isLogLevelBlowInfo()) {
                FeatureLog.i(FT_SCREEN_SHOT, "handleMediaContentChange error:%s", e.toString());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Uses mInternalObserver as the started flag, so a second stop, or a stop without start,
     * returns early. It removes any shown view, cancels both pending queries before unregistering,
     * then nulls the handler and observers so start() can rebuild them.
     */
    public void stop() {
        if (mInternalObserver == null) { //已经停止了，不需要重复stop操作
            return;
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "stop");
        }

        hideNotifyToast();

        if (mContext != null && mContext.getContentResolver() != null && mInternalObserver != null && mExternalObserver != null) {
            mInternalObserver.removeRunnable();
            mExternalObserver.removeRunnable();

            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "remove listener");
            }
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
        }

        mHandler = null;
        mExternalObserver = null;
        mInternalObserver = null;
    }


    /**
     * Posted 5000 ms after each show; the slide-up it starts ends in onExit, which removes the
     * view.
     */
    private Runnable mHideNotifyTask = new Runnable() {
        @Override
        public void run() {
            if (mScreenShotView != null) {
                if (isLogLevelBlowInfo()) {
                    FeatureLog.i(FT_SCREEN_SHOT, "hideNotify");
                }

                //隐藏截屏view
                mScreenShotView.onTimeOutExit();
            }
        }
    };

    /**
     * Removes the view from the window layer; mScreenShotView keeps its reference until the next
     * show replaces it.
     */
    private void hideNotifyToast() {
        if (mScreenShotView == null || mWindowManager == null) {
            return;
        }

        if (isLogLevelBlowInfo()) {
            FeatureLog.i(FT_SCREEN_SHOT, "removeView");
        }
        mWindowManager.removeExtLayerContent(mScreenShotView);
    }

    /**
     * Validation runs on the observer thread, so mPreFileName is updated there; view work is
     * posted to the main thread, where context, path and foreground state are checked again
     * because they can change while the post waits.
     */
    private void handleMediaRowData(final String data, long dateTaken) {
        if (mContext == null) {
            return;
        }

        //校验合法性
        if (checkScreenShot(data, dateTaken)) {
            //显示截屏上报view
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        if (isLogLevelBlowInfo()) {
                            FeatureLog.i(FT_SCREEN_SHOT, "show context null");
                        }
                        return;
                    }

                    if (TextUtils.isEmpty(data)) {
                        if (isLogLevelBlowInfo()) {
                            FeatureLog.i(FT_SCREEN_SHOT, "show data null");
                        }
                        return;
                    }

                    if (!RuntimeContext.sIsForeground) {
                        if (isLogLevelBlowInfo()) {
                            FeatureLog.i(FT_SCREEN_SHOT, " handleMediaRowData not foreground");
                        }

                        return;
                    }

                    if (mWindowManager != null) {
                        if (isLogLevelBlowInfo()) {
                            FeatureLog.i(FT_SCREEN_SHOT, "show");
                        }

                        // Only the profile and voice-room types send a show statistic; other types
                        // skip it.
                        if (mType == ScreenShotView.TYPE_PROFILE_REPORT) {
                            reportFloatShow(mRoomId, TYPE_PAGE_PROFILE);
                        } else if (mType == ScreenShotView.TYPE_VOICE_ROOM_REPORT) {
                            reportFloatShow(mRoomId, TYPE_PAGE_ROOM);
                        }

                        //复用，只需有一个实例，在把这段代码放到这，在其他地方也有地方调用
                        hideNotifyToast();

                        // The manager passes itself as the view's listener, so the view's exit
                        // animations and report button route back to onExit and onReportClick.
                        mScreenShotView = new ScreenShotView(mContext, data, mUid, mType, ScreenShotManager.this);
                        mScreenShotView.setScreenShotListener(mScreenShotListener);
                        if (isShowScreenShotView) {
                            mWindowManager.addExtLayerContent(mScreenShotView);
                        } else {
                            if (mScreenShotListener != null) {
                                mScreenShotListener.onScreenShotImage(ScreenShotView.TYPE_VOICE_ROOM_REPORT, data);
                            }
                        }

                        // Removing then reposting restarts the 5000 ms auto-hide timer from this
                        // show.
                        YYTaskExecutor.removeRunnableFromMainThread(mHideNotifyTask);
                        YYTaskExecutor.postToMainThread(mHideNotifyTask, MAX_TIME);
                    }
                }
            });
        } else {
            if (isLogLevelBlowInfo()) {
                FeatureLog.i(FT_SCREEN_SHOT, "error file:%s", data);
            }
        }
    }

    /**
     * Example: a path ending in Screenshots/Screenshot_1.png is lowercased, differs from the
     * previous name, was taken 3 s ago and contains screenshot, so it is accepted and remembered.
     * The same path arriving again, or a new one taken 12 s ago, is rejected; a dateTaken of 0 or
     * in the future skips the age check.
     */
    private boolean checkScreenShot(String data, long dateTaken) {
        data = data.toLowerCase();

        //判断是否重复添加
        if (mPreFileName.equals(data)) {
            if (isLogLevelBlowInfo()) {
                FeatureLog.i(FT_SCREEN_SHOT, "same file");
            }
            return false;
        }

        //时间不对
        long currentTime = System.currentTimeMillis();
        if (currentTime > dateTaken
                && (currentTime - dateTaken) > 10 * 1000
                && dateTaken > 0) {
            if (isLogLevelBlowInfo()) {
                FeatureLog.i(FT_SCREEN_SHOT, "time not right:%s, to large", (currentTime - dateTaken));
            }
            return false;
        }

        //自定义关键字
        for (String keyword : KEYWORDS) {
            // Matches anywhere in the lowercased full path, directory names included, so any image
            // inside a folder named Screenshots passes.
            if (data.contains(keyword)) {
                if (isLogLevelBlowInfo()) {
                    FeatureLog.i(FT_SCREEN_SHOT, "right file");
                }

                //过滤重复
                mPreFileName = data;
                return true;
            }
        }

        return false;
    }

    /**
     * Reached from the view after swipe-out, timeout or report click; also cancels the pending
     * auto-hide task so it does not run after the view is gone.
     */
    @Override
    public void onExit(View v) {
        if (isLogLevelBlowInfo()) {
            FeatureLog.i(FT_SCREEN_SHOT, "onExit");
        }

        hideNotifyToast();
        YYTaskExecutor.removeRunnableFromMainThread(mHideNotifyTask);
    }

    /**
     * Sends only the click statistic; the report message or listener call is made by the view
     * after this returns.
     */
    @Override
    public void onReportClick() {
        if (mType == ScreenShotView.TYPE_PROFILE_REPORT) {
            reportFloatButClick(mRoomId, TYPE_PAGE_PROFILE);
        } else if (mType == ScreenShotView.TYPE_VOICE_ROOM_REPORT) {
            reportFloatButClick(mRoomId, TYPE_PAGE_ROOM);
        }
    }

    public void isShowScreenShotView(boolean isShowScreenShotView) {
        this.isShowScreenShotView = isShowScreenShotView;
    }

    private AbstractWindowManager mWindowManager;
    private Handler mHandler;
    /**
     * Holds the lowercased path of the last accepted screenshot only; rejected paths never update
     * it.
     */
    private String mPreFileName = "";    //避免重复，记录上一次传的字符串
    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;

    private static final String TAG = "ScreenShotManager";
    private static final String FT_SCREEN_SHOT = "FTScreenShot";

    private static final String TYPE_PAGE_ROOM = "1";
    private static final String TYPE_PAGE_PROFILE = "2";
    private static final String FUNCTION_REPORT_FLOAT_SHOW = "report_float_show";
    private static final String FUNCTION_REPORT_FLOAT_BUT_CLICK = "report_float_but_click";
    private static final String KEY_PAGE_TYPE = "page_type";

    /**
     * Auto-hide delay for a shown report view, in milliseconds.
     */
    private static final int MAX_TIME = 5 * 1000;

    /**
     * Debounce delays in milliseconds; start() switches to the longer one on very low-end phones.
     */
    private static final int MIN_WAIT_TIME = 600;
    private static final int MAX_WAIT_TIME = 2 * 1000;

    //等待截屏文件写入的时间，默认是600ms，低端机为2000ms
    private int mWaitFileChangeTime = MIN_WAIT_TIME;

    //房间信息
    private String mRoomId = "";

    // 读取媒体数据库时需要读取的列
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };

    //自定义关键字，进行区分，杜绝黑名单
    private static final String[] KEYWORDS = {
            "screenshot",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap",
            "截屏"
    };

    private boolean isAboveAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private static IScreenShotStatListener sStatListener;

    /**
     * mode_key is 1 when the old room is in use and 2 otherwise; role and group id come from the
     * static stat listener.
     */
    private void reportFloatShow(String sid, String pageType) {
        int userRole = sStatListener != null ? sStatListener.getUserRole(sid) : -1;
        String pluginId = sStatListener != null ? sStatListener.getPluginId(sid) : "";
        HiidoStatis.reportEvent(
                HiidoEvent.obtain()
                        .eventId("20028823")
                        .put("function_id", FUNCTION_REPORT_FLOAT_SHOW)
                        .put("room_id", sid)
                        .put(KEY_PAGE_TYPE, pageType)
                        .put("mode_key", RuntimeContext.useOldRoom() ? "1" : "2")
                        .put("user_role", String.valueOf(userRole))
                        .put("gid", pluginId));
    }

    /**
     * Same fields and event id as reportFloatShow, differing only in function_id, so show and
     * click are told apart by that field.
     */
    private void reportFloatButClick(String sid, String pageType) {
        int userRole = sStatListener != null ? sStatListener.getUserRole(sid) : -1;
        String pluginId = sStatListener != null ? sStatListener.getPluginId(sid) : "";
        HiidoStatis.reportEvent(
                HiidoEvent.obtain()
                        .eventId("20028823")
                        .put("function_id", FUNCTION_REPORT_FLOAT_BUT_CLICK)
                        .put("room_id", sid)
                        .put(KEY_PAGE_TYPE, pageType)
                        .put("mode_key", RuntimeContext.useOldRoom() ? "1" : "2")
                        .put("gid", pluginId)
                        .put("user_role", String.valueOf(userRole)));
    }
}
