/*
 * Tests LockScreenPushManager: a queued lock screen push opens LockScreenPushActivity when the
 * screen turns on, carrying a LockScreenInfo. screenOn sends the broadcast, checks that at most
 * one activity was started and that it is the expected one, and returns the push title, or null
 * when nothing was started. The second test checks that the newest push comes first and what a
 * newly built manager reads after a restart.
 */
package com.yy.appbase.push.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.yy.base.env.RuntimeContext;

import ikxd.msg.StyleType;

import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenPushManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RuntimeContext.sApplicationContext = app;
    }

    /**
     * Queues a push with StyleTypeLockScreen1 and source "1"; only the title changes between
     * calls.
     */
    private static void add(String title) {
        LockScreenPushManager.getInstance().addLockScreenPush(StyleType.StyleTypeLockScreen1.getValue(), "1",
                "C", title, "", "{}", 0L, 1L, "256", true, false);
    }

    private String screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // A second started activity would mean one broadcast opened two pushes, or that two live
        // receivers each opened one.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(new ComponentName(app, "com.yy.hiyo.module.push.lockscreen.LockScreenPushActivity"), intent.getComponent());
        return ((LockScreenInfo) intent.getSerializableExtra(LockScreenPushManager.DATA_KEY)).title;
    }

    @Test
    public void screenOnOpensLockScreenPush() {
        add("A");
        LockScreenPushManager.getInstance().registerScreenReceiver();
        assertEquals("A", screenOn());
    }

    @Test
    public void newestFirstAndPreferenceCopyAfterRestart() throws Exception {
        add("A");
        add("B");
        // A manager built through the private constructor, as after a restart, offers the newest
        // push B and then nothing more.
        Constructor<LockScreenPushManager> c = LockScreenPushManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        c.newInstance().registerScreenReceiver();
        assertEquals("B", screenOn());
        assertNull(screenOn());
        // The singleton still holds both pushes and hands them out newest first, B then A.
        LockScreenPushManager.getInstance().registerScreenReceiver();
        assertEquals("B", screenOn());
        assertEquals("A", screenOn());
    }
}
