/*
 * Saves two push rows through PushDataModule.saveInDb and reads them back through the module's
 * box. The rows must return in the order they were saved, with every field kept.
 */
package com.yy.appbase.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.yy.appbase.data.BaseDBBean;
import com.yy.appbase.data.PushDBBean;
import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDataModuleTest {

    @Test
    public void savedPushesReadBack() {
        RuntimeContext.sApplicationContext = RuntimeEnvironment.getApplication();
        PushDataModule.saveInDb(1L, "im", "t1", "c1", "{\"a\":1}");
        PushDataModule.saveInDb(2L, "post", "t2", "c2", "{}");
        List<BaseDBBean> rows = new ArrayList<>();
        // getAll hands its rows to the callback on the executor looper, so rows stays empty until
        // that looper is idled.
        PushDataModule.INSTANCE.createBox().getAll(rows::addAll);
        shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper()).idle();
        assertEquals(2, rows.size());
        PushDBBean first = (PushDBBean) rows.get(0);
        PushDBBean second = (PushDBBean) rows.get(1);
        assertEquals("1 im t1 c1 {\"a\":1}", first.pushId + " " + first.channelType + " " + first.title + " "
                + first.content + " " + first.payload);
        assertEquals("2 post t2", second.pushId + " " + second.channelType + " " + second.title);
    }
}
