/*
 * Checks RecordAudioTest, the record-audio permission check, against Robolectric's shadow recorder
 * with the permission granted. A recorder that reads no samples, or cannot start, means no
 * permission. A false answer is kept across calls until an N_FOREGROUND_CHANGE notification makes
 * the checker test again. A true answer then stays even after the recorder reads nothing.
 */
package com.yy.appbase.permission.checker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioTestTest {

    @After
    public void tearDown() {
        // The shadow source is shared static state, and tasks left on YYTaskExecutor's looper
        // thread are run now so none reach the next test.
        ShadowAudioRecord.clearSource();
        shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper()).idle();
    }

    @Test
    public void answerKeptUntilForegroundChange() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        readNothing();
        RecordAudioTest checker = new RecordAudioTest();
        // The recorder reads nothing, so the first answer is no permission.
        assertFalse(checker.test());
        // the default source reads all that is asked for
        ShadowAudioRecord.clearSource();
        // The recorder now delivers data, yet the earlier false answer is still given.
        assertFalse(checker.test());
        foregroundChange();
        assertTrue(checker.test());
        readNothing();
        foregroundChange();
        // The true answer survives another foreground change even though the recorder again reads
        // nothing.
        assertTrue(checker.test());
    }

    /** A recorder that the system keeps from starting: startRecording leaves it stopped. */
    @Implements(AudioRecord.class)
    public static class ShadowBlockedAudioRecord {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A positive minimum buffer size lets the recorder be built, so the failure comes only
            // from starting it.
            return 2048;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = ShadowBlockedAudioRecord.class)
    public void blockedRecorderIsNoPermission() throws Exception {
        // The kept answer sits in the static sTestInner holder; clearing its mHasTested flag by
        // reflection forces a fresh test instead of a kept result.
        Field inner = RecordAudioTest.class.getDeclaredField("sTestInner");
        inner.setAccessible(true);
        Field tested = inner.getType().getDeclaredField("mHasTested");
        tested.setAccessible(true);
        tested.setBoolean(inner.get(null), false);
        assertFalse(new RecordAudioTest().test());
    }

    private static void readNothing() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                return 0;
            }
        });
    }

    private static void foregroundChange() {
        // Sent synchronously through the global center, so the checker's listener has run when
        // this returns.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_FOREGROUND_CHANGE, true));
    }
}
