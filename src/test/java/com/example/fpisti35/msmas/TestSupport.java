package com.example.fpisti35.msmas;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Waits for the app's timers, threads and AsyncTasks, which run in real time beside the main looper. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    static void await(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in " + seconds + " s");
    }

    /** The next activity that the given one starts, waiting up to the given seconds. */
    static Intent nextStarted(Activity activity, int seconds) throws Exception {
        final Intent[] next = new Intent[1];
        await(seconds, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** The app's preferences file, where the screens keep their flags and scores. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserNameFile", Context.MODE_PRIVATE);
    }

    /** Presses a dialog button and runs the listener that the press queues on the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the server's demo account into the local user table, as a login does. */
    static void storeDemoUser() {
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        db.resetUserTables();
        db.addUser("Demo", "DU", "demo@msmas.example", "demo", "1", 1, 1990, 5, 3, 6, "Running", 2,
                "2016-01-01 10:00:00");
        db.close();
    }
}
