/*
 * Detects soft-keyboard visibility for a view hierarchy and remembers the last keyboard height in
 * SettingFlags. A caller subclasses OnKeyboardShowListener, registers it with watchKeyboardStatus
 * and removes it with unwatchKeyboardStatus. On each global layout, the listener compares the
 * usable height with the window's visible frame, minus a bottom stable inset read by reflection,
 * to decide whether the keyboard is showing. On each change it stores the height through
 * setKeyboardHeight and calls onShow. getKeyboardHeight returns that stored height when it looks
 * plausible, or else a 270dp default.
 */
package com.yy.appbase.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.yy.base.logger.MLog;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ScreenUtils;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.SystemUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 键盘检测
 */
public final class KeyboardHelper {
    private static final String KEY_KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";
    private static final String CAN_GET_ATTACH_INFO = "CAN_GET_ATTACH_INFO";
    private static final int DEF_KEYBOARD_HEIGHT_WITH_DP = 270;     // 默认软键盘高度(dp)
    /**
     * Pixel height last returned or set; -1 means the dp default has not been converted yet.
     */
    private static int sDefKeyboardHeight = -1;

    /**
     * 获取键盘高度
     * @return
     */
    public static int getKeyboardHeight() {

        if (sDefKeyboardHeight < 0) {
            sDefKeyboardHeight = ResolutionUtils.dip2Px(DEF_KEYBOARD_HEIGHT_WITH_DP);
        }
        int sharedKBHeight = SettingFlags.getIntValue(KEY_KEYBOARD_HEIGHT, 0);//之前缓存的高度
        // The cached value wins only if it is above 100px, differs from the current value and is
        // under two thirds of the screen height. For example, on a 2400px screen the limit is
        // 1600, so a cached 900 is used and kept as the new current value, while 1700 falls back.
        sDefKeyboardHeight = sharedKBHeight > 100//>100 认为有键盘
                && sDefKeyboardHeight != sharedKBHeight // 两个高度不相等
                && sharedKBHeight < ScreenUtils.getInstance().getHeightPixels() * 2 / 3 ? sharedKBHeight //不超过屏幕高度的2/3
                : sDefKeyboardHeight;
        return sDefKeyboardHeight;
    }


    public static void setKeyboardHeight(int keyboardHeight) {

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("KEYBOARD", "setKeyboardHeight height=%s", keyboardHeight);
        }

