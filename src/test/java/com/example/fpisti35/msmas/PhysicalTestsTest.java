/*
 * Drives the second, third and fourth tests and the memory game from intro screen to stored score.
 * It also checks the next screen and, for band runs, that the "device" extra is passed on.
 * Countdowns and band setup are awaited in real time, while idle() advances Robolectric's clock
 * for the timed parts. A band run sets the "btDevice" flag, passes a BluetoothDevice extra and
 * registers a shadow accelerometer. feed then sends z readings to it, so useBand must come before
 * any feed, and the accelerometer field links the two. Finished dialogs are awaited by title and
 * confirmed by button.
 */
package com.example.fpisti35.msmas;

import static com.example.fpisti35.msmas.TestSupport.prefs;
import static com.example.fpisti35.msmas.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/**
 * The second test (60 s hold), the third test (30 s running on the spot), the memory game and the
 * fourth test (stopper), with and without a band.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalTestsTest {

    /**
     * getRemoteDevice accepts only a well-formed colon-separated address like this one.
     */
    private static final String BAND_ADDRESS = "AA:BB:CC:DD:EE:FF";

    /**
     * Set only by useBand and read by feed.
     */
    private Sensor accelerometer;

    @Test
    public void secondTestWithoutBandRetriesATooShortHoldThenStoresTheHeldSeconds() throws Exception {
        SecondActivity intro = Robolectric.buildActivity(SecondActivity.class).setup().get();
        SecondTestActivity test = start(intro, R.id.btnStartSecondActivity, SecondTestActivity.class);
        View stop = test.findViewById(R.id.btnStopTime);
        TextView countDown = test.findViewById(R.id.text5sSecondTest);

        // The 5..0 countdown runs in real seconds, the 60 s hold on Robolectric's clock.
        TestSupport.await(10, () -> stop.getVisibility() == View.VISIBLE);
        // When Stop appears, the countdown has reached "0".
        assertEquals("0", countDown.getText().toString());
        // A 3-second hold is too short. Confirming the dialog brings the countdown back and hides
        // Stop again.
        idle(3000);
        stop.performClick();
        press(dialog("Too short time"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals(View.GONE, stop.getVisibility());

        TestSupport.await(10, () -> stop.getVisibility() == View.VISIBLE);
        idle(10000); // exactly 10 s is long enough
        stop.performClick();
        press(dialog("Finished"), DialogInterface.BUTTON_POSITIVE);

        // The stored value is the seconds held.
        assertEquals(10, prefs().getInt("secondTest", -1));
        assertNextIs(test, ThirdActivity.class);
    }

    @Test
    public void secondTestWithBandEndsWhenTheBandMovesAndForwardsTheBand() throws Exception {
        BluetoothDevice band = useBand();
        SecondActivity intro = Robolectric.buildActivity(SecondActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class).putExtra("device", band))
                .setup().get();
        SecondTestActivity test = start(intro, R.id.btnStartSecondActivity, SecondTestActivity.class);
        View stop = test.findViewById(R.id.btnStopTime);

        // Band setup (1.5 s + three steps) and the 5..0 countdown run in real seconds.
        TestSupport.await(20, () -> stop.getVisibility() == View.VISIBLE);
        // A z of 9.8 reads as resting and 15 as a move. Ten still seconds keep the hold going.
        feed(test, 9.8f);
        idle(10000);
        assertEquals("held still, the hold goes on", View.VISIBLE, stop.getVisibility());
        feed(test, 15f);
        idle(500); // the next tick, 49 s left, sees the move
        press(dialog("Finished"), DialogInterface.BUTTON_POSITIVE);

        // The move is seen on the tick with 49 s left, so 60 − 49 = 11 seconds are stored.
        assertEquals(11, prefs().getInt("secondTest", -1));
        Intent next = assertNextIs(test, ThirdActivity.class);
        // The band is passed on to the third test.
        assertEquals(band, next.getParcelableExtra("device"));
    }

    @Test
    public void secondTestLeftDuringTheHoldShowsNoDialogLater() throws Exception {
        SecondActivity intro = Robolectric.buildActivity(SecondActivity.class).setup().get();
        intro.findViewById(R.id.btnStartSecondActivity).performClick();
        ActivityController<SecondTestActivity> controller = Robolectric.buildActivity(SecondTestActivity.class,
                assertNextIs(intro, SecondTestActivity.class)).setup();
        View stop = controller.get().findViewById(R.id.btnStopTime);

        TestSupport.await(10, () -> stop.getVisibility() == View.VISIBLE);
        // The screen is destroyed during the hold. Advancing past the 60-second hold afterwards
        // must bring no dialog.
        controller.pause().stop().destroy();
        idle(61000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void thirdTestWithoutBandStoresTheTypedStepNumber() throws Exception {
        ThirdActivity intro = Robolectric.buildActivity(ThirdActivity.class).setup().get();
        ThirdTestActivity test = start(intro, R.id.btnStartThirdActivity, ThirdTestActivity.class);
        TextView time = test.findViewById(R.id.textTimeCount);

        TestSupport.await(10, () -> time.getVisibility() == View.VISIBLE);
        // No dialog after 29 s, and the Finished dialog at 30 s.
        idle(29000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(1000);
        AlertDialog empty = dialog("Finished");
        press(empty, DialogInterface.BUTTON_POSITIVE); // OK with no number asks again
        AlertDialog ask = dialog("Finished");
        // Confirming with no number opens a new dialog instead of reusing the first.
        assertNotSame(empty, ask);
        // Nothing is stored until a number is entered.
        assertEquals(-1, prefs().getInt("thirdTest", -1));
        ((EditText) shadowOf(ask).getView()).setText("42");
        press(ask, DialogInterface.BUTTON_POSITIVE);

        assertEquals(42, prefs().getInt("thirdTest", -1));
        assertNextIs(test, MemoryTestActivity.class);
    }

    @Test
    public void thirdTestClosedDuringTheRunShowsNothingAfterwards() throws Exception {
        ThirdActivity intro = Robolectric.buildActivity(ThirdActivity.class).setup().get();
        intro.findViewById(R.id.btnStartThirdActivity).performClick();
        ActivityController<ThirdTestActivity> test =
                Robolectric.buildActivity(ThirdTestActivity.class, assertNextIs(intro, ThirdTestActivity.class)).setup();
        TextView time = test.get().findViewById(R.id.textTimeCount);

        TestSupport.await(10, () -> time.getVisibility() == View.VISIBLE);
        test.pause().stop().destroy();
        idle(31000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void thirdTestWithBandStoresTheStridesCountedDuringTheRun() throws Exception {
        BluetoothDevice band = useBand();
        ThirdActivity intro = Robolectric.buildActivity(ThirdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThirdActivity.class).putExtra("device", band))
                .setup().get();
        ThirdTestActivity test = start(intro, R.id.btnStartThirdActivity, ThirdTestActivity.class);
        TextView steps = test.findViewById(R.id.textStepsCounter);

        // Band setup (1.5 s + four steps) and the countdown run in real seconds.
        TestSupport.await(22, () -> steps.getVisibility() == View.VISIBLE);
        // Each 15 then 9.8 pair is one stride, so three pairs must show "Steps: 3".
        for (int i = 0; i < 3; i++) {
            feed(test, 15f);
            feed(test, 9.8f);
        }
        idle(30000);
        AlertDialog finished = dialog("Finished");
        assertEquals("Steps: 3", steps.getText().toString());
        press(finished, DialogInterface.BUTTON_POSITIVE);

        assertEquals(3, prefs().getInt("thirdTest", -1));
        Intent next = assertNextIs(test, MemoryTestActivity.class);
        assertEquals(band, next.getParcelableExtra("device"));
    }

    @Test
    public void memoryGameHidesPairsCountsTriesAndStoresHundredMinusTries() throws Exception {
        MemoryTestActivity game = Robolectric.buildActivity(MemoryTestActivity.class).setup().get();
        // The dealt cards, [x][y]; each try is checked 500 ms (real time) after its second card.
        Field field = MemoryTestActivity.class.getDeclaredField("cards");
        // cards is private and is read through reflection. It is 4 columns by 5 rows, holding pair
        // numbers 0 to 9, two cards each.
        field.setAccessible(true);
        int[][] cards = (int[][]) field.get(game);
        TextView tries = game.findViewById(R.id.textTries);

        // A wrong pair is shown, then turned back face down after half a second.
        Button first = card(game, 0, 0);
        Button other = null;
        // Index i maps to column i % 4 and row i / 4, so i = 1 is (1, 0) and i = 4 is (0, 1). The
        // scan stops at the first card that differs from (0, 0).
        for (int i = 1; other == null; i++) {
            if (cards[i % 4][i / 4] != cards[0][0]) {
                other = card(game, i % 4, i / 4);
            }
        }
        Button wrong = other;
        // The face-down drawable is compared by identity to tell whether a card is turned.
        Drawable back = first.getBackground();
        first.performClick();
        wrong.performClick();
        // The try is counted as soon as the second card is clicked.
        assertEquals("Tries: 1", tries.getText().toString());
        assertNotSame(back, wrong.getBackground());
        TestSupport.await(3, () -> first.getBackground() == back && wrong.getBackground() == back);
        // A wrong pair stays on the board.
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.VISIBLE, wrong.getVisibility());

        // Then every pair, found through the dealt cards, is turned and hidden.
        for (int pair = 0; pair < 10; pair++) {
            List<Button> both = new ArrayList<>();
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 5; y++) {
                    if (cards[x][y] == pair) {
                        both.add(card(game, x, y));
                    }
                }
            }
            both.get(0).performClick();
            both.get(1).performClick();
            // Found pairs become INVISIBLE, not GONE, so the grid keeps its layout.
            TestSupport.await(3, () -> both.get(0).getVisibility() == View.INVISIBLE
                    && both.get(1).getVisibility() == View.INVISIBLE);
        }
        // One wrong try plus ten pairs makes 11 tries.
        assertEquals("Tries: 11", tries.getText().toString());
        press(dialog("Finished"), DialogInterface.BUTTON_POSITIVE);

        // 100 − 11 = 89.
        assertEquals(89, prefs().getInt("memoryGame", -1));
        assertNextIs(game, FourthActivity.class);
    }

    @Test
    public void fourthTestWithoutBandStopsOnStopAndStoresTheTimeAfterConfirmingAShortOne() throws Exception {
        FourthActivity intro = Robolectric.buildActivity(FourthActivity.class).setup().get();
        FourthTestActivity test = start(intro, R.id.btnStartFourthActivity, FourthTestActivity.class);
        TextView time = test.findViewById(R.id.textTimeCount);

        // Countdown, then the stopper's seconds 0 and 1, all in real seconds.
        TestSupport.await(12, () -> "1".equals(time.getText().toString()));
        test.findViewById(R.id.btnStopTime).performClick();
        // The neutral button accepts the short time, and the Finished dialog follows.
        press(dialog("Too short time"), DialogInterface.BUTTON_NEUTRAL);
        press(dialog("Finished"), DialogInterface.BUTTON_POSITIVE);

        // The display showed "1" at the click, yet 2 is stored.
        assertEquals(2, prefs().getInt("fourthTest", -1));
        assertNextIs(test, SaveActivity.class);
    }

    @Test
    public void fourthTestWithBandEndsWhenTheBandMovesAfterTheFifthSecond() throws Exception {
        BluetoothDevice band = useBand();
        FourthActivity intro = Robolectric.buildActivity(FourthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FourthActivity.class).putExtra("device", band))
                .setup().get();
        FourthTestActivity test = start(intro, R.id.btnStartFourthActivity, FourthTestActivity.class);
        View stop = test.findViewById(R.id.btnStopTime);
        TextView time = test.findViewById(R.id.textTimeCount);

        // Band setup (1.5 s + three steps) and the countdown, in real seconds.
        TestSupport.await(18, () -> stop.getVisibility() == View.VISIBLE);
        // The resting reading that later moves are measured against.
        feed(test, 9.8f);
        // The rest reading is taken at second 2; movement counts from second 6 on.
        TestSupport.await(5, () -> "3".equals(time.getText().toString()));
        feed(test, 15f);
        // Waits up to 5 s, long enough for the stopper to reach second 6.
        AlertDialog tooShort = dialog("Too short time", 5);
        assertEquals("6", time.getText().toString()); // ended by the move, not by Stop
        assertEquals(View.GONE, stop.getVisibility());
        press(tooShort, DialogInterface.BUTTON_NEUTRAL);
        press(dialog("Finished"), DialogInterface.BUTTON_POSITIVE);

        assertEquals(7, prefs().getInt("fourthTest", -1)); // the stopper counts on past its last tick
        assertNextIs(test, SaveActivity.class);
    }

    @Test
    public void fourthTestLeftBeforeTheEndReleasesTheWakeLock() {
        FourthActivity intro = Robolectric.buildActivity(FourthActivity.class).setup().get();
        intro.findViewById(R.id.btnStartFourthActivity).performClick();
        ActivityController<FourthTestActivity> controller = Robolectric.buildActivity(FourthTestActivity.class,
                assertNextIs(intro, FourthTestActivity.class)).setup();

        controller.pause().stop().destroy();
        // Destroying the screen before the end leaves the latest wake lock released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    // ---------------------------------------------------------------- helpers

    /** Advances Robolectric's clock, which drives the app's CountDownTimers. */
    private static void idle(long millis) {
        // idleFor runs every main-looper task that falls due within that much clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the intro's Start button and starts the test screen with the Intent it sent. */
    private static <T extends Activity> T start(Activity intro, int startButton, Class<T> testScreen) {
        intro.findViewById(startButton).performClick();
        Intent intent = assertNextIs(intro, testScreen);
        return Robolectric.buildActivity(testScreen, intent).setup().get();
    }

    /**
     * If nothing was started, getComponent on the null Intent throws and the test fails there.
     */
    private static Intent assertNextIs(Activity activity, Class<? extends Activity> next) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AlertDialog dialog(String title) throws Exception {
        // Three seconds is the default wait for a dialog.
        return dialog(title, 3);
    }

    /** Waits (real time, main looper idled) for a shown AlertDialog with the given title. */
    private static AlertDialog dialog(String title, int seconds) throws Exception {
        TestSupport.await(seconds, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing keeps a dismissed earlier dialog from matching. A null title becomes
            // "null" and does not match.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The memory card at column x, row y: the game gives it the id x*100+y. */
    private static Button card(Activity game, int x, int y) {
        // For example, the card in column 2, row 3 has the id 203.
        return game.findViewById(x * 100 + y);
    }

    /**
     * Turns the band on: the flag the pairing screen writes, and an accelerometer that the Mi Band
     * stand-in registers on when a test screen connects (so it must exist before that screen starts).
     */
    private BluetoothDevice useBand() {
        prefs().edit().putBoolean("btDevice", true).commit();
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager(RuntimeEnvironment.getApplication())).addSensor(accelerometer);
        // getRemoteDevice only builds a device object for the address and makes no connection.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND_ADDRESS);
    }

    private static SensorManager sensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** One accelerometer reading with the given z (m/s²) through the screen's SensorManager. */
    private void feed(Activity screen, float z) {
        // Only z varies, with x and y at 0. The timestamp comes from System.nanoTime.
        shadowOf(sensorManager(screen)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 0f, z}).setTimestamp(System.nanoTime()).build());
    }
}
