/*
 * Tests how PushClearManager decides whether a push from a source stays ongoing, meaning the user
 * cannot clear it. The rules come from a remote PUSH_CLEAR_CONFIG with plans for each test group,
 * and a copy is kept for later starts. forgetRemoteConfig removes the config from UnifyConfig's
 * private arrived set so every test starts as if it had not arrived yet. restarted builds a new
 * manager as after an app restart, and ongoing waits for the answer on the background and main
 * loopers.
 */
package com.yy.appbase.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushClearManagerTest {

    private Boolean result;

    @Before
    public void setUp() throws Exception {
        RuntimeContext.sApplicationContext = RuntimeEnvironment.getApplication();
        forgetRemoteConfig();
    }

    @After
    public void tearDown() throws Exception {
        idleBackground();
        forgetRemoteConfig();
        NewABDefine.HAGO_PUSH_DISMISS_ANDROID.setTest(null);
        RuntimeContext.sTodayOpenTimes = 0;
    }

    private static void forgetRemoteConfig() throws Exception {
        // UnifyConfig keeps the codes that have arrived in a private static set; removing this
        // code means a new manager cannot read the config from memory.
        Field arrived = UnifyConfig.class.getDeclaredField("arrived");
        arrived.setAccessible(true);
        ((Set<?>) arrived.get(null)).remove(BssCode.PUSH_CLEAR_CONFIG);
    }

    private static void arrive(String plans) {
        UnifyConfig.INSTANCE.onConfigArrived(BssCode.PUSH_CLEAR_CONFIG, "{\"notifyClearConfigList\":[" + plans + "]}");
    }

    private static void idleBackground() {
        shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper()).idle();
    }

    /**
     * The private constructor is called through reflection so the new manager loads its state
     * fresh, the way it would after a restart.
     */
    private static PushClearManager restarted() throws Exception {
        Constructor<PushClearManager> c = PushClearManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private Boolean ongoing(PushClearManager manager, String pushSource) {
        // The result is reset first, so a callback that never runs returns null and fails the
        // check.
        result = null;
        manager.getPushOngoingValue(pushSource, new JSONObject(), value -> result = value);
        idleBackground();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void remoteConfigDecidesForUsersPlan() {
        // A plan named "a" applies to users in group A: source 5 can be cleared there, so it is
        // not ongoing, while users outside any group keep the default, ongoing.
        arrive("{\"testPlan\":\"a\",\"canClearPushSource\":[5]}");
        NewABDefine.HAGO_PUSH_DISMISS_ANDROID.setTest(NAB.A);
        assertFalse(ongoing(PushClearManager.getInstance(), "5"));
        NewABDefine.HAGO_PUSH_DISMISS_ANDROID.setTest(null);
        assertTrue(ongoing(PushClearManager.getInstance(), "5"));
    }

    @Test
    public void blockBeforeAllowThenChannelRules() throws Exception {
        // Plan B is ignored for a group A user. In plan A, source 5 is both blocked and allowed
        // and the block wins, so it stays ongoing; source 6 is only allowed, so it can be cleared.
        arrive("{\"testPlan\":\"B\",\"canClearPushSource\":[5]},"
                + "{\"testPlan\":\"A\",\"notCanClearPushSource\":[5],\"canClearPushSource\":[5,6],"
                + "\"canClearChannel\":[{\"channelId\":20004,\"needOpenApp\":true}]}");
        NewABDefine.HAGO_PUSH_DISMISS_ANDROID.setTest(NAB.A);
        PushClearManager manager = restarted();
        assertTrue(ongoing(manager, "5"));
        assertFalse(ongoing(manager, "6"));
        // source 7 (post like) is in channel 20004, which needs an app open today
        assertTrue(ongoing(manager, "7"));
        RuntimeContext.sTodayOpenTimes = 1;
        assertFalse(ongoing(manager, "7"));
        // Source 1 is in no list and no listed channel, so it keeps the default and stays ongoing.
        assertTrue(ongoing(manager, "1"));
    }

    @Test
    public void fileCopyAfterRestartUntilRemoteConfigArrives() throws Exception {
        arrive("{\"testPlan\":\"A\",\"canClearPushSource\":[5]}");
        // Idles so the arrived config can be written to the file before it is forgotten in memory.
        idleBackground();
        forgetRemoteConfig();
        NewABDefine.HAGO_PUSH_DISMISS_ANDROID.setTest(NAB.A);
        PushClearManager manager = restarted();
        // The restarted manager has no config in memory and uses the copy from the file, so source
        // 5 can be cleared.
        assertFalse(ongoing(manager, "5"));
        // A newly arrived remote config replaces the file copy: source 5 is now blocked and stays
        // ongoing.
        arrive("{\"testPlan\":\"A\",\"notCanClearPushSource\":[5]}");
        assertTrue(ongoing(manager, "5"));
    }
}
