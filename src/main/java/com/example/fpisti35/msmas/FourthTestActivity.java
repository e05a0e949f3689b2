/*
 * Runs a timed hold test of up to 180 seconds, optionally watching for movement through a Mi Band.
 * With a band selected, connectSelectedBluetooth connects, then a one-second BluetoothTask steps
 * bluetoothFunctions through index states 1 to 3 to prepare sensor notifications before
 * countDown5s begins; without one, countDown5s starts directly. Timer threads hand each tick to
 * main-thread handlers, so displayCountDown and displayStopper change views and shared counters on
 * the UI thread, while the sensor listener writes d1 to d3 for displayStopper to read. A stop
 * press, 180 seconds or detected movement calls finished, which leads to completed, where sTime is
 * saved.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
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

public class FourthTestActivity extends ActionBar implements View.OnClickListener {

    private static final String TAG = "==[mibandtest]==";
    private MiBand miband;
    /**
     * Read once from the KEY_BTDEVICE preference; every miband call is guarded by it, since miband
     * is only created when it is true.
     */
    boolean btDevice;
    BluetoothDevice device;
    ProgressDialog nDialog;

    Timer mTimer, sTimer;
    TimerTask mTimerTask, sTimerTask;
    final Handler DisplayCountDown = new Handler();
    final Handler BluetoothFunctions = new Handler();
    /**
     * Step counter for bluetoothFunctions: 1 turns notifications off, 2 installs the listener, 3
     * starts the countdown, and any other value aborts the sequence.
     */
    Integer index = 0;
    /**
     * Seconds shown before the test starts; displayCountDown shows it and then decrements it, so
     * the screen reads 5, 4, 3, 2, 1, 0 over six ticks.
     */
    Integer countDown5sec;
    ProgressBar mProgressBackground, mProgressBar;
    TextView logView, text5s, textViewShowTime;
    ImageButton btnStopTime;
    /**
     * Elapsed test seconds, reset to 0 by countDown5s and advanced once per stopper tick; it is
     * the score stored in completed.
     */
    Integer sTime;
    /**
     * Latest three 16-bit values from a band notification, written by the sensor listener and read
     * by displayStopper.
     */
    Integer d1 = 0, d2 = 0, d3 = 0;
    /**
     * Baseline values captured at second 2, divided by 1000.
     */
    Integer sd1 = 0, sd2 = 0, sd3 = 0;
    /**
     * Current values from each tick after second 5, also divided by 1000 so they compare with the
     * baseline.
     */
    Integer ad1 = 0, ad2 = 0, ad3 = 0;
    private PowerManager pm;
    private PowerManager.WakeLock wl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fourth_test_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_hockey);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // mSharedPreferences comes from the ActionBar base class; the false default means no band
        // is used.
        btDevice = mSharedPreferences.getBoolean(KEY_BTDEVICE, false);

        if (btDevice == true) {
            // The band arrives through the launching intent's "device" extra.
            device = getIntent().getParcelableExtra("device");
            miband = new MiBand(this);
        }

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running so the one-second timers keep firing with the
        // screen off. It is released in completed(), or in onDestroy() when the screen is left
        // before that.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "no sleep");
        wl.acquire();

        logView = (TextView) findViewById(R.id.textView);
        logView.setVisibility(View.GONE);
        btnStopTime = (ImageButton) findViewById(R.id.btnStopTime);
        btnStopTime.setOnClickListener(this);
        btnStopTime.setVisibility(View.GONE);
        text5s = (TextView) findViewById(R.id.text5s);
        textViewShowTime = (TextView) findViewById(R.id.textTimeCount);
        textViewShowTime.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) findViewById(R.id.circle_progress_bar);
        mProgressBar.setVisibility(View.GONE);
        mProgressBackground = (ProgressBar) findViewById(R.id.circle_progress_background);
        mProgressBackground.setVisibility(View.GONE);

        LinearLayout spotLayout = (LinearLayout) findViewById(R.id.spotLayout);
        Integer testNumber = 5;


        //loops picture on the screen for testing in total 6 times
        for (int i = 0; i < 6; i++) {
            ImageView image = new ImageView(this);
            // With testNumber 5 and i running from 0 to 5, the check holds for all six images, so
            // each one gets dark_spots.
            if (i <= testNumber) {
                image.setImageResource(R.drawable.dark_spots);
            } else {
                image.setImageResource(R.drawable.light_spots);
            }
            spotLayout.addView(image);
        }
        // The band path reaches countDown5s only after the setup steps in bluetoothFunctions have
        // run.
        if (btDevice == true) {
            connectSelectedBluetooth();
        } else {
            countDown5s();
        }

    }

    @Override
    public void onClick(View v) {

        // Stopping early cancels only the stopper timer and passes the current sTime to finished,
        // which offers a restart below 10 seconds.
        if (v.getId() == R.id.btnStopTime) {
            sTimer.cancel();
            btnStopTime.setVisibility(View.GONE);
            finished();
        }
    }

    /**
     * Shows a progress dialog and connects; on failure the dialog is dismissed and Yes calls this
     * method again, which opens a new dialog and a new attempt.
     */
    private void connectSelectedBluetooth() {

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

                // Waits 1.5 seconds after connecting; the finally block sets index to 1 and starts
                // the step timer even if the sleep is interrupted.
                Thread timerThread = new Thread() {
                    public void run() {
                        try {
                            sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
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
                new AlertDialog.Builder(FourthTestActivity.this)
                        .setTitle("Error")
                        .setMessage("Connection failed, try again ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                connectSelectedBluetooth();

                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });

    }

    /**
     * Ticks every second after a one-second delay, each tick running one step of
     * bluetoothFunctions on the main thread, so the three setup steps take about three seconds.
     */
    private void bluetoothTimer() {
        mTimer = new Timer();
        mTimerTask = new BluetoothTask();
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void bluetoothFunctions() {

        // Each branch either advances index for the next tick or ends the step timer; step 3
        // dismisses the dialog and countDown5s then replaces mTimer with the countdown timer.
        if (index == 1) {
            disableSensorNotify();

        } else if (index == 2) {
            getSensorData();
        } else if (index == 3) {
            nDialog.dismiss();
            mTimer.cancel();
            countDown5s();
        } else {
            Toast.makeText(this, "Something went wrong please try again?", Toast.LENGTH_LONG).show();
            index = 0;
            nDialog.dismiss();
            mTimer.cancel();
        }

    }

    /**
     * Notifications are turned off before the listener is installed and are turned back on by
     * displayCountDown at 2 seconds left.
     */
    public void disableSensorNotify() {
        miband.disableSensorDataNotify();
        index=2;
    }

    final private static int Message_What_ShowLog = 1;
    /**
     * Bound to the main looper so the sensor listener can send text from whatever thread delivers
     * notifications while logView is still updated on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case Message_What_ShowLog:
                    String l = (String) m.obj;
                    logView.setText(l);
                    break;
            }
        }
    };

    private void getSensorData() {
        Log.e(TAG, "Sensor info");

        miband.setSensorDataNotifyListener(new NotifyListener() {
            @Override
            public void onNotify(byte[] data) {

                ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

                // Each pair of bytes is an unsigned little-endian 16-bit value (low byte first),
                // giving 0 to 65535; the notification must hold at least 8 bytes.
                int s = (data[0] & 0xff) | ((data[1] & 0xff) << 8);
                d1 = (data[2] & 0xff) | ((data[3] & 0xff) << 8);
                d2 = (data[4] & 0xff) | ((data[5] & 0xff) << 8);
                d3 = (data[6] & 0xff) | ((data[7] & 0xff) << 8);

                // The three values travel as text to the main-looper handler, which shows them in
                // logView.
                Message m = new Message();
                m.what = Message_What_ShowLog;
                m.obj = d1 + " , " + d2 + " , " + d3;
                handler.sendMessage(m);

            }
        });
        // Setting index here lets the next step tick dismiss the dialog and start the countdown.
        index = 3;
    }

    /*
    Start of counting down from 5
    */
    private class CountDownTask extends TimerTask {
        @Override
        public void run() {

            // TimerTask runs on the Timer's background thread, so the work is posted to a Handler
            // created with the activity on the main thread, where views may be changed.
            DisplayCountDown.post(new Runnable() {
                public void run() {
                    displayCountDown();
                }
            });
        }
    }

    //Starts the countdown
    private void countDown5s() {
        // Also the restart point after a too-short result: sTime goes back to 0 and the test views
        // are hidden before the first tick, one second later, shows 5.
        countDown5sec = 5;
        sTime = 0;
        text5s.setVisibility(View.VISIBLE);
        logView.setVisibility(View.GONE);
        btnStopTime.setVisibility(View.GONE);
        textViewShowTime.setVisibility(View.GONE);
        mProgressBackground.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        mTimer = new Timer();
        mTimerTask = new CountDownTask();
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    //Used to display timer numbers before it starts the test
    private void displayCountDown() {
        text5s.setText(String.valueOf(countDown5sec));

        //if you are using bluetooth device enable notify on 2 left
        if (countDown5sec == 2 && btDevice==true) {
            miband.enableSensorDataNotify();
        }

        //When the timer reaches zero it disables the countdown and starts the stopper
        if (countDown5sec == 0) {
            // At zero the countdown timer is stopped and cleared, the test views appear and
            // stopper starts; countDown5sec still drops to -1 afterwards, but no tick remains to
            // read it.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                mTimerTask = null;
            }

            if (btDevice == true) {
                logView.setVisibility(View.VISIBLE);
                Log.e("Sensor", "enabled");
                miband.startVibration(VibrationMode.VIBRATION_WITH_LED);
            }

            // A maximum of 180 matches the sTime limit, so the ring gains one step per second.
            mProgressBar.setMax(180);
            text5s.setVisibility(View.GONE);
            textViewShowTime.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBackground.setVisibility(View.VISIBLE);
            btnStopTime.setVisibility(View.VISIBLE);
            stopper();
        }
        countDown5sec--;
    }

    /*
    Start of timer for 3 minutes
     */
    private class StopperTask extends TimerTask {
        @Override
        public void run() {

            // Same hand-off as CountDownTask, for the stopper ticks.
            DisplayCountDown.post(new Runnable() {
                public void run() {
                    displayStopper();
                }
            });
        }
    }

    private void stopper() {
        sTimer = new Timer();
        sTimerTask = new StopperTask();
        // The first tick shows 0 one second after start, so sTime reaches 180 on the 181st tick.
        sTimer.schedule(sTimerTask, 1000, 1000);
    }

    private void displayStopper() {

        // At 180 the timer is cancelled and finished runs; the progress ring and text are still
        // updated for that tick and sTime then becomes 181.
        if (sTime == 180) {
            if (sTimer != null) {
                sTimer.cancel();
                sTimer = null;
                sTimerTask = null;
            }
            btnStopTime.setVisibility(View.GONE);
            finished();
        }

        mProgressBar.setProgress(sTime);
        textViewShowTime.setText(String.valueOf(sTime));

        //Stores the baseline sensor values on the 2nd second
        if(sTime==2) {
            // Integer division puts raw values into buckets of 1000, so d3 of 4999 gives 4 and
            // 5000 gives 5.
            sd1=d1/1000;
            sd2=d2/1000;
            sd3=d3/1000;
        }
        //After the 5th second, until the limit, it compares to find out if the patient moved
        if(sTime>5 && sTime<180 && btDevice==true) {
            ad1=d1/1000;
            ad2=d2/1000;
            ad3=d3/1000;

            Log.e("Actual values", ad1+" , "+ad2+" , "+ad3);

            // Only the third axis decides: a bucket change of more than 2 either way ends the
            // test, so baseline 5 with current 8 gives -3 and stops, while current 7 gives -2 and
            // continues.
            if(sd3-ad3>2 || sd3-ad3<-2) {
                sTimer.cancel();
                btnStopTime.setVisibility(View.GONE);
                finished();
            }
        }

        sTime++;

    }

    /**
     * Reached from the stop button, the 180-second limit and movement detection; the band vibrates
     * as a signal before the duration is checked.
     */
    public void finished() {

        if (btDevice == true) {
            miband.startVibration(VibrationMode.VIBRATION_WITH_LED);
        }

        //If the value is too low than it shows this warning else it goes to the completed question
        if (sTime < 10) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Too short time");
            builder.setMessage("The achieved time was too short, would you like to start again?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Restarting reuses countDown5s, which resets sTime and starts a fresh
                    // countdown without repeating the band setup steps.
                    countDown5s();
                }
            });
            builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    completed();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            completed();
        }
    }

    /**
     * Releases the wake lock taken in onCreate; onDestroy checks isHeld before releasing it.
     */
    public void completed() {
        wl.release();
        final AlertDialog.Builder builder2 = new AlertDialog.Builder(FourthTestActivity.this);
        builder2.setTitle("Finished");
        builder2.setMessage("Well done, you have finished the fourth physical activity");
        builder2.setCancelable(true);
        builder2.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Log.e("Final time", String.valueOf(sTime));
                // The score is the sTime current when Continue is pressed, stored under
                // KEY_FOURTHACTIVITY and written by commit before SaveActivity opens.
                preferenceEditor.putInt(KEY_FOURTHACTIVITY, sTime);
                preferenceEditor.commit();
                if (btDevice == true) {
                    miband.disableSensorDataNotify();
                }
                Intent secondIntent = new Intent(getApplicationContext(), SaveActivity.class);
                startActivity(secondIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        });
        // Cancel returns to MainActivity without storing the score.
        builder2.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (btDevice == true) {
                    miband.disableSensorDataNotify();
                }
                {
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.left, R.anim.right);
                }
            }
        });
        AlertDialog alert2 = builder2.create();
        alert2.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled in case the screen closes mid-test, so no further ticks are
        // posted for this activity.
        if (mTimer != null) mTimer.cancel();
        if (sTimer != null) sTimer.cancel();
        if (wl.isHeld()) wl.release();
    }


    /**
     * Same hand-off as CountDownTask, here to bluetoothFunctions through the BluetoothFunctions
     * handler.
     */
    private class BluetoothTask extends TimerTask {
        @Override
        public void run() {

            BluetoothFunctions.post(new Runnable() {
                public void run() {
                    bluetoothFunctions();
                }
            });
        }
    }
}
