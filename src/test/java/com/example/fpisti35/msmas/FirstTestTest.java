/*
 * Runs the first test from its intro screen to the result under Robolectric, on a shadow
 * accelerometer. The intro's Start click yields an Intent, and FirstTestActivity is built from it.
 * Real-time waits through TestSupport.await cover the countdown and the game clock. Accelerometer
 * readings sent to the screen's listeners steer the ball. The run ends by confirming the single
 * Finished dialog, then checks the next screen and the score stored in "UserNameFile".
 */
package com.example.fpisti35.msmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FirstTestTest {

    @Test
    public void firstTestCountsDownSteersTheBallAndStoresTheScore() throws Exception {
        FirstActivity intro = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The shadow only records the started Intent, so the test screen has to be built from it
        // by hand.
        intro.findViewById(R.id.btnStartFirstActivity).performClick();
        Intent start = shadowOf(intro).getNextStartedActivity();
        assertEquals(FirstTestActivity.class.getName(), start.getComponent().getClassName());

        // The accelerometer must exist before onCreate looks it up. FirstTestActivity is never
        // destroyed here: its onDestroy kills the process.
        ActivityController<FirstTestActivity> controller = Robolectric.buildActivity(FirstTestActivity.class, start);
        // get() returns the activity before any lifecycle call, so its SensorManager can be
        // reached before setup() runs create, start and resume.
        FirstTestActivity test = controller.get();
        SensorManager sensors = (SensorManager) test.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.setup();

        TextView countDown = test.findViewById(R.id.text5sSecond);
        TextView score = test.findViewById(R.id.textScore);
        TestSupport.await(3, () -> "5".equals(countDown.getText().toString()));
        controller.pause().resume(); // the countdown goes on after a pause
        TestSupport.await(8, () -> score.getVisibility() == View.VISIBLE);
        FrameLayout mainView = test.findViewById(R.id.main_view);
        // The ball is read as the last child of main_view. Its mX is sampled once as the level
        // position for the check after the tilt.
        CircleView ball = (CircleView) mainView.getChildAt(mainView.getChildCount() - 1);
        float centreX = ball.mX;

        // Level: the ball stays at the centre and scores.
        tilt(sensors, accelerometer, 0f);
        // The regex accepts only a positive score, so "Score: 0" and "Score: 05" keep the wait
        // going.
        TestSupport.await(4, () -> score.getText().toString().matches("Score: [1-9]\\d*"));
        controller.pause().resume(); // and so does the ball
        // The latest wake lock is still held after the pause and resume, so pausing does not give
        // up the screen lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Tilted: the ball rolls away; levelled again it stops.
        tilt(sensors, accelerometer, 1f);
        // An x reading of 1 must move the ball off centreX. With 0 restored afterwards, the game
        // goes on from there.
        TestSupport.await(3, () -> ball.mX != centreX);
        tilt(sensors, accelerometer, 0f);

        // The last second's ticks pile up unhandled; those after the end show no second dialog.
        TextView time = test.findViewById(R.id.textTime);
        TestSupport.await(40, () -> "Time: 29".equals(time.getText().toString()));
        // Sleeping the test thread runs no main-looper work, so the timer's ticks stay queued
        // until the next wait handles them.
        Thread.sleep(2000);
        TestSupport.await(3, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Exactly one dialog has been shown over the whole run.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Finished", shadowOf(finished).getTitle().toString());
        finished.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button, so the started activity and the stored score
        // can be read next.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(ScanBluetoothActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells a missing key apart from any stored score.
        int stored = test.getSharedPreferences("UserNameFile", Context.MODE_PRIVATE).getInt("firstTest", -1);
        assertTrue("stored score " + stored, stored > 0);
    }

    /**
     * Sends one reading to every listener on the shadow SensorManager: x as given, y 0, z 9.81 for
     * resting gravity.
     */
    private static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, 0f, 9.81f}).build());
    }
}
