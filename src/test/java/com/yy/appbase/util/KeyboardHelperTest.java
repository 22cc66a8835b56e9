/*
 * Tests KeyboardHelper under Robolectric: that a stored keyboard height is kept only inside bounds
 * and is read back once the cached value is cleared, and that a watched view's listener hears show
 * and hide as the display height shrinks and grows. newProcess runs before and after each test, so
 * no test sees a height another one left behind.
 */
package com.yy.appbase.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.ResolutionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

// a 640x940 px screen, 2 px a dp
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class KeyboardHelperTest {

    @Before
    @After
    public void newProcess() throws Exception {
        RuntimeContext.sApplicationContext = RuntimeEnvironment.getApplication();
        // Setting this private static to -1 by reflection stands for a fresh process start.
        Field field = KeyboardHelper.class.getDeclaredField("sDefKeyboardHeight");
        field.setAccessible(true);
        field.setInt(null, -1);
    }

    @Test
    public void heightStoredWithinBounds() throws Exception {
        // 270 dp is 540 px at 2 px a dp.
        int def = ResolutionUtils.dip2Px(270);
        assertEquals(def, KeyboardHelper.getKeyboardHeight());
        // A height of 100 px is not taken, so the default is still read.
        KeyboardHelper.setKeyboardHeight(100);
        assertEquals(def, KeyboardHelper.getKeyboardHeight());
        KeyboardHelper.setKeyboardHeight(600);
        newProcess();
        assertEquals(600, KeyboardHelper.getKeyboardHeight());
        // over 2/3 of the screen
        KeyboardHelper.setKeyboardHeight(700);
        newProcess();
        assertEquals(def, KeyboardHelper.getKeyboardHeight());
    }

    @Test
    public void listenerReportsShowAndHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        List<String> calls = new ArrayList<>();
        KeyboardHelper.OnKeyboardShowListener listener = new KeyboardHelper.OnKeyboardShowListener(view) {
            @Override
            public void onShow(boolean isShowing, int keyboardHeight) {
                calls.add(isShowing + " " + keyboardHeight);
            }
        };
        KeyboardHelper.watchKeyboardStatus(view, listener);
        // From 940 to 500 px the drop is 440 px, the height reported and stored; the 200 px drop
        // to 740 adds no call.
        layout(view, 940);
        layout(view, 740);
        layout(view, 500);
        assertEquals(440, KeyboardHelper.getKeyboardHeight());
        layout(view, 940);
        KeyboardHelper.unwatchKeyboardStatus(view, listener);
        // After unwatching, shrinking again must add nothing to calls.
        layout(view, 500);
        assertEquals(Arrays.asList("true 440", "false 440"), calls);
    }

    private static void layout(View view, int visibleHeight) {
        // Sets the display height, then runs the main looper so the pending layout and its
        // listeners fire before returning.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visibleHeight);
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
