/*
 * Robolectric tests that drive NotificationManager.Instance through its show, cancel and colour
 * calls, then check the shadow notification tray, the reported Hiido events and the started
 * activities. setUp registers a launcher activity so tap intents can resolve, turns the server
 * switch on, and empties PushNotification's group map and shown-id set, which are held on the
 * companion and so outlive a test. Most tests call show, whose work runs on the task executor's
 * looper thread and on the main looper, so drive must idle both before anything is read. children
 * and texts skip group summaries, so assertions see only the pushed notifications.
 */
package com.yy.appbase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.appbase.R;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.appbase.push.lockscreen.LockScreenInfo;
import com.yy.appbase.push.lockscreen.LockScreenPushManager;
import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.INotify;
import com.yy.framework.core.NotificationCenter;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    /**
     * Static counter that gives each like test a post id of its own, so likes in one test never
     * merge into a post from another test.
     */
    private static int sPost;
    private Application app;
    /**
     * The platform NotificationManager, used to read channels and to cancel everything; tray is
     * its shadow, which records every posted notification by id.
     */
    private android.app.NotificationManager system;
    private ShadowNotificationManager tray;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Code under test reads the application from RuntimeContext, so it must point at this
        // Robolectric app before any call.
        RuntimeContext.sApplicationContext = app;
        // A MAIN/LAUNCHER activity is registered under this class name, and the first test checks
        // that the tap intent of a posted notification targets it.
        ComponentName launcher = new ComponentName(app, "com.yy.appbase.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        system = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        tray = shadowOf(system);
        // The in-memory server switch or earlier tests' trays may be left over.
        SettingFlags.setBoolean("0notification_switch", true);
        // Each group's child list is emptied in place; children left by an earlier test would keep
        // a summary alive after the last child of this test is cancelled.
        for (List<NotifyIdInfo> children : PushNotification.Companion.getGroupMap().values()) {
            children.clear();
        }
        PushNotification.Companion.getShownIds().clear();
        HiidoStatis.clearReportedEvents();
    }

    @After
    public void tearDown() {
        // Undoes the foreground flag and the account that some tests set, since both change which
        // pushes are dropped and which ids are used.
        RuntimeContext.sIsForeground = false;
        AccountUtil.setAccount(0, false, "");
        HiidoStatis.clearReportedEvents();
    }

    /**
     * The wrapped call takes content before title, and this helper takes title first. As the first
     * test shows, from can become the tray id (42 there). The extra fields are passed as empty, 0L
     * and false.
     */
    private void show(String source, String title, String content, String payload, long from) {
        NotificationManager.Instance.showNotification(app, source, content, title, "", payload, from, 0L, false);
        drive();
    }

    /**
     * Three rounds of idling the executor looper and then the main looper let work that hops
     * between the two threads settle before the tray is read.
     */
    private void drive() {
        for (int i = 0; i < 3; i++) {
            shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Drops notifications flagged FLAG_GROUP_SUMMARY, so a result contains only the pushes
     * themselves.
     */
    private List<Notification> children() {
        List<Notification> list = new ArrayList<>();
        for (Notification n : tray.getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                list.add(n);
            }
        }
        return list;
    }

    /**
     * Sorted, so a test does not depend on posting order; a missing extra shows up as the string
     * "null" through String.valueOf.
     */
    private List<String> texts(String key) {
        List<String> list = new ArrayList<>();
        for (Notification n : children()) {
            list.add(String.valueOf(n.extras.getCharSequence(key)));
        }
        list.sort(null);
        return list;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * One value per reported event, in report order; an event without the key adds null.
     */
    private List<String> events(String key) {
        List<String> list = new ArrayList<>();
        for (HiidoEvent e : HiidoStatis.getReportedEvents()) {
            list.add(e.getValues().get(key));
        }
        return list;
    }

    /**
     * Reads the notify_id that was put into the tap intent's payload; this string is what
     * cancelNotification takes.
     */
    private String notifyIdOf(Notification n) throws Exception {
        String payload = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("payload");
        return new JSONObject(payload).getString("notify_id");
    }

    /**
     * Builds a like payload with the post id, batch_count, last_nick and posttype fields that like
     * merging reads.
     */
    private static String like(String post, int batch, String nick, int postType) {
        return "{\"post\":{\"postid\":\"" + post + "\",\"batch_count\":" + batch + ",\"last_nick\":\""
                + nick + "\",\"posttype\":" + postType + "}}";
    }

    @Test
    public void showNotificationPostsCustomViewInItsGroup() throws Exception {
        // Source 3 with an im payload: the title gains the unread count, giving "Ann (2)"; the
        // child goes into group 20001, whose summary is posted under id 20001, so the tray holds 2
        // entries.
        show("3", "Ann", "Hello", "{\"push_id\":7,\"type\":1,\"im\":{\"unread_count\":2}}", 42);

        Notification n = tray.getNotification(42);
        assertEquals(R.layout.layout_push_common_content, n.contentView.getLayoutId());
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Ann (2)", text(view, R.id.tv_push_tittle));
        assertEquals("Hello", text(view, R.id.tv_push_content_content));
        assertEquals(ChannelType.IM_MESSAGES.getId(), n.getChannelId());
        assertEquals("20001", n.getGroup());
        assertTrue((tray.getNotification(20001).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(2, tray.size());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.yy.appbase.Main", tap.getComponent().getClassName());
        JSONObject payload = new JSONObject(tap.getStringExtra("payload"));
        assertEquals(7, payload.getLong("push_id"));
        assertEquals("256", payload.getString("push_channel"));
        assertEquals(new NotifyIdInfo(42, 20001).toString(), payload.getString("notify_id"));
        // Both received_push and show are reported, in that order, and each carries push id 7.
        assertEquals(Arrays.asList("received_push", "show"), events("function_id"));
        assertEquals(Arrays.asList("7", "7"), events("push_id"));
    }

    @Test
    public void likesOfOnePostMergeIntoOneNotification() {
        // Two likes on the same post: batch counts 3 + 2 = 5 give the latest nick plus 4 others,
        // all in one notification.
        String post = "post" + sPost++;
        show("7", "Likes", "Bob liked your post", like(post, 3, "Bob", 1), 0);
        show("7", "Likes", "Cat liked your post", like(post, 2, "Cat", 1), 0);

        assertEquals(Arrays.asList("Cat and 4 others liked your post"), texts(Notification.EXTRA_TEXT));
    }

    @Test
    public void showDefaultPushPostsNotification() {
        // The jump field is a JSON string nested inside the payload; the events report gid g1 from
        // its gameid, not the g0 argument.
        NotificationManager.Instance.showDefaultPush(app, "Hello", "g0", "Ann",
                "{\"push_id\":5,\"jump\":\"{\\\"gameid\\\":\\\"g1\\\"}\"}", 0, "7", "", false);
        drive();

        Notification n = children().get(0);
        assertEquals(R.layout.layout_push_common_content, n.contentView.getLayoutId());
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Ann", text(view, R.id.tv_push_tittle));
        assertEquals("Hello", text(view, R.id.tv_push_content_content));
        assertEquals(Arrays.asList("received_push", "show"), events("function_id"));
        assertEquals(Arrays.asList("g1", "g1"), events("gid"));
        assertEquals(Arrays.asList("5", "5"), events("push_id"));
    }

    @Test
    public void micNotificationCannotBeCleared() {
        // Posted without drive, so this call reaches the tray synchronously.
        NotificationManager.Instance.showMicNotification(app);

        Notification n = tray.getNotification(NotificationManager.MIC_STATIS_NOTIFICATION);
        // flags must equal FLAG_NO_CLEAR exactly, with no other flag set.
        assertEquals(Notification.FLAG_NO_CLEAR, n.flags);
        assertEquals("Voice chatting", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to return to the chat", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Voice calls", system.getNotificationChannel("notify").getName());
    }

    @Test
    public void cancelNotificationRemovesPushAndItsSummary() throws Exception {
        // A source 4 push with cid c1 is posted under id "c1".hashCode() together with its group
        // summary.
        show("4", "Room", "Hi", "{\"cid\":\"c1\"}", 0);

        NotificationManager.Instance.cancelNotification(app, notifyIdOf(tray.getNotification("c1".hashCode())));
        assertEquals(0, tray.size());
    }

    @Test
    public void notificationColorFollowsTheSystemTitleColor() throws Exception {
        // A host app targeting API 23 gets a content view from the platform.
        int target = app.getApplicationInfo().targetSdkVersion;
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.M;
        Notification platform = new Notification.Builder(app).setContentTitle("T").build();
        TextView title = platform.contentView.apply(app, new FrameLayout(app)).findViewById(android.R.id.title);
        // The title colour is cached in a static field; setting it to -1 makes
        // getNotificationColor compute the colour again instead of returning the cached one.
        Field cache = NotificationManager.class.getDeclaredField("notificationTitleColor");
        cache.setAccessible(true);
        cache.set(null, -1);
        assertEquals(title.getCurrentTextColor(), NotificationManager.Instance.getNotificationColor(app));
        // Makes sure the platform title colour differs from the 0xFF666666 default, so the
        // previous assertion cannot pass on the default alone.
        assertTrue(title.getCurrentTextColor() != 0xFF666666);

        // A modern target gives no content view: the default colour.
        app.getApplicationInfo().targetSdkVersion = target;
        // Clears the cache again so the modern target is actually measured.
        cache.set(null, -1);
        assertEquals(0xFF666666, NotificationManager.Instance.getNotificationColor(app));
    }

    @Test
    public void emptyPayloadTitleOrContentIsDropped() {
        // An empty payload is still reported as received_push with localpush_id "0", but nothing
        // is shown.
        show("1", "T", "C", "", 0);
        assertEquals(Arrays.asList("received_push"), events("function_id"));
        assertEquals(Arrays.asList("0"), events("localpush_id"));
        HiidoStatis.clearReportedEvents();
        // Empty title, empty content or empty payload, through either entry point, give no event
        // at all and nothing in the tray.
        show("1", "", "C", "{}", 0);
        show("1", "T", "", "{}", 0);
        NotificationManager.Instance.showDefaultPush(app, "C", "", "T", "", 0, "1", "", false);
        NotificationManager.Instance.showDefaultPush(app, "", "", "T", "{}", 0, "1", "", false);
        drive();

        assertTrue(HiidoStatis.getReportedEvents().isEmpty());
        assertEquals(0, tray.size());
    }

    @Test
    public void lockScreenStylesGoToLockScreenManager() {
        // Styles 13 and 14 go to the lock screen manager, so the tray stays empty.
        show("1", "Lock1", "C", "{\"style\":13}", 0);
        show("1", "Lock2", "C", "{\"style\":14}", 0);
        assertEquals(0, tray.size());

        // Screen-on hands out (and so drains) the newest first.
        LockScreenPushManager.getInstance().registerScreenReceiver();
        // Two screen-on broadcasts each start one activity: first Lock2, then Lock1.
        for (String title : new String[] {"Lock2", "Lock1"}) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(title, ((LockScreenInfo) intent.getSerializableExtra(LockScreenPushManager.DATA_KEY)).title);
        }
    }

    @Test
    public void limitedOrForegroundShieldedPushesAreDropped() {
        // Twenty recorded shows put the limit manager over its limit for the pushes below that
        // carry a push id.
        for (int i = 0; i < 20; i++) {
            PushShowLimitManager.updateForPushShow();
        }
        // Called directly with 5L as the eighth argument; this one is dropped even though its
        // payload has no push_id.
        NotificationManager.Instance.showNotification(app, "1", "C", "Limited", "", "{}", 0, 5L, false);
        show("1", "Limited", "C", "{\"push_id\":6}", 0);
        show("1", "NoPushId", "C", "{}", 0);
        // While in the foreground, IM-style pushes from sources 2 to 5 are dropped, but source 7
        // is still shown.
        RuntimeContext.sIsForeground = true;
        for (String source : new String[] {"2", "3", "4", "5"}) {
            show(source, "Shielded", "C", "{\"cid\":\"c\",\"type\":1,\"im\":{}}", 1);
        }
        show("7", "Foreground", "C", "{}", 0);

        // Only Foreground and NoPushId reach the tray: Limited was dropped by the limit, Shielded
        // by the foreground shield.
        assertEquals(Arrays.asList("Foreground", "NoPushId"), texts(Notification.EXTRA_TITLE));
    }

    @Test
    public void redPointPushesOnlyUpdateTheBadge() {
        List<Object> badges = new ArrayList<>();
        // Collects the extObj of every badge notification, which holds the push's payload JSON.
        INotify listener = n -> badges.add(n.extObj);
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.BADGER_NOTIFY, listener);
        try {
            for (int type = 1; type <= 3; type++) {
                show("1", "Red" + type, "C", "{\"pushsdk\":{\"redpoint\":{\"type\":" + type + "}}}", 0);
            }
        } finally {
            NotificationCenter.getGlobalInstance().unregister(NotificationIdDef.BADGER_NOTIFY, listener);
        }

        // All three red point types update the badge, but only type 3 also posts a notification.
        assertEquals(3, badges.size());
        assertTrue(((JSONObject) badges.get(0)).has("pushsdk"));
        assertEquals(Arrays.asList("Red3"), texts(Notification.EXTRA_TITLE));
    }

    @Test
    public void floatPushIsTheFallback() {
        // With system notifications off, a payload carrying suspend_flag 1 starts
        // FloatWindowActivity with the raw payload as its extra; without the flag nothing is
        // started.
        tray.setNotificationsEnabled(false);
        show("7", "F", "C", "{\"suspend_flag\":1}", 9);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.yy.hiyo.FloatWindowActivity", intent.getComponent().getClassName());
        assertEquals("{\"suspend_flag\":1}", intent.getStringExtra("payload"));
        show("7", "F", "C", "{}", 9);
        assertNull(shadowOf(app).getNextStartedActivity());

        tray.setNotificationsEnabled(true);
        // Notifications are on, but the per-source switch for source 7 is off: the float window is
        // still used and the tray stays empty.
        SettingFlags.setBoolean("push_switch_source_7", false);
        show("7", "F", "C", "{\"suspend_flag\":1}", 9);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, tray.size());
    }

    @Test
    public void likeCountsMergeByPostTypeAndSource() {
        String comment = "post" + sPost++;
        // Posttype 2 is worded as a comment: 1 + 3 = 4 gives "Bob and 3 others".
        show("7", "L", "x", like(comment, 1, "Ann", 2), 0);
        show("7", "L", "y", like(comment, 3, "Bob", 2), 0);
        String reply = "post" + sPost++;
        // Source 8 with posttype 1 is worded as a reply: 2 + 2 = 4 gives "Dan and 3 others".
        show("8", "L", "x", like(reply, 2, "Cat", 1), 0);
        show("8", "L", "y", like(reply, 2, "Dan", 1), 0);
        String empty = "post" + sPost++;
        // With batch counts 0, 1 and 0 no "and N others" text appears; only the contents "zero"
        // and "kept" stay in the tray.
        show("7", "L", "first", like(empty, 0, "Eve", 1), 0);
        show("7", "L", "zero", like(empty, 1, "Fay", 1), 0);
        show("7", "L", "kept", like(empty, 0, "Gus", 1), 0);

        assertEquals(Arrays.asList("Bob and 3 others liked your comment", "Dan and 3 others liked your reply",
                "kept", "zero"), texts(Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationIdsFollowTheSource() {
        // The ids come from different fields: a local notification keeps its given id 43, a source
        // 5 push with roomid r1 uses the hash of "r1invite", and a source 4 push uses its cid
        // hash, or the account uid 77 when there is no cid.
        NotificationManager.Instance.showLocalNotification(app, "2", "C", "Invite", "", "{}", 43, 0L, false);
        NotificationManager.Instance.showUnregisteredNotification(app, "5", "C", "RoomInvite", "", "{\"roomid\":\"r1\"}", 0L);
        drive();
        show("4", "Channel", "C", "{\"cid\":\"c1\"}", 0);
        AccountUtil.setAccount(77, false, "");
        show("4", "NoCid", "C", "{}", 0);
        assertEquals("Invite", tray.getNotification(43).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(tray.getNotification("r1invite".hashCode()));
        assertNotNull(tray.getNotification("c1".hashCode()));
        assertNotNull(tray.getNotification(77));

        // Four source 1 pushes leave only the newest three, while source 7 keeps both copies of an
        // identical push.
        system.cancelAll();
        for (int i = 1; i <= 4; i++) {
            show("1", "Backstage" + i, "C", "{}", 0);
        }
        show("7", "Other", "C", "{}", 0);
        show("7", "Other", "C", "{}", 0);
        assertEquals(Arrays.asList("Backstage2", "Backstage3", "Backstage4", "Other", "Other"),
                texts(Notification.EXTRA_TITLE));

        String manufacturer = Build.MANUFACTURER;
        // On a xiaomi device a source 1 push is posted under the PUSH_BACKSTAGE group id plus a
        // fixed offset; the old manufacturer is restored even on failure.
        ShadowBuild.setManufacturer("xiaomi");
        try {
            show("1", "Miui", "C", "{}", 0);
        } finally {
            ShadowBuild.setManufacturer(manufacturer);
        }
        assertNotNull(tray.getNotification(GroupType.PUSH_BACKSTAGE.getId() + 10066329));
    }

    @Test
    public void groupSummaryIsCancelledWithItsLastChild() throws Exception {
        show("4", "Room", "a", "{\"cid\":\"x1\"}", 0);
        // A second push with the same cid replaces the first under the same tray id.
        show("4", "Room", "b", "{\"cid\":\"x1\"}", 0);
        show("4", "Room", "c", "{\"cid\":\"x2\"}", 0);
        String x1 = notifyIdOf(tray.getNotification("x1".hashCode()));
        String x2 = notifyIdOf(tray.getNotification("x2".hashCode()));
        // An empty id and a string that is not JSON cancel nothing; the later assertions show the
        // summary is still present.
        NotificationManager.Instance.cancelNotification(app, "");
        NotificationManager.Instance.cancelNotification(app, "not json");
        // Cancelling x1 keeps the channel summary because x2 is still in the group.
        NotificationManager.Instance.cancelNotification(app, x1);
        assertNull(tray.getNotification("x1".hashCode()));
        assertNotNull(tray.getNotification(GroupType.CHANNEL_MESSAGES.getId()));

        // Cancelling the last child also removes the summary, which leaves the tray empty.
        NotificationManager.Instance.cancelNotification(app, x2);
        assertEquals(0, tray.size());
    }
}