        // Heights of 100px or less are ignored, matching the threshold in getKeyboardHeight, and
        // an unchanged value is not written again.
        if (keyboardHeight > 100 && sDefKeyboardHeight != keyboardHeight) {
            SettingFlags.setIntValue(KEY_KEYBOARD_HEIGHT, keyboardHeight);
            sDefKeyboardHeight = keyboardHeight;
        }
    }

    /**
     * Does nothing until watchKeyboardStatus adds it to a ViewTreeObserver; subclasses only
     * implement onShow.
     */
    public static abstract class OnKeyboardShowListener implements ViewTreeObserver.OnGlobalLayoutListener {


        View activityRootView;
        /**
         * Used only when constructed with isWeak true; getView prefers the strong reference and
         * falls back to this one.
         */
        WeakReference<View> weakActivityRootView;

        public OnKeyboardShowListener(View view) {
            activityRootView = view;
        }

        /**
         * When isWeak is true, the view is held only weakly, so the listener does not keep the view
         * alive.
         */
        public OnKeyboardShowListener(View view, boolean isWeak) {
            activityRootView = isWeak ? null : view;
            if (isWeak) {
                weakActivityRootView = new WeakReference<>(view);
            }
        }

        private View getView() {
            if (activityRootView != null) {
                return activityRootView;
            }
            View view = null;
            if (weakActivityRootView != null) {
                view = weakActivityRootView.get();
            }

            return view;
        }

        /**
         * Drops only the strong reference, so a weakly held view stays reachable through getView
         * until it is collected.
         */
        public void removeRootView() {
            if (activityRootView != null) {
                activityRootView = null;
            }
        }

        /**
         * Measured on the first layout and then reused; if no view was available at that point,
         * the placeholder 1 from getUsableScreenHeight is kept.
         */
        private int contentHeight = -1;

        /**
         * 是否在 dialog 中检测键盘
         */
        private boolean isInDialog = false;

        public void setInDialog(boolean inDialog) {
            isInDialog = inDialog;
        }

        private int getUsableScreenHeight() {
            View view = getView();
            if (view == null) {
                return 1;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isInDialog) {
                //在dialog里面时直接使用屏幕的显示高度
                WindowManager wm = (WindowManager) view.getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                return metrics.heightPixels;
            }
            return view.getRootView()
                    .getHeight();
        }

        /**
         * Shared by all listeners and refreshed from the persisted flag on each call, so one
         * missing field also disables reflection in later runs.
         */
        private static boolean canGetAttachInfo = true;

        // 通过反射读取窗口底部的稳定 inset（API 21 及以上）
        public static int getViewInset(View view) {
            if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return 0;
            }
            // A view as tall as the screen, with or without the status bar, gets 0 without any
            // reflection.
            if (view.getHeight() == ResolutionUtils.getScreenHeight(view.getContext())
                    || view.getHeight() == ResolutionUtils.getScreenHeight(view.getContext()) - SystemUtils.getStatusBarHeight(view.getContext())) {
                return 0;
            }
            canGetAttachInfo = SettingFlags.getBoolean(CAN_GET_ATTACH_INFO, canGetAttachInfo);
            if (!canGetAttachInfo) {
                return 0;
            }

            try {
                // Each Field is looked up once and cached in a static shared by every listener.
                if (mAttachInfoField == null) {
                    mAttachInfoField = View.class.getDeclaredField("mAttachInfo");
                    mAttachInfoField.setAccessible(true);
                }
                Object attachInfo = mAttachInfoField.get(view);
                if (attachInfo == null) {
                    return 0;
                }
                if (mStableInsetsField == null) {
                    mStableInsetsField = attachInfo.getClass().getDeclaredField("mStableInsets");
                    mStableInsetsField.setAccessible(true);
                }
                Rect rect = (Rect) mStableInsetsField.get(attachInfo);
                MLog.debug("KEYBOARD", "insets.bottom =" + rect.bottom);

                return rect.bottom;

            } catch (NoSuchFieldException e) {
                // Only a missing field disables reflection for good; any other failure just
                // returns 0 for this call.
                canGetAttachInfo = false;
                SettingFlags.setBoolean(CAN_GET_ATTACH_INFO, false);
                MLog.error("KEYBOARD", e);
                return 0;
            } catch (Exception e) {
                MLog.error("KEYBOARD", "getViewInset error ", e);
                return 0;
            }
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();

            View view = getView();
            // r will be populated with the coordinates of your view that area still visible.
            if (view != null) {
                view.getRootView().getWindowVisibleDisplayFrame(r);
            }
            MLog.debug("KEYBOARD", "getWindowVisibleDisplayFrame bottom" + r.bottom + ", r.top=" + r.top);

            if (contentHeight < 0) {
                contentHeight = getUsableScreenHeight();
                MLog.debug("KEYBOARD", "contentHeight=" + contentHeight);
            }
            int deltaHeight = 0;
            if (view != null) {
                // deltaHeight is the part of the usable height that the visible frame does not
                // cover. For example, contentHeight 2400, r.top 80, r.bottom 1500 and inset 0 give
                // 2400 - 1420 - 80 = 900.
                deltaHeight = contentHeight - (r.bottom - r.top) - r.top - getViewInset(view);
            } else {
                // With no view the frame stays empty, so deltaHeight equals contentHeight.
                deltaHeight = contentHeight - (r.bottom - r.top) - r.top;
            }
            boolean isKeyboardShowing = false;
            // Dialogs use a fixed 200px threshold. Otherwise the threshold is the smaller of 200dp
            // and a third of contentHeight; for example, with 200dp at 600px and contentHeight
            // 2400, the threshold is min(600, 800) = 600.
            if (isInDialog) {
                isKeyboardShowing = deltaHeight > 200;
            } else {
                isKeyboardShowing = deltaHeight > Math.min(ScreenUtils.getInstance().dip2px(200), contentHeight / 3);
            }
            // onShow fires only when the state changes, not on every layout.
            if (mIsSoftKeyboardShowing != isKeyboardShowing) {
                mIsSoftKeyboardShowing = isKeyboardShowing;
                // The flag starts false, so the first change is always a show. keyboardHeight
                // therefore holds the delta of that first show and is reported unchanged for every
                // later show and hide.
                if (keyboardHeight == 0) {
                    keyboardHeight = deltaHeight;
                }
                KeyboardHelper.setKeyboardHeight(keyboardHeight);
                onShow(mIsSoftKeyboardShowing, keyboardHeight);
            }
        }

        private int keyboardHeight = 0;
        private boolean mIsSoftKeyboardShowing = false;

        public abstract void onShow(boolean isShowing, int keyboardHeight);

        private static Field mAttachInfoField;
        private static Field mStableInsetsField;

    }

    /**
     * 监听软键盘状态
     *
     * @param rootView 父 View
     * @param listener 监听
     */
    public static void watchKeyboardStatus(View rootView, OnKeyboardShowListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * 取消软键盘状态
     *
     * @param rootView 父 View
     * @param listener 监听
     */
    public static void unwatchKeyboardStatus(View rootView
            , OnKeyboardShowListener listener) {
        if (rootView == null || listener == null) {
            return;
        }
        // 兼容老版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }

        // Removing the listener from the root view's observer as well means it is dropped whether
        // it was added there or on rootView.
        View decorView = rootView.getRootView();
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
