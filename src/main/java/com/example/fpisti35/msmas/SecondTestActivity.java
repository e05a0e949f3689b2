/*
 * Runs the second timed physical test: an optional Bluetooth band connection, a five-second
 * pre-countdown, then a sixty-second countdown whose elapsed seconds become the score. With a
 * band, a one-second Timer posts to the main thread, where bluetoothFunctions walks the index
 * field through its setup steps: stop sensor notifications, register the sensor listener, then
 * close the dialog and start the pre-countdown. The sensor listener writes d1, d2 and d3, and the
 * countdown's onTick reads them to take a baseline and end the test early on movement. mTimer is
 * shared: the setup polling and the pre-countdown each replace it. finished() offers a retry for
 * low scores, and completed() saves the score and moves to the next screen or home.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zhaoxiaodan.miband.ActionCallback;
import com.zhaoxiaodan.miband.MiBand;
import com.zhaoxiaodan.miband.listeners.NotifyListener;
import com.zhaoxiaodan.miband.model.VibrationMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The ActionBar superclass provides mSharedPreferences, preferenceEditor and the KEY_ constants
 * used below.
 */
public class SecondTestActivity extends ActionBar implements View.OnClickListener {

    ProgressBar mProgressBar;
    TextView textTimeCountSecondTest;
    long totalTimeCountInMilliseconds;
    TextView textAccelerometer;
    ImageButton btnStopTime;

    CountDownTimer countDownTimer;

    ProgressBar mProgressBackground;
    /**
     * Remaining time below which the countdown text blinks; set to 15000 when the main countdown
     * starts.
     */
    long timeBlinkInMilliseconds;
    /**
     * Flipped on each tick in the blink window, so the text alternates between visible and
     * invisible.
     */
    boolean blink;

    TextView text5sSecondTest;
    /**
     * Seconds shown in the pre-countdown. It goes from 5 to 0 and is decremented after each
     * display.
     */
    Integer countDown5sec;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread, so posted Runnables can touch views.
     */
    Handler DisplayCountDown = new Handler();
    Handler BluetoothFunctions = new Handler();

    /**
     * Holds the setup polling timer first and later the pre-countdown timer. Each schedule
     * replaces the reference.
     */
    Timer mTimer;
    TimerTask mTimerTask;
    private static final String TAG = "==[mibandtest]==";

    boolean btDevice;
    BluetoothDevice device;
    private MiBand miband;
    ProgressDialog nDialog;

    /**
     * d1 to d3 are the latest raw sensor values, sd1 to sd3 the baseline taken at 58 s, ad1 to ad3
     * the current scaled values, mScore the elapsed seconds, and index the Bluetooth setup step.
     */
    Integer d1 = 0, d2 = 0, d3 = 0, sd1 = 0, sd2 = 0, sd3 = 0, ad1 = 0, ad2 = 0, ad3 = 0, mScore = 0, index = 0;

