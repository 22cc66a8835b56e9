/*
 * Checks two push paths of NotificationManager under Robolectric. A float push starts
 * FloatWindowActivity in a new task with the push data in its extras. Unlocking the device
 * (ACTION_USER_PRESENT) shows the last notification again and reports a show_again event. This
 * happens at most once an hour and not while the app is in the foreground.
 */
package com.yy.appbase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.Gson;
import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.SettingFlags;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatPushAndReshowTest {

    private Application app;
    private android.app.NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // SettingFlags reads its preferences through this context, including the
        // screen_present_time flag set below.
        RuntimeContext.sApplicationContext = app;
        nm = app.getSystemService(android.app.NotificationManager.class);
        // Registers MainActivity as the launcher activity in the shadow package manager.
        ComponentName main = new ComponentName(app, "com.yy.hiyo.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // Touching Instance registers its receiver here the first time; later tests need one of their own.
        if (NotificationManager.Instance != null && !shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT))) {
            // registerScreenStateBR is private, hence the reflection.
            Method register = NotificationManager.class.getDeclaredMethod("registerScreenStateBR");
            register.setAccessible(true);
            register.invoke(NotificationManager.Instance);
        }
    }

    @After
    public void tearDown() {
        RuntimeContext.sIsForeground = false;
        HiidoStatis.clearReportedEvents();
    }

    private void showPush() {
        // Shows one notification with a push_id payload. The looper thread and then the main
        // looper are drained so it is posted before the test inspects it.
        NotificationManager.Instance.showNotification(app, "1", "Hello there", "Ann", "", "{\"push_id\":7}", 0L, 0L, false);
        shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long unlock() {
        HiidoStatis.clearReportedEvents();
        // Earlier events are cleared first, so the count is the number of re-shows this one unlock
        // caused.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        return HiidoStatis.getReportedEvents().stream()
                .filter(e -> "show_again".equals(e.getValues().get("function_id"))).count();
    }

    @Test
    public void floatPushOpensFloatWindow() {
        // As the extras below show, the arguments are push source "6", push id 9, uid 100, the
        // payload, image url, title, content and the offline flag.
        NotificationManager.Instance.showFloatPushView(app, "6", 9L, 100L, "{\"a\":1}", "http://img", "T", "C", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, "com.yy.hiyo.FloatWindowActivity"), intent.getComponent());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("{\"a\":1}", intent.getStringExtra(NotificationManager.PUSH_DATA_KEY));
        assertTrue(intent.getBooleanExtra(NotificationManager.PUSH_OFFLINE_MSG, false));
        // The float data extra is compared through its Gson form, so field names and their order
        // must match.
        assertEquals("{\"pushSource\":\"6\",\"pushId\":9,\"uid\":100,\"imageUrl\":\"http://img\",\"title\":\"T\",\"content\":\"C\"}",
                new Gson().toJson(intent.getSerializableExtra("push_float_data")));
    }

    @Test
    public void unlockShowsLastPushAgain() {
        showPush();
        android.app.Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(1, unlock());
        assertEquals(1, shadowOf(nm).size());
        // The re-shown notification is a new object, yet the count stays at one, so it replaces
        // the first.
        assertNotSame(shown, shadowOf(nm).getAllNotifications().get(0));
    }

    @Test
    public void reshowAtMostOnceAnHourAndNotInForeground() {
        showPush();
        assertEquals(1, unlock());
        // A second unlock right after gives no re-show.
        assertEquals(0, unlock());
        // Moving the last re-show time just over an hour back (3,600,001 ms) allows one more.
        SettingFlags.setLongValue("screen_present_time", System.currentTimeMillis() - 3_600_001L);
        assertEquals(1, unlock());
        SettingFlags.setLongValue("screen_present_time", 0L);
        // With the time flag cleared, being in the foreground alone blocks the re-show.
        RuntimeContext.sIsForeground = true;
        assertEquals(0, unlock());
    }
}
