/*
 * Checks that NotificationSwitchManager.isPushSwitch combines the server's answer for each account
 * with the system notification setting. queryAs switches the account, asks for the switch status
 * and idles both loopers so the answer is stored before it is read. A banned uid 7001 reads off
 * and 7002 reads on; switching back to 7001 without a new query reads off again, so answers are
 * kept per uid. Turning off system notifications reads off even for 7002.
 */
package com.yy.appbase.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.yy.appbase.account.AccountUtil;
import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.proto.ProtoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSwitchManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Resets the account and the ban on 7001 so that other tests see an unbanned default user.
        AccountUtil.setAccount(0, false, "");
        ProtoManager.getInstance().setBanned(7001, false);
    }

    @Test
    public void switchFollowsServerPerUidAndSystem() {
        RuntimeContext.sApplicationContext = app;
        ProtoManager.getInstance().setBanned(7001, true);
        queryAs(7001);
        assertFalse(NotificationSwitchManager.Instance.isPushSwitch(app));
        queryAs(7002);
        assertTrue(NotificationSwitchManager.Instance.isPushSwitch(app));
        AccountUtil.setAccount(7001, false, "");
        assertFalse(NotificationSwitchManager.Instance.isPushSwitch(app));
        AccountUtil.setAccount(7002, false, "");
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(NotificationSwitchManager.Instance.isPushSwitch(app));
    }

    private static void queryAs(long uid) {
        AccountUtil.setAccount(uid, false, "");
        NotificationSwitchManager.Instance.queryPushSwitchStatus();
        shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