    private static final int Message_What_ShowLog = 1;
    /**
     * Carries sensor text to textAccelerometer through the main looper, whatever thread the sensor
     * listener is called on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message m) {
            switch (m.what) {
                case Message_What_ShowLog:
                    String text = (String) m.obj;
                    textAccelerometer.setText(text);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_test_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_sword_play);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        textAccelerometer = (TextView) findViewById(R.id.textAccelerometer);
        textAccelerometer.setVisibility(View.GONE);

        btnStopTime = (ImageButton) findViewById(R.id.btnStopTime);
        btnStopTime.setOnClickListener(this);
        btnStopTime.setVisibility(View.GONE);

        text5sSecondTest = (TextView) findViewById(R.id.text5sSecondTest);
        textTimeCountSecondTest = (TextView) findViewById(R.id.textTimeCountSecondTest);
        textTimeCountSecondTest.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) findViewById(R.id.circle_progress_bar);
        mProgressBar.setVisibility(View.GONE);
        mProgressBackground = (ProgressBar) findViewById(R.id.circle_progress_background);
        mProgressBackground.setVisibility(View.GONE);

        LinearLayout spotLayout = (LinearLayout) findViewById(R.id.spotLayout);
        // Marks progress across six spots: indices 0 to 2 (i <= 2) get the dark image and 3 to 5
        // the light one.
        Integer testNumber = 2;
        for (int i = 0; i < 6; i++) {
            ImageView image = new ImageView(this);
            if (i <= testNumber) {
                image.setImageResource(R.drawable.dark_spots);
            }
            else {
                image.setImageResource(R.drawable.light_spots);
            }
            spotLayout.addView(image);
        }

        // The stored flag decides the flow: true connects to the band first, and false goes
        // straight to the pre-countdown.
        btDevice = mSharedPreferences.getBoolean(KEY_BTDEVICE, false);
        Log.e("BT Device", String.valueOf(btDevice));
        if (btDevice) {
            // The band to use arrives as the "device" extra from the launching screen. completed()
            // forwards it the same way.
            device = getIntent().getParcelableExtra("device");
            miband = new MiBand(this);
            connectSelectedBluetooth();
        }
        else {
            countDown5sSecondTest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStopTime:
                // The stop button is only made visible when the main countdown starts, so
                // countDownTimer is already set when this runs.
                countDownTimer.cancel();
                btnStopTime.setVisibility(View.GONE);
                finished();
                break;
            default:
                break;
        }
    }


    //------------------------------------ Bluetooth - functions - and - methods ------------------------------------


    private void connectSelectedBluetooth() {
        // The dialog stays open through all setup steps. Step 3 or the error branch of
        // bluetoothFunctions dismisses it, and a failed connect dismisses it in onFail.
        nDialog = new ProgressDialog(this);
        nDialog.setTitle("Attempting connection to device");
        nDialog.setMessage("Connect....!");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();

        miband.connect(device, new ActionCallback() {

            @Override
            public void onSuccess(Object data) {
                Log.e(TAG, "Connection succeeded to test!!!");

                miband.setDisconnectedListener(new NotifyListener() {
                    @Override
                    public void onNotify(byte[] data) {
                        Log.d(TAG, "Disconnect!!!");
                    }
                });

                // Waits 1.5 s after connecting before polling starts. The finally block starts the
                // polling even if the sleep is interrupted.
                Thread timerThread = new Thread() {
                    public void run() {
                        try {
                            sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // Step 1 must be set before the timer starts, or the first tick would
                            // hit the error branch.
                            index = 1;
                            bluetoothTimer();
                        }
                    }
                };
                timerThread.start();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, "connect fail, code:" + errorCode + ",mgs:" + msg);
                nDialog.dismiss();
                new AlertDialog.Builder(SecondTestActivity.this)
                        .setTitle("Error").setMessage("Connection failed, try again ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retrying calls connectSelectedBluetooth again, which opens a new
                                // progress dialog.
                                connectSelectedBluetooth();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    /**
     * Timer runs on its own thread, so each tick is posted to the BluetoothFunctions handler and
     * the setup steps run on the main thread.
     */
    private class BluetoothTask extends TimerTask {
        @Override
        public void run() {
            BluetoothFunctions.post(new Runnable() {
                @Override
                public void run() {

                    bluetoothFunctions();

                }
            });
        }
    }

