/*
 * Checks where the splash screen leads, depending on the "loggedIn" preference. Each call to
 * launch builds a fresh splash, touches it and polls for the Intent it starts.
 */
package com.example.fpisti35.msmas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Polls up to 100 times with a 50 ms gap, about 5 s of real time. It returns null if nothing
     * was started, and the caller's getComponent then throws.
     */
    private Intent launch() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (0, 0) is the touch that leaves the splash.
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashGoesToLoginWithoutLoginAndHomeWhenLoggedIn() throws Exception {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        // commit writes synchronously, so the second splash already reads "true".
        RuntimeEnvironment.getApplication().getSharedPreferences("UserNameFile", Context.MODE_PRIVATE)
                .edit().putString("loggedIn", "true").commit();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
