package com.yy.appbase.permission.checker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioTestTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper()).idle();
    }

    @Test
    public void answerKeptUntilForegroundChange() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        readNothing();
        RecordAudioTest checker = new RecordAudioTest();
        assertFalse(checker.test());
        // the default source reads all that is asked for
        ShadowAudioRecord.clearSource();
        assertFalse(checker.test());
        foregroundChange();
        assertTrue(checker.test());
        readNothing();
        foregroundChange();
        assertTrue(checker.test());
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
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_FOREGROUND_CHANGE, true));
    }
}