    private void bluetoothTimer() {
        mTimer = new Timer();
        mTimerTask = new BluetoothTask();
        // First tick after one second, then one every second until it is cancelled.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * Does one setup step per tick. Step 1 stops notifications and sets 2, step 2 registers the
     * listener and sets 3, and step 3 stops polling and starts the pre-countdown. So the steps run
     * about 2.5, 3.5 and 4.5 s after connecting. Any other index shows an error and stops polling.
     */
    private void bluetoothFunctions() {
        if (index == 1) {
            disableSensorNotify();
        }
        else if (index == 2) {
            getSensorData();
        }
        else if (index == 3) {
            nDialog.dismiss();
            mTimer.cancel();
            // Cancelling first matters: countDown5sSecondTest overwrites mTimer, so the polling
            // timer could not be reached afterwards.
            countDown5sSecondTest();
        }
        else {
            Toast.makeText(this, "Something went wrong please try again?", Toast.LENGTH_LONG).show();
            index = 0;
            nDialog.dismiss();
            mTimer.cancel();
        }
    }

    public void disableSensorNotify() {
        miband.disableSensorDataNotify();
        index = 2;
    }

    private void getSensorData() {
        Log.e(TAG, "Sensor info");

        miband.setSensorDataNotifyListener(new NotifyListener() {

            @Override
            public void onNotify(byte[] data) {

                ByteBuffer wrapped = ByteBuffer.wrap(data);
                wrapped.order(ByteOrder.LITTLE_ENDIAN);
                // the first two bytes are not used
                int i = 2;

                // Each value is an unsigned 16-bit little-endian pair from bytes 2 to 7. For
                // example, low 0x10 and high 0x02 give 0x0210 = 528, and the range is 0 to 65535.
                // The packet needs at least 8 bytes.
                int d1Low = data[i] & 0xff; i++;
                int d1High = (data[i] & 0xff) << 8; i++;

                d1 = d1Low | d1High;

                int d2Low = data[i] & 0xff; i++;
                int d2High = (data[i] & 0xff) << 8; i++;

                d2 = d2Low | d2High;

                int d3Low = data[i] & 0xff; i++;
                int d3High = (data[i] & 0xff) << 8; i++;

                d3 = d3Low | d3High;

                // The listener does not set the view itself. It hands the formatted values to
                // handler, which updates textAccelerometer on the main thread.
                Message m = new Message();
                m.what = Message_What_ShowLog;
                m.obj = d1 + " , " + d2 + " , " + d3;
                handler.sendMessage(m);

            }
        });

        // The listener is in place, but values only flow once displayCountDown enables
        // notifications.
        index = 3;
    }


    //------------------------------------ Countdown/timer of the activity ------------------------------------

    private void countDown5sSecondTest() {
        // With a one-second period, 5 shows at 1 s and 0 at 6 s. Tick 0 starts the main countdown.
        countDown5sec = 5;
        text5sSecondTest.setVisibility(View.VISIBLE);
        textAccelerometer.setVisibility(View.GONE);
        btnStopTime.setVisibility(View.GONE);
        textTimeCountSecondTest.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // Also resets the view when a retry restarts the test from the dialog in finished().
        mProgressBackground.setVisibility(View.GONE);

        mTimer = new Timer();
        mTimerTask = new CountDownTask();
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private class CountDownTask extends TimerTask {
        public void run() {
            DisplayCountDown.post(new Runnable() {
                @Override
                public void run() {
                    displayCountDown();
                }
            });
        }
    }

    private void displayCountDown() {

        text5sSecondTest.setText(String.valueOf(countDown5sec));
        // Turning notifications on two seconds before the main countdown gives the listener time
        // to fill d1 to d3 before the baseline is taken at 58 s.
        if (countDown5sec == 2 && btDevice) {
            miband.enableSensorDataNotify();
        }

        if (countDown5sec == 0) {

            // Cancelling stops further ticks, so the decrement below (to -1) is never displayed.
            if (mTimer != null) {
                mTimer.cancel();

                mTimer = null;
                mTimerTask = null;
            }

            totalTimeCountInMilliseconds = 60 * 1000;
            timeBlinkInMilliseconds = 15 * 1000;
            // The maximum matches the whole seconds left, so the bar empties from about 59 to 0.
            mProgressBar.setMax(60);

            text5sSecondTest.setVisibility(View.GONE);
            btnStopTime.setVisibility(View.VISIBLE);
            textTimeCountSecondTest.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBackground.setVisibility(View.VISIBLE);
            if (btDevice) {
                textAccelerometer.setVisibility(View.VISIBLE);
                miband.startVibration(VibrationMode.VIBRATION_WITH_LED);
            }

            startTimer();
        }

        countDown5sec--;
    }

    private void startTimer() {
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Integer division floors the value: 59500 ms gives 59, and 800 ms gives 0.
                long seconds = leftTimeInMilliseconds / 1000;

                mProgressBar.setProgress((int)(seconds));

                // With 500 ms ticks, the last 15 s toggle visibility twice a second, one blink per
                // second.
                if (leftTimeInMilliseconds < timeBlinkInMilliseconds) {

                    if (blink) {
                        textTimeCountSecondTest.setVisibility(View.VISIBLE);
                    }
                    else {
                        textTimeCountSecondTest.setVisibility(View.INVISIBLE);
                    }

                    blink = !blink;
                }

                textTimeCountSecondTest.setText(String.format("%02d", seconds % 60));
                // Elapsed seconds equal 60 - seconds % 60. For example, 45 s left gives 15, and
                // the final tick at 0 gives 60.
                mScore = (int)(seconds % 60*(-1))+60;

                if (seconds == 58) {
                    // Integer division by 1000 coarsens the readings: a raw 4200 becomes 4. With
                    // 500 ms ticks, this can run on two ticks in the 58-second window.
                    sd1 = d1/1000; sd2 = d2/1000; sd3 = d3/1000;
                    Log.e("Starter values", sd1 + " , " + sd2 + " , " + sd3);
                }

                // From 54 s left onward, only the third axis is checked. A scaled baseline of 4
                // against 7 (difference 3) ends the test early, while 4 against 6 does not.
                if (seconds < 55 && btDevice) {

                    ad1 = d1/1000; ad2 = d2/1000; ad3 = d3/1000;

                    Log.e("Actual values", ad1 + " , " + ad2 + " , " + ad3);
                    if ((sd3 - ad3 > 2 || sd3 - ad3 < -2)) {
                        countDownTimer.cancel();
                        btnStopTime.setVisibility(View.GONE);
                        finished();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after the full 60 s. mScore keeps the value from the last tick.
                textTimeCountSecondTest.setText("OK");
                textTimeCountSecondTest.setVisibility(View.VISIBLE);
                btnStopTime.setVisibility(View.GONE);

                finished();
            }

        }.start();
    }

    public void finished() {
        if (btDevice) {
            miband.startVibration(VibrationMode.VIBRATION_WITH_LED);
        }

        // Fewer than 10 elapsed seconds asks for a retry. Yes restarts the pre-countdown on the
        // existing connection, and No accepts the score anyway.
        if (mScore < 10) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Too short time");
            builder.setMessage("The achieved time was too short, would you like to start again?");
            builder.setCancelable(false);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    countDown5sSecondTest();
                }
            });

            builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    completed();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            completed();
        }
    }

    /**
     * Continue saves mScore under KEY_SECONDACTIVITY and opens ThirdActivity. Cancel goes home
     * without saving. commit() writes synchronously before the next screen starts.
     */
    public void completed() {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle("Finished");
        builder2.setMessage("Well done, you have finished the second physical activity");
        builder2.setCancelable(true);

        builder2.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                preferenceEditor.putInt(KEY_SECONDACTIVITY, mScore);
                preferenceEditor.commit();

                Intent secondIntent = new Intent(getApplicationContext(), ThirdActivity.class);
                if (btDevice) {
                    secondIntent.putExtra("device", device);
                    // Sensor notifications are turned off before leaving, and only the device is
                    // passed on.
                    miband.disableSensorDataNotify();
                }
                startActivity(secondIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        });

        builder2.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if ( btDevice) {
                    miband.disableSensorDataNotify();
                }

                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        });

        AlertDialog alert2 = builder2.create();
        alert2.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTimer may hold either the polling timer or the pre-countdown timer. Cancelling both
        // timers stops ticks from reaching a destroyed activity.
        if (mTimer != null) mTimer.cancel();
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
