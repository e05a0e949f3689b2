/*
 * Runs a timed stepping test in stages: an optional band setup, a five-second countdown, a
 * 30-second run, and a closing dialog that saves a step count and opens the memory test. When the
 * band flag in preferences is set, onCreate connects to the device passed in the intent. A
 * one-second timer then walks bluetoothFunctions through the stages numbered by index before the
 * countdown starts; without the flag the countdown starts at once. The setup and countdown stages
 * share mTimer, so each stage cancels it before the next one replaces it. With a band, steps are
 * read from it during the run; without one, the user types the count in at the end.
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
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zhaoxiaodan.miband.ActionCallback;
import com.zhaoxiaodan.miband.MiBand;
import com.zhaoxiaodan.miband.listeners.NotifyListener;
import com.zhaoxiaodan.miband.model.StepsInfo;
import com.zhaoxiaodan.miband.model.VibrationMode;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdTestActivity extends ActionBar {

    private  static final String TAG = "==[mibandtest]==";

    /**
     * Band chosen on the previous screen; it is set only when btDevice is true.
     */
    BluetoothDevice device;
    /**
     * Created only in band mode, so every use of it is guarded by btDevice or happens in code
     * reached only after connecting.
     */
    private MiBand miband;
    /**
     * Progress dialog that stays open from the connection attempt until the setup stages end or
     * fail.
     */
    ProgressDialog nDialog;

    /**
     * Read once in onCreate, then used to choose between the band path and the manual-entry path
     * everywhere else.
     */
    Boolean btDevice;

    //declare widget
    ProgressBar mProgressBackground, mProgressBar;
    TextView text5s, textViewShowTime, textStepsCounter;
    /**
     * Holds the setup timer first and the countdown timer after it, so it must be cancelled before
     * it is reassigned or the old timer keeps firing.
     */
    Timer mTimer;
    TimerTask mTimerTask;
    CountDownTimer countDownTimer;

    /**
     * Both handlers are created with the activity, so the runnables posted to them from Timer
     * threads run on that thread, where views can be changed.
     */
    Handler DisplayCountDown = new Handler();
    Handler BluetoothFunctions = new Handler();

    /**
     * Counted down once per second; the value 0 is shown before the test starts, after which it
     * goes negative but is no longer read.
     */
    Integer countDown5sec = 5;

    long totalTimeCountInMilliseconds, timeBlinkInMilliseconds;
    /**
     * Flips on each tick in the last ten seconds to alternate the time text between visible and
     * invisible.
     */
    boolean blink;

    /**
     * sSteps is the latest reading from the band, oSteps the reading taken when the run starts,
     * and mSteps their difference. counter counts run ticks, and index is the current setup stage,
     * where 0 means no stage is active.
     */
    Integer mSteps = 0, sSteps = 0, oSteps = 0, counter = 0, index =0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the layout to activity_third_test_activity
        setContentView(R.layout.activity_third_test_activity);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_running);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // The default is false, so the manual-entry path is used when the key was never stored.
        btDevice = mSharedPreferences.getBoolean(KEY_BTDEVICE, false);

        if (btDevice) {
            device = getIntent().getParcelableExtra("device");
            miband = new MiBand(this);
        }

        // Only the countdown text starts visible; the time, step and progress views are shown when
        // the countdown reaches zero.
        text5s = (TextView) findViewById(R.id.text5s);
        textViewShowTime = (TextView) findViewById(R.id.textTimeCount);
        textViewShowTime.setVisibility(View.GONE);
        textStepsCounter = (TextView) findViewById(R.id.textStepsCounter);
        textStepsCounter.setVisibility(View.GONE);

        mProgressBar = (ProgressBar) findViewById(R.id.circle_progress_bar);
        mProgressBar.setVisibility(View.GONE);
        mProgressBackground = (ProgressBar) findViewById(R.id.circle_progress_background);
        mProgressBackground.setVisibility(View.GONE);

        // LinearLayout where need put difficulty level spots
        LinearLayout spotLayout = (LinearLayout) findViewById(R.id.spotLayout);

        // difficulty level of this test
        Integer testNumber = 3;

        // Add as many spot images as much the level is
        for (int i=0; i<6; i++) {
            ImageView image = new ImageView(this);
            // With testNumber 3, indices 0 to 3 get dark spots, so 4 of the 6 spots are dark and 2
            // are light.
            if (i<=testNumber) {
                // Image spot for difficulty level
                image.setImageResource(R.drawable.dark_spots);
            }
            else {
                // Image spot for difficulty level
                image.setImageResource(R.drawable.light_spots);
            }
            spotLayout.addView(image);
        }

        if (btDevice) {
            // Band mode delays the countdown until the setup stages finish; see
            // bluetoothFunctions.
            connectSelectedBluetooth();
        }
        else {
            countDown5s();
        }

    }

    private void connectSelectedBluetooth() {
        // Cancelable, so the user can close it while the connection is still pending.
        nDialog = new ProgressDialog(ThirdTestActivity.this);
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

                // Waits 1.5 s before the first setup stage. The finally block sets index and
                // starts the stage timer even if the sleep is interrupted.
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
                Log.d(TAG,"connect fail, code:"+errorCode+",mgs:"+msg);

                nDialog.dismiss();

                // Yes calls connectSelectedBluetooth again, which opens a new progress dialog; No
                // only closes the alert and leaves the countdown unstarted.
                new AlertDialog.Builder(ThirdTestActivity.this)
                        .setTitle("Error")
                        .setMessage("Connection failed, try again ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                               connectSelectedBluetooth();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


            }
        });
    }

    private void bluetoothTimer() {

        mTimer = new Timer();
        mTimerTask = new BluetoothTask();
        // First tick after 1 s, then every 1 s; each tick runs one stage.
        mTimer.schedule(mTimerTask, 1000, 1000);

    }

    private class BluetoothTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the stage work is posted to the handler
            // instead of being run here.
            BluetoothFunctions.post(new Runnable() {
                @Override
                public void run() {
                    bluetoothFunctions();
                }
            });
        }
    }

    /**
     * Runs one stage per tick. Stage 1 moves to 2 at once, stage 2 moves to 3 only when the steps
     * callback succeeds (a failed read is retried on the next tick), stage 3 moves to 4, and stage
     * 4 ends setup. When every step succeeds, the countdown starts on the fourth tick, about 5.5 s
     * after connecting.
     */
    private void bluetoothFunctions() {
        if (index == 1) {
            disableSensorNotify();
        }
        else if (index == 2) {
            stepCounter();
        }
        else if (index == 3) {
            setNormalListener();
        }
        else if (index == 4){
            //when is finished
            nDialog.dismiss();
            // The setup timer must be stopped before countDown5s puts a new timer in mTimer.
            mTimer.cancel();
            countDown5s();
        }
        else {
            // Any index outside 1 to 4 ends setup without starting the countdown.
            Toast.makeText(ThirdTestActivity.this, "Something went wrong please try again?", Toast.LENGTH_LONG).show();
            index = 0;
            nDialog.dismiss();
            mTimer.cancel();
        }
    }

    public void disableSensorNotify() {
        miband.disableSensorDataNotify();
        index = 2;
    }

    private void stepCounter() {

        Log.e(TAG, "Steps info");

        // The callback stores the total in sSteps. During the run this same method refreshes
        // sSteps; setting index there has no effect once the setup timer is stopped.
        miband.getStepsInfo(new ActionCallback() {

            @Override
            public void onSuccess(Object data) {
                StepsInfo info = (StepsInfo) data;
                Log.d(TAG, info.toString());
                sSteps = info.getSteps();
                Log.e("Steps number", String.valueOf(sSteps));

                index = 3;
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.e(TAG, "getStepInfo fail");
            }
        });
    }

    public void setNormalListener() {
        miband.setNormalNotifyListener(new NotifyListener() {

            @Override
            public void onNotify(byte[] data) {
                Log.d(TAG, "NormalNotifyListener:" + Arrays.toString(data));
            }

        });
        // Sets the stage at once, without waiting for any notification.
        index = 4;
    }

    private class CountDownTask extends TimerTask {
        @Override
        public void run() {
            DisplayCountDown.post(new Runnable() {
                @Override
                public void run() {
                    displayCountDown();
                }
            });
        }
    }

    /**
     * Ticks after 1 s and then every 1 s, showing 5, 4, 3, 2, 1 and 0, so the test starts on the
     * sixth tick, about 6 s after this call.
     */
    private void countDown5s() {

        mTimer = new Timer();
        mTimerTask = new CountDownTask();
        mTimer.schedule(mTimerTask, 1000, 1000);

    }

    private void displayCountDown() {

        text5s.setText(String.valueOf(countDown5sec));
        if (countDown5sec==0) {

            // Null-checked because onDestroy also reads mTimer; nulling it here stops onDestroy
            // from cancelling an already stopped timer.
            if (mTimer != null) {
                // stop the timer
                mTimer.cancel();
                // change the mTimer and mTimerTask objects to null, effectively stopping them
                mTimer = null;
                mTimerTask = null;
            }

            // A 30-second run whose last 10 seconds blink. The progress maximum of 30 matches the
            // whole seconds left that onTick sets as progress.
            totalTimeCountInMilliseconds = 30000;
            timeBlinkInMilliseconds = 10 * 1000;
            mProgressBar.setMax(30);

            text5s.setVisibility(View.GONE);
            textViewShowTime.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBackground.setVisibility(View.VISIBLE);

            if (btDevice){
                // The last setup reading becomes the baseline, so the count shown is relative to
                // the start of the run.
                oSteps = sSteps;
                Log.e("Starter steps num.", String.valueOf(oSteps));
                miband.startVibration(VibrationMode.VIBRATION_WITH_LED);
                textStepsCounter.setVisibility(View.VISIBLE);
            }

            startTimer();

        }

        countDown5sec--;
    }

    private void startTimer() {
        // Ticks every 500 ms, so the time text and progress are refreshed twice per second.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Integer division rounds down, for example 29500 ms left gives 29.
                long seconds = leftTimeInMilliseconds / 1000;
                mProgressBar.setProgress((int) (seconds));

                // blink starts false, so the first tick under 10 s hides the text and the next
                // shows it again.
                if(leftTimeInMilliseconds < timeBlinkInMilliseconds){
                    if (blink) {
                        textViewShowTime.setVisibility(View.VISIBLE);
                    }
                    else {
                        textViewShowTime.setVisibility(View.INVISIBLE);
                    }
                    blink =! blink;
                }

                // seconds never exceeds 29 here, so % 60 leaves it unchanged; %02d pads it, for
                // example 9 becomes "09".
                textViewShowTime.setText(String.format("%02d", seconds % 60));

                if (btDevice) {

                    // counter goes up every 500 ms tick, so the band is asked for steps on the
                    // first tick and then every 1.5 s. The subtraction uses the sSteps stored by
                    // the most recent completed callback.
                    if (counter%3 == 0) {
                        stepCounter();
                        mSteps = sSteps-oSteps;
                    }
                    // Zero and negative differences keep the text from its previous update.
                    if (mSteps > 0){
                        textStepsCounter.setText("Steps: " + mSteps);
                    }

                    counter++;
                }
            }

            @Override
            public void onFinish() {
                textViewShowTime.setText("OK");
                // Makes the text visible again in case the last blink tick left it hidden.
                textViewShowTime.setVisibility(View.VISIBLE);
                finished();
            }

        }.start();
    }

    public void finished(){

        if (btDevice) {
            miband.startVibration(VibrationMode.VIBRATION_WITH_LED);

            // A difference of zero after 30 seconds is treated as a lost connection, and the user
            // is sent back to the instructions screen with the device.
            if (mSteps == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Connection lost");

                builder.setMessage("Sorry, your band lost the connection. Please try again?");

                builder.setCancelable(true);

                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent thirdIntent = new Intent(getApplicationContext(), ThirdActivity.class);
                                thirdIntent.putExtra("device", device);
                                startActivity(thirdIntent);
                                overridePendingTransition(R.anim.left, R.anim.right);
                            }
                        });

                // The cancel button and its functionality
                builder.setNeutralButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mainIntent);
                                overridePendingTransition(R.anim.left, R.anim.right);
                            }
                        });

                // Actually showing the alertDialog created above
                AlertDialog alert = builder.create();
                alert.show();

            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Finished");

                builder.setMessage("Well done, you have finished the third physical activity");

                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Continue",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // save the counted steps into preferences
                                Log.e("Final steps", String.valueOf(mSteps));
                                // commit writes synchronously, so the value is stored before the
                                // next activity starts. Cancel leaves the stored value unchanged.
                                preferenceEditor.putInt(KEY_THIRDACTIVITY, mSteps);
                                preferenceEditor.commit();
                                Intent thirdIntent = new Intent(getApplicationContext(), MemoryTestActivity.class);
                                thirdIntent.putExtra("device", device);
                                startActivity(thirdIntent);
                                overridePendingTransition(R.anim.left, R.anim.right);
                            }
                        });

                // The cancel button and its functionality
                builder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mainIntent);
                                overridePendingTransition(R.anim.left, R.anim.right);
                            }
                        });

                // Actually showing the alertDialog created above
                AlertDialog alert = builder.create();
                alert.show();

            }
        }
        else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Finished");
            builder.setMessage("Please enter your step number ?");

            // TYPE_CLASS_NUMBER gives a numeric keyboard; the text is still parsed when OK is
            // pressed, because the field can be left empty.
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(input);

// Set up the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String mText = input.getText().toString();
                    try {
                        mSteps = Integer.valueOf(mText);
                    } catch (NumberFormatException e) {
                        // An empty field or a number too large for an int asks again.
                        finished();
                        return;
                    }
                    // save the entered steps into preferences
                    Log.e("Final steps", String.valueOf(mSteps));
                    preferenceEditor.putInt(KEY_THIRDACTIVITY, mSteps);
                    preferenceEditor.commit();
                    Intent thirdIntent = new Intent(getApplicationContext(), MemoryTestActivity.class);
                    startActivity(thirdIntent);
                    overridePendingTransition(R.anim.left, R.anim.right);
                }
            });
            // Returns to the main screen without saving a step count.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.left, R.anim.right);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        }

}

    // Stops the setup, countdown and test timers when the screen is closed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTimer is null once the countdown has reached zero, and countDownTimer is null if the
        // run never started.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
