/*
 * Exercises ScreenShotManager under Robolectric by faking the media store and reading what the
 * manager does in response. The Media provider, registered under the MediaStore authority, answers
 * every query with one row. shot() sets that row, fires a change on the external images URI, then
 * runs the background and main loopers so the manager's lookup and its on-screen view both
 * complete. Each test reads three outputs: the layer's single child (the floating ScreenShotView),
 * messages sent to the PROFILE_REPORT handler, and events recorded by HiidoStatis. setUp and
 * tearDown reset the foreground flag, the recorded events and the stat listener so no test sees
 * another's state.
 */
package com.yy.appbase.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.ReportMsgDef;
import com.yy.framework.core.ui.AbstractWindowManager;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotManagerTest {

    /**
     * Stub provider whose query ignores uri, projection, selection and sort and returns a one-row
     * cursor with the _data and datetaken columns. The insert, delete, update and type calls do
     * nothing.
     */
    public static class Media extends ContentProvider {
        /**
         * Set by shot() before each change notification and read back by every query, so the
         * manager sees whichever screenshot the test staged last.
         */
        String path;
        long taken;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "datetaken"});
            cursor.addRow(new Object[]{path, taken});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private Media media;
    private FrameLayout layer;
    /**
     * Static because the handler that fills it is registered once, in the static block. setUp
     * therefore clears the list rather than replacing it.
     */
    private static final List<Message> MESSAGES = new CopyOnWriteArrayList<>();

    static {
        // Every PROFILE_REPORT message that is dispatched is appended here; profileReportSendsUid
        // checks that its obj carries the uid passed to start().
        MsgDispatcher.getInstance().registerHandler(ReportMsgDef.PROFILE_REPORT, MESSAGES::add);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager and its helpers read these statics. A true foreground flag lets a detected
        // screenshot show, which onlyNewScreenshotsInForegroundShow checks by turning it off.
        RuntimeContext.sApplicationContext = app;
        RuntimeContext.sIsForeground = true;
        // Registering under MediaStore.AUTHORITY makes the content resolver route the manager's
        // image queries to this stub.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // A real activity content view gives the window manager a parent for the floating view, so
        // layer.getChildCount() counts shown views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layer = new FrameLayout(activity);
        activity.setContentView(layer);
        MESSAGES.clear();
    }

    @After
    public void tearDown() {
        RuntimeContext.sIsForeground = false;
        HiidoStatis.clearReportedEvents();
        ScreenShotManager.setStatListener(null);
    }

    /**
     * Builds a manager for uid 42 and room r1 with the given view type and starts it over layer.
     * Each test calls stop() before it ends.
     */
    private ScreenShotManager start(int type) {
        ScreenShotManager manager = new ScreenShotManager(app, 42L, type, "r1");
        manager.start(new AbstractWindowManager(layer));
        return manager;
    }

    /**
     * Runs the YYTaskExecutor looper now and for 700 ms more, then 400 ms of the main looper. Work
     * that the notification queues on either looper, delayed up to those times, has therefore run
     * before the test asserts.
     */
    private void shot(String path, long taken) {
        media.path = path;
        media.taken = taken;
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper bg = shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper());
        bg.idle();
        bg.idleFor(Duration.ofMillis(700));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns null unless exactly one view is shown. Tests call findViewById on the result, so a
     * missing view fails fast.
     */
    private ScreenShotView shown() {
        return layer.getChildCount() == 1 ? (ScreenShotView) layer.getChildAt(0) : null;
    }

    /**
     * Flattens each recorded event to "id values" so a test can compare the whole sequence with
     * one assertEquals.
     */
    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (HiidoEvent e : HiidoStatis.getReportedEvents()) {
            out.add(e.getEventId() + " " + e.getValues());
        }
        return out;
    }

    @Test
    public void profileReportSendsUid() {
        ScreenShotManager manager = start(ScreenShotView.TYPE_PROFILE_REPORT);
        shot("/sdcard/Pictures/Screenshots/Screenshot_1.png", System.currentTimeMillis());
        shown().findViewById(com.yy.appbase.R.id.tv_screenshot_report).performClick();

        // One click sends exactly one message, carrying the uid, and removes the view.
        assertEquals(1, MESSAGES.size());
        assertEquals(42L, MESSAGES.get(0).obj);
        assertEquals(0, layer.getChildCount());
        // page_type is 2 for the profile type and 1 for the voice room type below. With no stat
        // listener set, user_role is -1 and gid is empty.
        assertEquals(List.of(
                "20028823 {function_id=report_float_show, room_id=r1, page_type=2, mode_key=2, user_role=-1, gid=}",
                "20028823 {function_id=report_float_but_click, room_id=r1, page_type=2, mode_key=2, gid=, user_role=-1}"),
                events());
        manager.stop();
    }

    @Test
    public void voiceRoomReportCallsListener() {
        // For room r1 this listener yields role 3 and gid g-r1, the values both events below must
        // carry.
        ScreenShotManager.setStatListener(new ScreenShotManager.IScreenShotStatListener() {
            @Override
            public int getUserRole(String sid) {
                return 3;
            }

            @Override
            public String getPluginId(String sid) {
                return "g-" + sid;
            }
        });
        ScreenShotManager manager = start(ScreenShotView.TYPE_VOICE_ROOM_REPORT);
        List<Integer> types = new ArrayList<>();
        // The screenshot listener receives the view type on click; for this type no PROFILE_REPORT
        // message is sent.
        manager.setScreenShotListener(types::add);
        // A DCIM/Screen_Capture path is accepted as a screenshot just as Pictures/Screenshots is.
        shot("/sdcard/DCIM/Screen_Capture/a.jpg", System.currentTimeMillis());
        shown().findViewById(com.yy.appbase.R.id.tv_screenshot_report).performClick();

        assertEquals(List.of(ScreenShotView.TYPE_VOICE_ROOM_REPORT), types);
        assertTrue(MESSAGES.isEmpty());
        assertEquals(0, layer.getChildCount());
        assertEquals(List.of(
                "20028823 {function_id=report_float_show, room_id=r1, page_type=1, mode_key=2, user_role=3, gid=g-r1}",
                "20028823 {function_id=report_float_but_click, room_id=r1, page_type=1, mode_key=2, gid=g-r1, user_role=3}"),
                events());
        manager.stop();
    }

    @Test
    public void onlyNewScreenshotsInForegroundShow() {
        ScreenShotManager manager = start(ScreenShotView.TYPE_PROFILE_REPORT);
        long now = System.currentTimeMillis();
        // Taken a minute ago, so it is too old to show.
        shot("/sdcard/Pictures/Screenshots/old.png", now - 60_000);
        // A camera path is not treated as a screenshot.
        shot("/sdcard/DCIM/Camera/IMG_1.jpg", now);
        // While the app is in the background, even a new screenshot is not shown.
        RuntimeContext.sIsForeground = false;
        shot("/sdcard/Pictures/Screenshots/c.png", now);
        assertEquals(0, layer.getChildCount());
        assertTrue(events().isEmpty());

        RuntimeContext.sIsForeground = true;
        // The same path in the foreground now shows, giving one show event.
        shot("/sdcard/Pictures/Screenshots/c.png", now);
        assertEquals(1, events().size());
        // A path differing only in letter case counts as already seen, so the event count stays at
        // 1.
        shot("/sdcard/Pictures/SCREENSHOTS/C.PNG", System.currentTimeMillis());
        assertEquals(1, events().size());
        // no date taken skips the age check
        shot("/sdcard/Pictures/Screenshots/d.png", 0);
        assertEquals(2, events().size());
        // Two shows still leave a single child in the layer.
        assertEquals(1, layer.getChildCount());
        // stop() removes a view that is still showing.
        manager.stop();
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void hidesAfterFiveSecondsAndStopUnregisters() {
        ScreenShotManager manager = start(ScreenShotView.TYPE_PROFILE_REPORT);
        shot("/sdcard/Pictures/Screenshots/a.png", System.currentTimeMillis());
        // shot() already ran 400 ms of the main looper, so at 4400 ms the view is still up and by
        // 5400 ms it has gone.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertEquals(1, layer.getChildCount());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(0, layer.getChildCount());

        // Only the background looper runs before stop(). Whatever that posted for the main thread
        // must not show a view once the manager has stopped.
        media.path = "/sdcard/Pictures/Screenshots/b.png";
        media.taken = System.currentTimeMillis();
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper()).idle();
        manager.stop();
        // After stop, a further change adds no view and no event; the single event is the one from
        // a.png.
        shot("/sdcard/Pictures/Screenshots/b.png", System.currentTimeMillis());
        assertEquals(0, layer.getChildCount());
        assertEquals(1, events().size());
    }

    @Test
    public void swipeUpDismisses() {
        ScreenShotManager manager = start(ScreenShotView.TYPE_PROFILE_REPORT);
        shot("/sdcard/Pictures/Screenshots/a.png", System.currentTimeMillis());
        ScreenShotView view = shown();
        // The height comes from the measured layout, so drag distances scale with the real view.
        int height = view.findViewById(com.yy.appbase.R.id.rl_screenshot).getMeasuredHeight();
        assertTrue(height > 10);

        // Dragging up a tenth of the height scrolls the view by exactly that amount without
        // dismissing it.
        drag(view, 500, 500 - height / 10);
        assertEquals(height / 10, view.getScrollY());
        // Dragging down brings the scroll back to 0, and a second later the same view is still
        // shown, so a small drag does not dismiss.
        drag(view, 500, 800);
        assertEquals(0, view.getScrollY());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(view, shown());

        // Dragging up half the height dismisses the view within 900 ms.
        drag(view, 500, 500 - height / 2);
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(0, layer.getChildCount());
        manager.stop();
    }

    /**
     * Sends down, move and up with the same timestamp and x = 10, so only the y distance from down
     * to move matters.
     */
    private static void drag(ScreenShotView view, float down, float move) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, down, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, move, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, move, 0));
    }
}
