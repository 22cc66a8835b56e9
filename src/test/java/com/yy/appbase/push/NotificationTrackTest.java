/*
 * Checks the Hiido event that NotificationTrack reports when a push is opened: the overall
 * notification access value and a JSON map of access per channel. report runs reportPushOpenEvent
 * and returns the values of the event that has channel_access, checking its event id on the way.
 * Each test starts and ends with an empty event list.
 */
package com.yy.appbase.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;

import com.yy.base.env.RuntimeContext;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTrackTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RuntimeContext.sApplicationContext = app;
        HiidoStatis.clearReportedEvents();
    }

    @After
    public void tearDown() {
        HiidoStatis.clearReportedEvents();
    }

    /**
     * Fails with an AssertionError when no reported event carries channel_access.
     */
    private Map<String, String> report(NotificationTrack track) {
        track.reportPushOpenEvent(app);
        for (HiidoEvent event : HiidoStatis.getReportedEvents()) {
            if (event.getValues().containsKey("channel_access")) {
                assertEquals("20025571", event.getEventId());
                return event.getValues();
            }
        }
        throw new AssertionError("no channel_access event");
    }

    @Test
    public void reportsOpenChannels() {
        Map<String, String> values = report(PushNotification.Companion.getTrack());
        assertEquals("1", values.get("notify_access"));
        // When no channel has been created, all four channel keys report "1", meaning open.
        assertEquals("{\"1\":\"1\",\"2\":\"1\",\"3\":\"1\",\"4\":\"1\"}", values.get("channel_access"));
    }

    @Test
    public void closedChannelAndSwitchOff() {
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        // A channel with IMPORTANCE_NONE reports "0" for key 1, while an IMPORTANCE_LOW channel
        // still counts as open.
        nm.createNotificationChannel(new NotificationChannel("im_messages", "Messages", android.app.NotificationManager.IMPORTANCE_NONE));
        nm.createNotificationChannel(new NotificationChannel("push_backstage", "News", android.app.NotificationManager.IMPORTANCE_LOW));
        assertEquals("{\"1\":\"0\",\"2\":\"1\",\"3\":\"1\",\"4\":\"1\"}", report(new NotificationTrack()).get("channel_access"));
        HiidoStatis.clearReportedEvents();
        // Turning off notifications for the whole app gives notify_access "2" and "0" for every
        // channel, whatever each channel's importance.
        shadowOf(nm).setNotificationsEnabled(false);
        Map<String, String> values = report(new NotificationTrack());
        assertEquals("2", values.get("notify_access"));
        assertEquals("{\"1\":\"0\",\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}", values.get("channel_access"));
    }
}
